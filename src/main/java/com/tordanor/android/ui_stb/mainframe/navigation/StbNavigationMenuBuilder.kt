/*
 * Builds the views of the set-top-box navigation bar as extension functions on StbSingleActivity:
 * a hidden container, one text header per section, and a selector image. Each header inflates the
 * same item layout, takes a fixed id, and on click reports its NavigationItems value to
 * navigationItemSelectListener before telling the NavigationBarBuilder to move the selection to
 * its own id. Left and right focus links are set by id through getIdForNavItem from the
 * neighbouring NavigationBarItems, so a neighbour's view must carry the id that function returns
 * for focus to reach it. Text style comes from a shared helper, and the optional painter from
 * viewFabric may then recolour the text.
 */
package com.tordanor.android.ui_stb.mainframe.navigation

import android.graphics.Point
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.main_frame.NavigationBarItems
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.base_ui.views_fabric.getTextColorStateListFocusedUnfocusedByThemeAttr
import com.tordanor.android.ui_stb.R
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity

/**
 * Returns a ConstraintLayout that starts GONE, so it must be made visible before the menu shows.
 * FOCUS_AFTER_DESCENDANTS offers focus to the headers first, so the container itself only takes
 * focus when no child can. The caller's params object is changed in place: its height is
 * overwritten before it is attached.
 */
fun StbSingleActivity.buildNavigationItemsContainer(params: ViewGroup.LayoutParams): ConstraintLayout {
    return ConstraintLayout(this).apply {
        id = R.id.stb_navigation_items_container
        visibility = View.GONE
        isFocusable = true
        setPadding(0, 0, 0, 0)
        descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS

        // Height: a tenth of the screen plus the vertical margins of the menu items
        val point = Point()
        // getSize fills the point with the display size in pixels, and only point.y is used below.
        windowManager.defaultDisplay.getSize(point)
        // The height is a tenth of the display height plus two dimension resources, each truncated
        // to an int. For example, with a 1080 px tall display and dimensions of 13 and 15 px, the
        // height is 108 + 13 + 15 = 136 px.
        params.height = point.y / 10 + this@buildNavigationItemsContainer.resources.getDimension(R.dimen.stb_13px_dp).toInt() + this@buildNavigationItemsContainer.resources.getDimension(R.dimen.stb_15px_dp).toInt()
        layoutParams = params
    }
}

/**
 * Finds the view by position: the index of the item in allNavigationBarItems is used as a child
 * index of navMenu, so both must list the items in the same order. A null item returns null
 * without touching navMenu. An item missing from the list gives index -1, for which
 * ViewGroup.getChildAt returns null. navMenu must be a ViewGroup or the cast throws.
 */
fun StbSingleActivity.getNavigationItemView(allNavigationBarItems: List<NavigationBarItems>, navigationBarItem: NavigationBarItems?): View? {
    return navigationBarItem?.let {
        (navMenu as ViewGroup).getChildAt(allNavigationBarItems.indexOf(navigationBarItem))
    }
}

/**
 * Unlike the other headers, the search header is created directly rather than inflated. It gets no
 * padding, no focus links and no shared text appearance, so its look comes only from the default
 * text view and the optional painter.
 */
fun StbSingleActivity.buildSearchHeader(): TextView {
    return AppCompatTextView(this).apply {
        id = R.id.stb_navigation_searh_view
        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        // Clicks are consumed without any action
        setOnClickListener {
        }

        textAlignment = View.TEXT_ALIGNMENT_CENTER
        gravity = Gravity.CENTER
        text = baseContext.getString(R.string.atb_navigation_search_header)

        // viewFabric and its painter are both optional; when either is null the text keeps its
        // default colour.
        viewFabric?.stbBaseViewPainter?.paintTextColorNavMenu(this)

        isFocusable = true
    }
}

/**
 * The movies header reports MOVIE_MAIN when clicked. previousItem and nextItem are the neighbours
 * in the bar, and either may be null at an end of the bar.
 */
