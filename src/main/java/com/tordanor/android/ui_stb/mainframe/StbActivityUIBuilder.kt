/*
 * Builds the top navigation bar for the set-top-box activity and provides the themed background
 * drawable id for the activity. The items are created one by one, in list order, from the given
 * list. Each item is built with references to its previous and next entries, and each is handed to
 * the navigation bar builder from the activity's viewFabric. After the items, a background view
 * and a selector are added, and the builder produces the final bar with the preselected item.
 */
package com.tordanor.android.ui_stb.mainframe

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.tordanor.android.base_core.domain.main_frame.NavigationBarItems
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.ui_stb.R
import com.tordanor.android.ui_stb.mainframe.navigation.*

private const val ACTIVITY_TAG = "StbSingleActivity"

/**
 * Resolves the tv_theme_bg attribute of the current theme, so the returned drawable id changes
 * when the theme changes.
 */
fun StbSingleActivity.getActivityBgResourceId(): Int {
    return getResIdFromAttribute(R.attr.tv_theme_bg)
}

fun StbSingleActivity.buildNavigationMenu(
    navigationItems: List<NavigationBarItems>,
    selectNavigationBarItem: NavigationBarItems?
): View {
    // The bar spans the full width and takes only the height of its content, pinned to the top of
    // a FrameLayout parent.
    val paramsContainer = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
    )
    paramsContainer.gravity = Gravity.TOP

    SPlog.d(ACTIVITY_TAG, "stbActivityUiBuilder ${themeObservable.themeDataForObserve.value}")
    val container = buildNavigationItemsContainer(paramsContainer)
    // viewFabric must be set before this runs, because the !! throws otherwise; the builder is
    // tied to the container created just above.
    val navigationBarBuilder = this.viewFabric!!.getNavigationBarBuilder(container)

    var selectedItem: View? = null
    val bgView = buildNavigationItemsContainerBg()
    navigationItems.forEach {
        // Neighbours come from list position: for [HOME, TV, SETTINGS], TV gets previous HOME and
        // next SETTINGS, HOME gets no previous, and SETTINGS gets no next.
        val pointer = navigationItems.indexOf(it)
        val next = if (pointer < navigationItems.size - 1) navigationItems[pointer + 1] else null
        val previous = if (pointer > 0) navigationItems[pointer - 1] else null
        val view = when (it) {
            // SEARCH is built with no neighbours, HOME only with next, and SETTINGS only with
            // previous.
            NavigationBarItems.SEARCH -> {
                buildSearchHeader()
            }
            NavigationBarItems.HOME -> {
                buildHomeHeader(next, navigationBarBuilder, container)
            }
            NavigationBarItems.VOD -> {
                buildVodHeader(next, previous, navigationBarBuilder, container)
            }
            NavigationBarItems.TV -> {
                buildTvHeader(next, previous, navigationBarBuilder, container)
            }
            NavigationBarItems.CATCH_UP -> {
                buildCatchupHeader(next, previous, navigationBarBuilder, container)
            }
            NavigationBarItems.EPG -> {
                buildEpgHeader(next, previous, navigationBarBuilder, container)
            }
            NavigationBarItems.APPS -> {
                buildAppsHeader(next, previous, navigationBarBuilder, container)
            }
            NavigationBarItems.SETTINGS -> {
                buildSettingsHeader(previous, navigationBarBuilder, container)
            }
            NavigationBarItems.LIBRARY -> {
                buildLibraryHeader(next, previous, navigationBarBuilder, container)
            }
            NavigationBarItems.TV_SHOWS -> {
                buildTVShowsHeader(next, previous, navigationBarBuilder, container)
            }
        }
        // If no item equals selectNavigationBarItem, selectedItem stays null and build receives
        // null.
        if (it == selectNavigationBarItem) {
            view.isSelected = true
            selectedItem = view
        }
        // Moving focus onto any item moves the bar's selection to that item's view id.
        view.setOnFocusChangeListener { v, _ ->
            navigationBarBuilder.changeSelection(v.id)
        }
        navigationBarBuilder.addItem(view)
    }
    // The background and selector are added only after every item has been added.
    navigationBarBuilder.addBgView(bgView)
    navigationBarBuilder.addSelector(buildNavigationSelector(container))
    return navigationBarBuilder.build(selectedItem)
}

/**
 * A zero-by-zero size constrained to all four parent edges makes the view fill the
 * ConstraintLayout; it is not focusable, so D-pad focus never lands on it.
 */
fun StbSingleActivity.buildNavigationItemsContainerBg(): AppCompatImageView {
    val iv = AppCompatImageView(this.baseContext)
    val iVParams = ConstraintLayout.LayoutParams(0, 0)
    iVParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
    iVParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
    iVParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
    iVParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
    iv.id = View.generateViewId()
    iv.layoutParams = iVParams
    iv.isFocusable = false
    iv.setImageDrawable(getDrawable(getResIdFromAttribute(R.attr.tv_theme_card_body_main_color)))
    return iv
}
