/*
 * Holds a private constant naming the default profile, visible only within this file.
 */
@file:JvmName("LoginModelKt")

package com.tordanor.android.login_core.domain

private const val DEFAULT_PROFILE_NAME = "Default"
