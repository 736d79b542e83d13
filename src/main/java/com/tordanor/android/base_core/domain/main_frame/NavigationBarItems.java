/*
 * The entries of the navigation bar, each with the screen it opens; SEARCH opens none. Declared
 * in Java so that callers read the target both as navigationItem and as getNavigationItem().
 */
package com.tordanor.android.base_core.domain.main_frame;

import com.tordanor.android.base_core.domain.NavigationItems;

public enum NavigationBarItems {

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

    private final NavigationItems navigationItems;

    NavigationBarItems(NavigationItems navigationItems) {
        this.navigationItems = navigationItems;
    }

    public NavigationItems getNavigationItem() {
        return navigationItems;
    }
}
