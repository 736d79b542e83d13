/*
 * Sets the default live rewind step: 30000 milliseconds, 30 seconds.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_player

const val LIVE_REWIND_DEFAULT_SERVER_STEP_MLS = 30000
