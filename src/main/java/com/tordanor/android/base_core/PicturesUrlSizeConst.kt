/*
 * Width-by-height size strings that fill the size placeholder in image URL templates, with a
 * numeric width and height for the normal size.
 */
package com.tordanor.android.base_core

const val IMAGE_URL_SIZE_PART = "{{size}}"
const val NORMAL_IMAGE_SIZE = "235x332"
const val CHANNEL_LOGO_IMAGE_SIZE = "53x31"
const val SMALL_IMAGE_SIZE = "137x193"
const val BIG_IMAGE_SIZE = "530x720"
const val NORMAL_IMAGE_SIZE_WIDTH = 235
const val NORMAL_IMAGE_SIZE_HEIGHT = 332
const val VOD_BG_IMAGE_SIZE = "1280x720"
const val CHANNEL_LOGO_IMAGE_SIZE_BIG = "170x100"
const val VIDEO_POSTER_IMAGE_SIZE = "137x193"
