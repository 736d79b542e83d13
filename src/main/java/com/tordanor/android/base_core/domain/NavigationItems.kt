/*
 * Enumerates navigation destinations; blank lines only group entries visually and mean nothing to
 * the compiler. Ordinals follow declaration order, so inserting or reordering entries changes
 * ordinal values and compareTo results; the trailing comma after VOD is allowed.
 */
package com.tordanor.android.base_core.domain

enum class NavigationItems {
    LOGIN,
    LOGIN_BEGIN,
    LOGIN_CHANGE_PID,
    LOGIN_SELECT_CREDENTIAL,
    LOGIN_CHOOSE_PROFILE,
    LOGIN_CREATE_PROFILE,
    LOGIN_SECURITY_CODE,

    ERROR,
    MOVIE_LIST,

    HOME,
    CATCH_UP,
    EPG,
    LIBRARY,
    TV_LIST,
    LIVE_MAIN_SCREEN,
    TV_SEARCH,

    SETTINGS,
    ACCOUNT_INFO,
    GLOBAL_SETTINGS,
    SETTINGS_PROFILE,
    SETTINGS_CREATE_PROFILE,
    SETTINGS_EDIT_PROFILE,
    DEVICE_INFO,
    THEMES,

    NO_NAVIGATION,

    MOVIE_PREVIEW,
    MOVIE_PLAYER,
    TV_PLAYER,
    MOVIE_MAIN,
    MOVIE_SEARCH,
    MOVIE_CATEGORY_CONTENT,

    CATCH_UP_PLAYER,
    CATCH_UP_CONTENT,

    LIBRARY_PLAYER,

    TV_SHOW,
    TV_SHOW_PREVIEW,
    TV_SHOW_PLAYER,

    APPS,
    VOD,
}
