/*
 * The shared player fragment as the host activities hand it out; the media part's player fragment
 * implements it.
 */
package com.tordanor.android.base_ui

interface MediaFragment
