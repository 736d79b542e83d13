/*
 * Fixed ids and page sizes for TV show category and paging requests.
 */
@file:JvmName("TvShowModelKt")

package com.tordanor.android.vod_core.tv_show

const val TV_SHOW_ALL_CATEGORY_ID = 0
const val TV_SHOW_LAST_ADDED_SIZE = 15
const val TV_SHOW_PAGE_SIZE = 20
const val TV_SHOW_RECOMMENDED_PAGE_SIZE = 12
/**
 * Negative, so it never clashes with the all-category id 0.
 */
const val TV_SHOW_LAST_ADDED_CATEGORY_ID = -1