fun StbSingleActivity.buildVodHeader(nextItem: NavigationBarItems?, previousItem: NavigationBarItems?, navigationBarBuilder: ViewsFabric.NavigationBarBuilder, parent: ViewGroup): TextView {
    return (LayoutInflater.from(this).inflate(R.layout.tv_nav_menu_header_item, parent, false) as AppCompatTextView).apply {
        id = R.id.stb_navigation_vod_view
        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        setPadding(20, 0, 20, 0)
        setOnClickListener {
            navigationItemSelectListener.onItemSelect(NavigationItems.MOVIE_MAIN, true)
            navigationBarBuilder.changeSelection(this.id)
        }
        // A null neighbour makes the view its own focus target, so pressing left or right at the
        // end of the bar keeps focus here. For example, previousItem HOME sends left focus to
        // stb_navigation_home_view.
        if (previousItem != null) setNextFocusLeftId(getIdForNavItem(previousItem)) else setNextFocusLeftId(this.id)
        if (nextItem != null) setNextFocusRightId(getIdForNavItem(nextItem)) else setNextFocusRightId(this.id)
        // The helper sets the style and a focus-dependent colour list first, so the painter call
        // after it can override that colour.
        setTextAppearanceAndTextColorToNavigationItemView(this@buildVodHeader, this)
        viewFabric?.stbBaseViewPainter?.paintTextColorNavMenu(this)
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        gravity = Gravity.CENTER
        text = baseContext.getString(R.string.stb_navigation_vod_header)
        isFocusable = true
    }
}

/**
 * The TV shows header follows the same pattern as the movies header but reports TV_SHOW.
 * getIdForNavItem has no branch that returns this header's id.
 */
fun StbSingleActivity.buildTVShowsHeader(nextItem: NavigationBarItems?, previousItem: NavigationBarItems?, navigationBarBuilder: ViewsFabric.NavigationBarBuilder, parent: ViewGroup): TextView {
    return (LayoutInflater.from(this).inflate(R.layout.tv_nav_menu_header_item, parent, false) as AppCompatTextView).apply {
        id = R.id.stb_navigation_tv_shows_view
        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        setPadding(20, 0, 20, 0)
        setOnClickListener {
            navigationItemSelectListener.onItemSelect(NavigationItems.TV_SHOW, true)
            navigationBarBuilder.changeSelection(this.id)
        }
        if (previousItem != null) setNextFocusLeftId(getIdForNavItem(previousItem)) else setNextFocusLeftId(this.id)
        if (nextItem != null) setNextFocusRightId(getIdForNavItem(nextItem)) else setNextFocusRightId(this.id)
        setTextAppearanceAndTextColorToNavigationItemView(this@buildTVShowsHeader, this)
        viewFabric?.stbBaseViewPainter?.paintTextColorNavMenu(this)
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        gravity = Gravity.CENTER
        text = baseContext.getString(R.string.navigation_tv_shows_header)
        isFocusable = true
    }
}

/**
 * The home header takes no previousItem because its left focus always points to itself. Its height
 * of 0 is MATCH_CONSTRAINT in ConstraintLayout, so its height comes entirely from its vertical
 * constraints.
 */
fun StbSingleActivity.buildHomeHeader(nextItem: NavigationBarItems?, navigationBarBuilder: ViewsFabric.NavigationBarBuilder, parent: ViewGroup): TextView {
    return (LayoutInflater.from(this).inflate(R.layout.tv_nav_menu_header_item, parent, false) as AppCompatTextView).apply {
        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, 0)
        id = R.id.stb_navigation_home_view
        setPadding(20, 0, 20, 0)
        setOnClickListener {
            navigationItemSelectListener.onItemSelect(NavigationItems.HOME, true)
            navigationBarBuilder.changeSelection(this.id)
        }
        setNextFocusLeftId(this.id)
        if (nextItem != null) setNextFocusRightId(getIdForNavItem(nextItem)) else setNextFocusRightId(this.id)

        setTextAppearanceAndTextColorToNavigationItemView(this@buildHomeHeader, this)
        viewFabric?.stbBaseViewPainter?.paintTextColorNavMenu(this)
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        gravity = Gravity.CENTER
        text = baseContext.getString(R.string.atb_navigation_home_header)
        isFocusable = true
    }
}

