/*
 * Runs remote-control focus on a set-top-box settings screen. A left column holds section buttons:
 * theme, network, player, audio, app language, subtitles and time format. Each button has a
 * matching content panel, and some panels also hold a grid. A global focus-change listener sorts
 * the old and new focus views into those sections and picks the panel to show. Key listeners
 * reroute D-pad presses: they open the navigation bar from top items, scroll the left column one
 * item ahead of focus, and keep focus inside the theme items. A click on a theme item selects it
 * and posts the matching AppTheme.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.base_ui.utils.getDistance
import com.tordanor.android.base_ui.utils.getViewByDirection

class StbSettingsFragment : StbBaseMvvmFragment<StbSettingsViewModel>() {

    private val BUNDLE_KEY_IS_APP_LANG_FOCUSED = "BUNDLE_KEY_IS_APP_LANG_FOCUSED"

    /**
     * Each section is tracked by nullable view fields. A null container makes its membership test
     * false, so before the views are set every section check fails and the focus listener does
     * nothing.
     */
    private var stbThemesButton: AppCompatButton? = null
    private var themesScrollView: ScrollView? = null
    private var themesItemsContainer: ConstraintLayout? = null

    private var stbNetworkButton: AppCompatButton? = null
    private var stbPlayerBtn: AppCompatButton? = null
    private var stbNetworkParentContainer: ViewGroup? = null
    private var stbPlayerContent: ViewGroup? = null

    private var atbAudioBtn: View? = null
    private var atbAppLangBtn: View? = null
    private var atbSubsBtn: View? = null
    private var atbTimeFormatBtn: View? = null

    /**
     * Focus counts as being in a section when it is on the section button, on a direct child of
     * its content panel, or on a direct child of the grid's verticalGridView.
     */
    private var atbTimeFormatVerticalGrid: StbVerticalGridFragment? = null
    private var atbAudioTracksVerticalGrid: StbVerticalGridFragment? = null
    private var atbAppLangVerticalGrid: StbVerticalGridFragment? = null
    private var atbSubsVerticalGrid: StbVerticalGridFragment? = null
    private var atbTimeFormatContent: ViewGroup? = null
    private var atbAudioContent: ViewGroup? = null
    private var atbAppLangContent: ViewGroup? = null
    private var atbSubsContent: ViewGroup? = null

    private var appLangPresenter: AtbSettingsTracksPresenter? = null

    /**
     * Set by themeItemKeyListener and read on its next key event. It lets the next Up press open
     * the navigation bar only after a key release on a theme item that cannot move up, so the Up
     * press that just reached the top row does not trigger it.
     */
    private var wasTopBtnActionUp = false

    /**
     * The grid counts as ready only when its child count equals the language list size. For
     * example, with 4 languages and 4 rows the selected locale's index gets focus. With 2 of 4
     * rows bound, or a null list, the presenter is told to focus the selected row when it binds.
     */
    private val focusSetterToNeedAppLangRunnable = Runnable {
        val appLangsList = appConfigProvider?.appConfig?.appLangsList
        val isAppLangListViewInitialized = atbAppLangVerticalGrid?.verticalGridView?.childCount?.takeIf { it == appLangsList?.size } != null

        if (isAppLangListViewInitialized) {
            // indexOf gives -1 when the selected locale is not in the list; takeIf turns that into
            // null, so no row is focused.
            val selectedAppLangItemPosition = appLangsList?.indexOf(appConfigProvider?.appConfig?.selectedLanguageLocale)?.takeIf { it >= 0 }
            // findViewHolderForLayoutPosition can return null for a position with no holder, and
            // then no focus request is made.
            val nextFocus = selectedAppLangItemPosition?.let { atbAppLangVerticalGrid?.verticalGridView?.findViewHolderForLayoutPosition(it) }
            nextFocus?.itemView?.requestFocus()
        } else {
            appLangPresenter?.setNeedRequestFocusedForSelectedItemWhenOnBindIsCalled(true)
        }
    }

    /**
     * Only the release of BACK is consumed, through onBackPressed. Every other key, and the press
     * of BACK, returns false so normal dispatch continues.
     */
    private var globalHandlerKeyFrameLayout = object : HandlerKeyFrameLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {
            SPlog.d("StbSettingsFragment", event.toString())
            if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                return onBackPressed()
            }
            return false
        }
    }

    /**
     * An Up press on a focused view opens the navigation bar and consumes the event. Up releases
     * and all other keys pass through. themeItemKeyListener also calls this listener directly.
     */
    private val topElementKeyListener = View.OnKeyListener { v, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (event.action == KeyEvent.ACTION_DOWN && v.hasFocus()) {
                router?.showNavigationBar()
                return@OnKeyListener true
            } else {
                return@OnKeyListener false
            }
        } else {
            return@OnKeyListener false
        }
    }

    /**
     * Takes over Up and Down completely and consumes both press and release. On a press it finds
     * the next focusable view in that direction and the one after it. If that second view shows
     * nothing on screen, stbLeftScroll scrolls first so one item of look-ahead stays visible. When
     * no next view exists the key is still consumed and focus stays put.
     */
    private val onKeyListenerForMakeLeftScrollTop = View.OnKeyListener { v, keyCode, event ->
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                val nextFocus = getViewByDirection(v, View.FOCUS_UP, false)
                val nextFocusAfterNext = nextFocus?.let { view -> getViewByDirection(view, View.FOCUS_UP, true) }

                if (nextFocus != null) {
                    if (nextFocusAfterNext != null) {

                        // One Rect is filled twice. The Boolean comes from getGlobalVisibleRect,
                        // which is true when some part of the view is visible.
                        val isVisible = with(Rect()) {
                            stbLeftScroll.getHitRect(this)
                            nextFocusAfterNext.getGlobalVisibleRect(this)
                        }

                        if (!isVisible) {
                            // Going up scrolls to an absolute y, the target's top, and keeps the
                            // current horizontal scroll.
                            stbLeftScroll.smoothScrollTo(stbLeftScroll.scrollX, nextFocusAfterNext.top)
                        }
                    }
                    nextFocus.requestFocus()
                }
            }
            return@OnKeyListener true
        } else if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                val nextFocus = getViewByDirection(v, View.FOCUS_DOWN, false)
                val nextFocusAfterNext = nextFocus?.let { view -> getViewByDirection(view, View.FOCUS_DOWN, true) }

                if (nextFocus != null) {
                    if (nextFocusAfterNext != null) {
                        val isVisible = with(Rect()) {
                            stbLeftScroll.getHitRect(this)
                            nextFocusAfterNext.getGlobalVisibleRect(this)
                        }

                        if (!isVisible) {
                            // Going down scrolls by a relative amount, which getDistance works out
                            // from the current view's bottom and the target's top.
                            stbLeftScroll.smoothScrollBy(0, getDistance(v, v.bottom, nextFocusAfterNext.top))
                        }
                    }
                    nextFocus.requestFocus()
                }
            }
            return@OnKeyListener true
        } else {
            return@OnKeyListener false
        }
    }

    private var editTextViewsClickListener: View.OnClickListener = EditTextViewsClickListener(this)

    /**
     * Works on each focus change. It tests the new focus and the view that lost focus against
     * every section. Themes and network match their button by id, the others by identity, and
     * container checks use indexOfChild, which sees direct children only.
     */
    private val treeFocusObserver = ViewTreeObserver.OnGlobalFocusChangeListener { view, newFocus ->
        if (newFocus != null) {
            val newFocusId = newFocus.id
            val isTheme = (stbThemesButton?.id == newFocusId)
                || themesItemsContainer?.indexOfChild(newFocus)?.let { it != -1 } == true

            val isNetwork = (stbNetworkButton?.id == newFocusId)
                || stbNetworkParentContainer?.indexOfChild(newFocus)?.let { it != -1 } == true

            val isPlayer = newFocus == stbPlayerBtn
                || stbPlayerContent?.indexOfChild(newFocus)?.let { it != -1 } == true

            val isSubs = newFocus == atbSubsBtn
                || atbSubsContent?.indexOfChild(newFocus)?.let { it != -1 } == true
                || atbSubsVerticalGrid?.verticalGridView?.indexOfChild(newFocus)?.let { it != -1 } == true

            val isTimeFormat = newFocus == atbTimeFormatBtn
                || atbTimeFormatContent?.indexOfChild(newFocus)?.let { it != -1 } == true
                || atbTimeFormatVerticalGrid?.verticalGridView?.indexOfChild(newFocus)?.let { it != -1 } == true

            val isAudio = newFocus == atbAudioBtn
                || atbAudioContent?.indexOfChild(newFocus)?.let { it != -1 } == true
                || atbAudioTracksVerticalGrid?.verticalGridView?.indexOfChild(newFocus)?.let { it != -1 } == true

            val isAppLang = newFocus == atbAppLangBtn
                || atbAppLangContent?.indexOfChild(newFocus)?.let { it != -1 } == true
                || atbAppLangVerticalGrid?.verticalGridView?.indexOfChild(newFocus)?.let { it != -1 } == true

            val isFocusInMainMenu = isTheme || isNetwork || isPlayer
                || isAudio || isAppLang
                || isSubs || isTimeFormat

            var isLeftIsMain = false
            var isLeftTheme = false
            var isLeftNetwork = false
            var isLeftPlayer = false
            var isLeftAudio = false
            var isLeftAppLang = false
            var isLeftSubs = false
            var isLeftTimeFormat = false

            if (view != null) {
                val leftId = view.id
                isLeftTheme = (stbThemesButton?.id == leftId)
                    || themesItemsContainer?.indexOfChild(view)?.let { it != -1 } == true

                isLeftNetwork = (stbNetworkButton?.id == leftId)
                    || stbNetworkParentContainer?.indexOfChild(view)?.let { it != -1 } == true

                isLeftPlayer = stbPlayerContent?.indexOfChild(view)?.let { it != -1 } == true
                    || view == stbPlayerBtn

                isLeftAudio = view == atbAudioBtn
                    || atbAudioContent?.indexOfChild(view)?.let { it != -1 } == true
                    || atbAudioTracksVerticalGrid?.verticalGridView?.indexOfChild(view)?.let { it != -1 } == true

                isLeftAppLang = view == atbAppLangBtn
                    || atbAppLangContent?.indexOfChild(view)?.let { it != -1 } == true
                    || atbAppLangVerticalGrid?.verticalGridView?.indexOfChild(view)?.let { it != -1 } == true

                isLeftSubs = view == atbSubsBtn
                    || atbSubsContent?.indexOfChild(view)?.let { it != -1 } == true
                    || atbSubsVerticalGrid?.verticalGridView?.indexOfChild(view)?.let { it != -1 } == true

                isLeftTimeFormat = view == atbTimeFormatBtn
                    || atbTimeFormatContent?.indexOfChild(view)?.let { it != -1 } == true
                    || atbTimeFormatVerticalGrid?.verticalGridView?.indexOfChild(view)?.let { it != -1 } == true

                isLeftIsMain = isLeftTheme || isLeftNetwork || isLeftPlayer
                    || isLeftAudio || isLeftAppLang
                    || isLeftSubs || isLeftTimeFormat

            }
            // Panels switch when focus enters a section, or when it arrives from outside every
            // section. Focus leaving a section for a view outside all sections shows device info
            // instead.
            if (isFocusInMainMenu || !isLeftIsMain) {
                // The first match wins. Example: moving from the audio button to a subtitle row
                // gives isSubs with !isLeftSubs, so showSubsLayout runs. Moving from the audio
                // button to an audio row matches nothing, so the panel stays. Theme, network and
                // player ignore their left flags, so their show methods run again on every move
                // inside those sections.
                when {
                    isAudio && !isLeftAudio -> showAudioTracksLayout()
                    isAppLang && !isLeftAppLang -> {
                        //needReallyShow
                        if (atbAppLangContent?.visibility != View.VISIBLE) showAppLangsLayout()
                    }
                    isSubs && !isLeftSubs -> showSubsLayout()
                    isTimeFormat && !isLeftTimeFormat -> showTimeFormatLayout()
                    isTheme -> showThemeLayout()
                    isNetwork -> showNetworkLayout()
                    isPlayer -> showPlayersLayout()
                    else -> {
                    }
                }
            } else {
                showDeviceInfo()
            }

        }
    }

    /**
     * Recomputes wasTopBtnActionUp before anything else. It becomes true on any key release while
     * this item has focus and cannot move up. It stays true for an Up event that follows such a
     * release. Left on an item that cannot go further left sends focus to the themes button. Down
     * is swallowed where no lower item exists.
     */
    private val themeItemKeyListener = View.OnKeyListener { themeItemView, keyCode, event ->

        wasTopBtnActionUp = (!isNextFocusUPPossibleForThemeItem()
            && (event.action == KeyEvent.ACTION_UP
            || (wasTopBtnActionUp && keyCode == KeyEvent.KEYCODE_DPAD_UP)) && themeItemView.hasFocus())

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && (event.action != KeyEvent.ACTION_DOWN || !isNextFocusLeftPossibleForThemeItem())) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                stbThemesButton?.requestFocus()
            }
            return@OnKeyListener true
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && (event.action != KeyEvent.ACTION_DOWN || !isNextFocusDownPossibleForThemeItem())) {
            return@OnKeyListener true // just block
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                // When moving up is possible, returning false lets normal focus search handle the
                // press.
                if (isNextFocusUPPossibleForThemeItem()) {
                    return@OnKeyListener false
                } else if (wasTopBtnActionUp) {
                    // The release that brought focus to the top row armed the flag, so this press
                    // opens the navigation bar. Up releases, and Up presses that were not armed,
                    // are consumed without effect.
                    topElementKeyListener.onKey(themeItemView, keyCode, event)
                }
            }
            return@OnKeyListener true
        } else {
            return@OnKeyListener false
        }
    }

    /**
     * Resets both scroll positions to the top and clears selection on every theme item, so exactly
     * one item ends up selected. It then posts the theme for the clicked id. An id not listed
     * below is selected but posts nothing.
     */
    private val themItemClickListener = View.OnClickListener { themeItemView ->
        stbLeftScroll.scrollY = 0
        themesScrollView?.scrollY = 0

        themesItemsContainer?.children?.forEach {
            if (it.isSelected) it.isSelected = false
        }

        themeItemView.isSelected = true

        when (themeItemView.id) {
            com.tordanor.android.settings_ui.R.id.stb_theme_item_default_item -> themeObservable?.themeDataForPost?.postValue(AppTheme.ATB_LIGHT_DEFAULT_THEME)
            com.tordanor.android.settings_ui.R.id.stb_theme_item_calm_sunset -> themeObservable?.themeDataForPost?.postValue(AppTheme.ATB_SUNSET_SAPPHIRE_THEME)
            com.tordanor.android.settings_ui.R.id.stb_theme_item_texas_river -> themeObservable?.themeDataForPost?.postValue(AppTheme.ATB_TWILIGHT_SERPENTINE)
            com.tordanor.android.settings_ui.R.id.stb_theme_item_mountain_dark -> themeObservable?.themeDataForPost?.postValue(AppTheme.ATB_MIDNIGHT_MOUNTAIN_THEME)
            com.tordanor.android.settings_ui.R.id.stb_theme_item_mountain_light -> themeObservable?.themeDataForPost?.postValue(AppTheme.ATB_MIDDAY_MOUNTAIN_THEME)
        }
    }
}
