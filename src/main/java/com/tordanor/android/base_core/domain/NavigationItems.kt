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

/*
 * Sorts navigation destinations into fixed arrays by app section and answers three questions about
 * them: which section array holds an item, whether two items share one, and whether an item is a
 * player screen. isSameNavigationGroup builds on getNavigationGroup, so an item missing from the
 * arrays that lookup searches never matches anything.
 */
/**
 * getNavigationGroup never searches this array, so login items resolve to no group.
 */
val LOGIN_GROUP = arrayOf(
    NavigationItems.LOGIN,
    NavigationItems.LOGIN_BEGIN,
    NavigationItems.LOGIN_CHANGE_PID,
    NavigationItems.LOGIN_SELECT_CREDENTIAL,
    NavigationItems.LOGIN_CHOOSE_PROFILE,
    NavigationItems.LOGIN_CREATE_PROFILE,
    NavigationItems.LOGIN_SECURITY_CODE,
)

val TV_GROUP = arrayOf(
    NavigationItems.LIVE_MAIN_SCREEN,
    NavigationItems.TV_LIST,
    NavigationItems.TV_PLAYER,
    NavigationItems.TV_SEARCH
)

val MOVIE_GROUP = arrayOf(
    NavigationItems.MOVIE_LIST,
    NavigationItems.MOVIE_MAIN,
    NavigationItems.MOVIE_PREVIEW,
    NavigationItems.MOVIE_PLAYER,
    NavigationItems.MOVIE_SEARCH,
    NavigationItems.MOVIE_CATEGORY_CONTENT,
)

val TV_SHOW_GROUP = arrayOf(
    NavigationItems.TV_SHOW,
    NavigationItems.TV_SHOW_PREVIEW,
    NavigationItems.TV_SHOW_PLAYER
)

val CATCH_UP_GROUP = arrayOf(
    NavigationItems.CATCH_UP,
    NavigationItems.CATCH_UP_PLAYER,
    NavigationItems.CATCH_UP_CONTENT
)


val EPG_GROUP = arrayOf(
    NavigationItems.EPG,
)

val LIBRARY_GROUP = arrayOf(
    NavigationItems.LIBRARY,
    NavigationItems.LIBRARY_PLAYER
)

val SETTINGS_GROUP = arrayOf(
    NavigationItems.SETTINGS,
    NavigationItems.ACCOUNT_INFO,
    NavigationItems.GLOBAL_SETTINGS,
    NavigationItems.SETTINGS_PROFILE,
    NavigationItems.SETTINGS_CREATE_PROFILE,
    NavigationItems.SETTINGS_EDIT_PROFILE,
    NavigationItems.DEVICE_INFO,
    NavigationItems.THEMES,
)

/**
 * Tests the arrays in a fixed order and returns the first one containing the item. An item found
 * in none of them, such as any login item, yields null.
 */
fun getNavigationGroup(items: NavigationItems): Array<NavigationItems>? {
    if (TV_GROUP.contains(items)) {
        return TV_GROUP
    } else if (MOVIE_GROUP.contains(items)) {
        return MOVIE_GROUP
    } else if (CATCH_UP_GROUP.contains(items)) {
        return CATCH_UP_GROUP
    } else if (EPG_GROUP.contains(items)) {
        return EPG_GROUP
    } else if (LIBRARY_GROUP.contains(items)) {
        return LIBRARY_GROUP
    } else if (SETTINGS_GROUP.contains(items)) {
        return SETTINGS_GROUP
    } else if (TV_SHOW_GROUP.contains(items)) {
        return TV_SHOW_GROUP
    }
    return null
}

/**
 * Player screens of five sections. The trailing comma after the last constant is legal in a when
 * branch list.
 */
fun isPlayerItems(item: NavigationItems): Boolean = when (item) {
    NavigationItems.MOVIE_PLAYER,
    NavigationItems.TV_PLAYER,
    NavigationItems.TV_SHOW_PLAYER,
    NavigationItems.CATCH_UP_PLAYER,
    NavigationItems.LIBRARY_PLAYER,
    -> true

    else -> false
}

/**
 * Example: TV_LIST and TV_PLAYER both resolve to TV_GROUP, giving true. MOVIE_MAIN and TV_LIST
 * give false. LOGIN compared with itself also gives false, because its group is null.
 */
fun isSameNavigationGroup(item1: NavigationItems, item2: NavigationItems): Boolean {
    val navigationGroup1 = getNavigationGroup(item1)
    val navigationGroup2 = getNavigationGroup(item2)
    // groups are shared array instances, so reference equality is enough
    if (navigationGroup1 != null && navigationGroup2 != null) {
        return navigationGroup1.equals(navigationGroup2)
    } else {
        return false
    }
}
