/*
 * Top-level constant EMPTY_ID of -1, inlined into callers at compile time.
 */
@file:JvmName("MediaUrlKt")

package com.tordanor.android.base_core.domain

const val EMPTY_ID: Int = -1
