/*
 * Plain enum of main-page row kinds; ordinals follow declaration order, so inserting or reordering
 * entries shifts them.
 */
package com.tordanor.android.base_core.domain

enum class MainPageRowType {
    TV_RECENTLY_WATCHED,
    CATCHUPS_RECENTLY_WATCHED,
    LIBRARY,
    VOD_CONTINUE_WATCHING,
    MOVIES_CONTINUE_WATCHING,
    MOVIES_FAVORITE,
    MOVIES_LAST_ADDED,
    MOVIES_WATCHED,
    TV_SHOW_LAST_ADDED,
    TV_SHOW_FAVORITE,
    TV_SHOW_RECENTLY_UPDATED,
    TV_SHOW_CONTINUE_WATCHING
}
