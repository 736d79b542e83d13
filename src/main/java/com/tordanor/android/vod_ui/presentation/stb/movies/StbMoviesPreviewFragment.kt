/*
 * Declares a file-private separator: a bullet padded by two spaces on each side.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies

private const val ITEM_DIVIDER: String = "  •  "