/**
 * The live TV header reports LIVE_MAIN_SCREEN when clicked.
 */
fun StbSingleActivity.buildTvHeader(nextItem: NavigationBarItems?, previousItem: NavigationBarItems?, navigationBarBuilder: ViewsFabric.NavigationBarBuilder, parent: ViewGroup): TextView {
    return (LayoutInflater.from(this).inflate(R.layout.tv_nav_menu_header_item, parent, false) as AppCompatTextView).apply {
        id = R.id.stb_navigation_tv_view
        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        setPadding(20, 0, 20, 0)
        setOnClickListener {
            // The activity's resetFragmentValuesIfNeeded runs before the selection is reported, so
            // its effects are in place when the listener handles LIVE_MAIN_SCREEN.
            resetFragmentValuesIfNeeded()
            navigationItemSelectListener.onItemSelect(NavigationItems.LIVE_MAIN_SCREEN, true)
            navigationBarBuilder.changeSelection(this.id)
        }

        if (previousItem != null) setNextFocusLeftId(getIdForNavItem(previousItem)) else setNextFocusLeftId(this.id)
        if (nextItem != null) setNextFocusRightId(getIdForNavItem(nextItem)) else setNextFocusRightId(this.id)

        setTextAppearanceAndTextColorToNavigationItemView(this@buildTvHeader, this)
        viewFabric?.stbBaseViewPainter?.paintTextColorNavMenu(this)

        textAlignment = View.TEXT_ALIGNMENT_CENTER
        gravity = Gravity.CENTER
        text = baseContext.getString(R.string.atb_navigation_tv_header)
        isFocusable = true
    }
}

/**
 * The catch-up header reports CATCH_UP. Its painter call comes after the gravity settings, and as
 * elsewhere it runs after the shared text helper, so the painter's colour wins.
 */
fun StbSingleActivity.buildCatchupHeader(nextItem: NavigationBarItems?, previousItem: NavigationBarItems?, navigationBarBuilder: ViewsFabric.NavigationBarBuilder, parent: ViewGroup): TextView {
    return (LayoutInflater.from(this).inflate(R.layout.tv_nav_menu_header_item, parent, false) as AppCompatTextView).apply {
        id = R.id.stb_navigation_catchup_view
        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        setPadding(20, 0, 20, 0)
        setOnClickListener {
            navigationItemSelectListener.onItemSelect(NavigationItems.CATCH_UP, true)
            navigationBarBuilder.changeSelection(this.id)
        }
        if (previousItem != null) setNextFocusLeftId(getIdForNavItem(previousItem)) else setNextFocusLeftId(this.id)
        if (nextItem != null) setNextFocusRightId(getIdForNavItem(nextItem)) else setNextFocusRightId(this.id)
        setTextAppearanceAndTextColorToNavigationItemView(this@buildCatchupHeader, this)

        textAlignment = View.TEXT_ALIGNMENT_CENTER
        gravity = Gravity.CENTER
        viewFabric?.stbBaseViewPainter?.paintTextColorNavMenu(this)
        text = baseContext.getString(R.string.atb_navigation_catchup_header)
        isFocusable = true
    }
}

/**
 * The EPG header reports EPG and is built the same way as the catch-up header.
 */
