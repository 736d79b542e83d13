/*
 * Assigns the distinct indexes 0 to 5 to main-screen rows, from movie continue through library
 * recently added.
 */
package com.tordanor.android.ui_stb.mainscreen.presentation.stb

const val MOVIE_CONTINUE_ROW_NUMBER = 0
const val MOVIE_FAVORITE_ROW_NUMBER = 1
const val TV_SHOW_FAVORITE_ROW_NUMBER = 2
const val TV_RECENTLY_ROW_NUMBER = 3
const val CATCHUP_RECENTLY_ROW_NUMBER = 4
const val LIBRARY_RECENTLY_ADDED_ROW_NUMBER = 5
