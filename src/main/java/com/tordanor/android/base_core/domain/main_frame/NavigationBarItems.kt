/*
 * Maps each navigation bar entry to the screen it opens, held as a private NavigationItems value
 * that is read through getNavigationItem.
 */
package com.tordanor.android.base_core.domain.main_frame

import com.tordanor.android.base_core.domain.NavigationItems

enum class NavigationBarItems(private val navigationItems: NavigationItems?) {

    /**
     * Search has no target screen, so getNavigationItem returns null for it and callers must
     * handle that.
     */
    SEARCH(null),
    HOME(NavigationItems.HOME),
    TV(NavigationItems.LIVE_MAIN_SCREEN),
    VOD(NavigationItems.MOVIE_MAIN),
    TV_SHOWS(NavigationItems.TV_SHOW),
    CATCH_UP(NavigationItems.CATCH_UP),
    EPG(NavigationItems.EPG),
    LIBRARY(NavigationItems.LIBRARY),
    APPS(NavigationItems.APPS),
    SETTINGS(NavigationItems.SETTINGS);

    fun getNavigationItem(): NavigationItems? = navigationItems
}