fun StbSingleActivity.buildEpgHeader(nextItem: NavigationBarItems?, previousItem: NavigationBarItems?, navigationBarBuilder: ViewsFabric.NavigationBarBuilder, parent: ViewGroup): TextView {
    return (LayoutInflater.from(this).inflate(R.layout.tv_nav_menu_header_item, parent, false) as AppCompatTextView).apply {
        id = R.id.stb_navigation_epg_view
        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        setPadding(20, 0, 20, 0)
        setOnClickListener {
            navigationItemSelectListener.onItemSelect(NavigationItems.EPG, true)
            navigationBarBuilder.changeSelection(this.id)
        }
        if (previousItem != null) setNextFocusLeftId(getIdForNavItem(previousItem)) else setNextFocusLeftId(this.id)
        if (nextItem != null) setNextFocusRightId(getIdForNavItem(nextItem)) else setNextFocusRightId(this.id)
        setTextAppearanceAndTextColorToNavigationItemView(this@buildEpgHeader, this)
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        gravity = Gravity.CENTER
        viewFabric?.stbBaseViewPainter?.paintTextColorNavMenu(this)
        text = baseContext.getString(R.string.atb_navigation_epg_header)
        isFocusable = true
    }
}

/**
 * The library header uses the stb_navigation_ndvr_view id, which getIdForNavItem returns for
 * LIBRARY. Its height of 0 is MATCH_CONSTRAINT, so it depends on vertical constraints.
 */
fun StbSingleActivity.buildLibraryHeader(nextItem: NavigationBarItems?, previousItem: NavigationBarItems?, navigationBarBuilder: ViewsFabric.NavigationBarBuilder, parent: ViewGroup): TextView {
    return (LayoutInflater.from(this).inflate(R.layout.tv_nav_menu_header_item, parent, false) as AppCompatTextView).apply {
        id = R.id.stb_navigation_ndvr_view
        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, 0)
        setPadding(20, 0, 20, 0)
        setOnClickListener {
            navigationItemSelectListener.onItemSelect(NavigationItems.LIBRARY, true)
            navigationBarBuilder.changeSelection(this.id)
        }
        if (previousItem != null) setNextFocusLeftId(getIdForNavItem(previousItem)) else setNextFocusLeftId(this.id)
        if (nextItem != null) setNextFocusRightId(getIdForNavItem(nextItem)) else setNextFocusRightId(this.id)
        // Turning off all caps keeps the label's own letter case. It is set before the style is
        // applied, which also happens in the settings header but in the reverse order.
        isAllCaps = false
        setTextAppearanceAndTextColorToNavigationItemView(this@buildLibraryHeader, this)
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        gravity = Gravity.CENTER
        viewFabric?.stbBaseViewPainter?.paintTextColorNavMenu(this)
        text = baseContext.getString(R.string.atb_navigation_library_header)
        isFocusable = true
    }
}

/**
 * The settings header takes no nextItem, and its right focus always points to itself.
 */
fun StbSingleActivity.buildSettingsHeader(previousItem: NavigationBarItems?, navigationBarBuilder: ViewsFabric.NavigationBarBuilder, parent: ViewGroup): TextView {
    return (LayoutInflater.from(this).inflate(R.layout.tv_nav_menu_header_item, parent, false) as AppCompatTextView).apply {
        id = R.id.stb_navigation_settings_view
        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, 0)
        if (previousItem != null) setNextFocusLeftId(getIdForNavItem(previousItem)) else setNextFocusLeftId(this.id)
        setPadding(20, 0, 20, 0)
        setNextFocusRightId(this.id)
        setOnClickListener {
            navigationItemSelectListener.onItemSelect(NavigationItems.SETTINGS, true)
            navigationBarBuilder.changeSelection(this.id)
        }
        setTextAppearanceAndTextColorToNavigationItemView(this@buildSettingsHeader, this)
        viewFabric?.stbBaseViewPainter?.paintTextColorNavMenu(this)
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        gravity = Gravity.CENTER
        // isAllCaps is set after the shared style here, so the style cannot turn capitals back on.
        isAllCaps = false
        text = baseContext.getString(R.string.atb_navigation_settings_header)
        isFocusable = true
    }
}

/**
 * Applies the navigation title style and a colour state list to a header. The colour list is built
 * from two theme attributes, one for focused and one for unfocused state, so the text colour
 * changes as focus moves along the bar.
 */
