/*
 * Defines the string key used to store video progress in saved instance state.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show.preview

const val KEY_SAVE_INSTANCE_VIDEO_PROGRESS = "KEY_SAVE_INSTANCE_VIDEO_PROGRESS"
