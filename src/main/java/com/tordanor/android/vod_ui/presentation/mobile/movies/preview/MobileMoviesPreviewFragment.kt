/*
 * Defines the bundle keys under which the preview screen saves its video state.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.preview

const val KEY_SAVE_INSTANCE_IS_VIDEO_NORMAL_SCREEN = "KEY_SAVE_INSTANCE_IS_VIDEO_FULL_SCREEN"
const val KEY_SAVE_INSTANCE_VIDEO_PROGRESS = "KEY_SAVE_INSTANCE_VIDEO_PROGRESS"