@Suppress("DEPRECATION")
private fun setTextAppearanceAndTextColorToNavigationItemView(activity: StbSingleActivity, view: AppCompatTextView) {
    // setTextAppearance(int) exists only from API 23 (M). Older devices use the deprecated form
    // that takes a Context, which is why the deprecation warning is suppressed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        view.setTextAppearance(R.style.StbNavigationTitle38Dark)
    } else {
        view.setTextAppearance(activity.baseContext, R.style.StbNavigationTitle38Dark)
    }
    view.setTextColor(
        activity.getTextColorStateListFocusedUnfocusedByThemeAttr(
            R.attr.tv_theme_secondary_text_color,
            R.attr.tv_theme_main_text_color
        )
    )
}

/**
 * The apps header reports APPS. It applies the style inline instead of through the shared helper,
 * so it gets no focus-dependent colour list, only the style's colour and whatever the painter
 * sets.
 */
fun StbSingleActivity.buildAppsHeader(nextItem: NavigationBarItems?, previousItem: NavigationBarItems?, navigationBarBuilder: ViewsFabric.NavigationBarBuilder, parent: ViewGroup): TextView {
    return (LayoutInflater.from(this).inflate(R.layout.tv_nav_menu_header_item, parent, false) as AppCompatTextView).apply {
        id = R.id.stb_navigation_apps_view
        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        setPadding(20, 0, 20, 0)
        setOnClickListener {
            navigationItemSelectListener.onItemSelect(NavigationItems.APPS, true)
            navigationBarBuilder.changeSelection(this.id)
        }
        if (previousItem != null) setNextFocusLeftId(getIdForNavItem(previousItem)) else setNextFocusLeftId(this.id)
        if (nextItem != null) setNextFocusRightId(getIdForNavItem(nextItem)) else setNextFocusRightId(this.id)
        // This is the same API 23 split as in the shared helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setTextAppearance(R.style.StbNavigationTitle38Dark)
        } else {
            setTextAppearance(baseContext, R.style.StbNavigationTitle38Dark)
        }
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        gravity = Gravity.CENTER
        viewFabric?.stbBaseViewPainter?.paintTextColorNavMenu(this)
        text = baseContext.getString(R.string.navigation_apps_header)
        isFocusable = true
    }
}

/**
 * The selector's width and height are both MATCH_CONSTRAINT, so its size comes only from the
 * constraints it is given. adjustViewBounds lets the image view adjust its bounds to keep the
 * drawable's aspect ratio.
 */
fun StbSingleActivity.buildNavigationSelector(parent: ViewGroup): AppCompatImageView {
    return (LayoutInflater.from(this).inflate(R.layout.tv_nav_menu_selector_item, parent, false) as AppCompatImageView).apply {
        id = R.id.stb_navigation_selector
        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
        adjustViewBounds = true
    }
}

/**
 * Maps a bar item to the id its header view uses, for use as a focus target. For example, VOD maps
 * to stb_navigation_vod_view and LIBRARY to stb_navigation_ndvr_view. Null and any value without
 * its own branch both return 0.
 */
private fun getIdForNavItem(navigationBarItem: NavigationBarItems?): Int {
    return when (navigationBarItem) {
        null -> 0
        NavigationBarItems.HOME -> R.id.stb_navigation_home_view
        NavigationBarItems.VOD -> R.id.stb_navigation_vod_view
        NavigationBarItems.TV -> R.id.stb_navigation_tv_view
        NavigationBarItems.CATCH_UP -> R.id.stb_navigation_catchup_view
        NavigationBarItems.EPG -> R.id.stb_navigation_epg_view
        NavigationBarItems.LIBRARY -> R.id.stb_navigation_ndvr_view
        NavigationBarItems.SETTINGS -> R.id.stb_navigation_settings_view
        NavigationBarItems.SEARCH -> R.id.stb_navigation_searh_view
        else -> 0
    }
}
