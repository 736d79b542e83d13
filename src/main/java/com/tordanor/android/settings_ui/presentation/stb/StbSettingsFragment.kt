/*
 * Settings screen for set-top boxes. It shows account and device information, the profiles
 * (switch, add, rename, delete, up to five), logout, the theme picker, the player choice, the
 * audio, subtitle, app-language and time-format lists and the network diagnostic, each in a
 * right-hand panel opened from the buttons on the left, and routes D-pad focus between them.
 * Every view field is bound in onViewCreated before its first read.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.base_ui.common.AtbScrollBarComponent
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.maskedbitmaps.TextMaskDrawableBitmapShader
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.main_frame.MainFramePresenterOwner
import com.tordanor.android.base_ui.stb.StbClockTextView
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.base_ui.stb.net_diagnostic.NetworkDiagnosticLayout
import com.tordanor.android.base_ui.utils.createCircleWithText
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.utils.getColorIdFromAttr
import com.tordanor.android.base_ui.utils.getDistance
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.utils.getViewByDirection
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.base_ui.views_fabric.getBackgroundListFocusedUnfocusedDrawableInput
import com.tordanor.android.settings_ui.R
import com.tordanor.android.settings_ui.presentation.stb.di.StbSettingsFragmentSubComponent
import com.tordanor.android.settings_ui.presenter.di.SettingsSubComponent
import java.util.Locale
import java.util.regex.Pattern

// Settings screen for set-top boxes: holds the tab buttons, profile controls,
// account and device information labels, themes and scroll containers,
// plus the listeners and handlers kept for them.
class StbSettingsFragment : StbBaseMvvmFragment<StbSettingsViewModel>() {
    private lateinit var keyHandlerKeyFrameLayout: HandlerKeyFrameLayout
    internal lateinit var stbSettingsProgress: ProgressBar
    private lateinit var stbSettingsHeaderView: View
    private lateinit var stbErrorContentView: TextView
    private lateinit var stbSettingsClock: StbClockTextView
    private lateinit var stbSettingsAppNameView: TextView
    private lateinit var stbSettingsAppVersionView: TextView

    /**
     * Typed as the AndroidX NestedScrollView, unlike the two platform ScrollView fields further
     * down, so code that scrolls these containers has to deal with both types.
     */
    private lateinit var stbLeftScroll: NestedScrollView

    private lateinit var stbSettingsUserAvatarImage: AppCompatImageView
    internal lateinit var stbSettingsLogoutButtonContentView: AppCompatButton
    private lateinit var stbSettingsProfileHeaderContentView: TextView

    /**
     * Five profile slots, each pairing a main AppCompatButton with an ImageButton for editing,
     * declared slot by slot from first to fifth.
     */
    private lateinit var stbSettingsFirstProfileButtonContentView: AppCompatButton

    private lateinit var stbSettingsFirstProfileEditButtonContentView: ImageButton
    private lateinit var stbSettingsSecondProfileButtonContentView: AppCompatButton
    private lateinit var stbSettingsSecondProfileEditButtonContentView: ImageButton
    private lateinit var stbSettingsThirdProfileButtonContentView: AppCompatButton
    private lateinit var stbSettingsThirdProfileEditButtonContentView: ImageButton
    private lateinit var stbSettingsFourthProfileButtonContentView: AppCompatButton
    private lateinit var stbSettingsFourthProfileEditButtonContentView: ImageButton
    private lateinit var stbSettingsFifthProfileButtonContentView: AppCompatButton
    private lateinit var stbSettingsFifthProfileEditButtonContentView: ImageButton
    private var mEditProfileButtonList: MutableList<ImageButton>? = null

    /**
     * Profile and edit buttons kept in the same order as the profile list, so index i serves
     * profile i.
     */
    private var mProfileButtonList: MutableList<AppCompatButton>? = null

    private lateinit var stbSettingsCreateProfileButtonContentView: AppCompatButton

    /**
     * Account information is laid out as a section header followed by header and value label pairs
     * for id, package, expiration time and devices.
     */
    private lateinit var stbSettingsAccountInformationHeaderContentView: TextView

    private lateinit var stbSettingsAccountInformationIdHeaderContentView: TextView
    private lateinit var stbSettingsAccountInformationIdContentView: TextView
    private lateinit var stbSettingsAccountInformationPackageHeaderContentView: TextView
    private lateinit var stbSettingsAccountInformationPackageContentView: TextView
    private lateinit var stbSettingsAccountInformationExpirationTimeHeaderContentView: TextView
    private lateinit var stbSettingsAccountInformationExpirationTimeContentView: TextView
    private lateinit var stbSettingsAccountInformationDevicesHeaderContentView: TextView
    private lateinit var stbSettingsAccountInformationDevicesContentView: TextView

    /**
     * Device information follows the same header and value pattern, with nine pairs from timezone
     * through external IP under one section header.
     */
    private lateinit var stbSettingsDeviceInformationHeaderContentView: TextView

    private lateinit var stbSettingsDeviceInformationTimezoneHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationTimezoneContentView: TextView
    private lateinit var stbSettingsDeviceInformationModelHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationModelContentView: TextView
    private lateinit var stbSettingsDeviceInformationSerialHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationSerialContentView: TextView
    private lateinit var stbSettingsDeviceInformationMacHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationMacContentView: TextView
    private lateinit var stbSettingsDeviceInformationNoraVersionHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationNoraVersionContentView: TextView
    private lateinit var stbSettingsDeviceInformationSoftwareHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationSoftwareContentView: TextView
    private lateinit var stbSettingsDeviceInformationIdHeaderContentView: TextView

    // device information
    private lateinit var stbSettingsDeviceInformationIdContentView: TextView

    private lateinit var stbSettingsDeviceInformationIspHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationIspContentView: TextView
    private lateinit var stbSettingsDeviceInformationExternalIpHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationExternalIpContentView: TextView
    private lateinit var stbSettingsActionsHeaderContentView: TextView
    private var stbDefaultPlayerBtn: androidx.appcompat.widget.AppCompatButton? = null
    private var stbCustomPlayerBtn: AppCompatButton? = null
    private var stbNetworkButton: AppCompatButton? = null
    private var stbPlayerBtn: AppCompatButton? = null

    /**
     * A plain Boolean, not lateinit, so it can be read from construction onward; it starts as
     * true.
     */
    private var wasTopBtnActionUp: Boolean = true

    private var checkDefaultPlayerIcon: Drawable? = null
    internal lateinit var stbProfileNameButton: AppCompatButton
    private lateinit var stbEditProfileView: ConstraintLayout
    private lateinit var stbDeleteProfileButton: AppCompatButton
    internal lateinit var stbAddSaveProfileButton: AppCompatButton
    private lateinit var stbEditProfileTitle: TextView
    private lateinit var stbEditProfileSubtitle: TextView

    /**
     * Passed to every presenter and to markAsSelect when app-language rows are re-marked by hand.
     */
    private var checkDefaultTrackIcon: Drawable? = null

    /**
     * oldProfile is the profile whose edit icon was clicked; newProfile is a copy() of it, so
     * reassigning newProfile's properties leaves oldProfile unchanged.
     */
    internal var oldProfile: Profile? = null

    internal var newProfile: Profile? = null
    private var atbAudioBtn: View? = null
    private var atbAudioBtnName: TextView? = null
    private var atbAudioBtnValue: TextView? = null
    private var atbAudioContent: ViewGroup? = null

    /**
     * Row buttons for each setting, null until setUpTracksLayouts finds them. Each one is passed
     * to the matching presenter as its first argument.
     */
    private var atbSubsBtn: View? = null

    /**
     * Name and value labels for each button. Only the value labels are written in this code: at
     * setup, and again after every click.
     */
    private var atbSubsBtnName: TextView? = null

    private var atbSubsBtnValue: TextView? = null
    private var atbSubsContent: ViewGroup? = null
    private var atbAppLangBtn: View? = null
    private var atbAppLangBtnName: TextView? = null
    private var atbAppLangBtnValue: TextView? = null
    private var atbAppLangContent: ViewGroup? = null
    private var atbTimeFormatBtn: View? = null
    private var atbTimeFormatBtnName: TextView? = null
    private var atbTimeFormatBtnValue: TextView? = null
    private var atbTimeFormatContent: ViewGroup? = null
    private var stbPlayerContent: ViewGroup? = null
    private var stbNetworkParentContainer: ViewGroup? = null

    /**
     * Grid child fragments found by fragment id. The safe cast leaves a field null when no
     * matching fragment is attached, and every later use goes through ?.
     */
    private var atbAudioTracksVerticalGrid: StbVerticalGridFragment? = null

    private var atbSubsVerticalGrid: StbVerticalGridFragment? = null
    private var atbAppLangVerticalGrid: StbVerticalGridFragment? = null

    /**
     * Focus counts as being in a section when it is on the section button, on a direct child of
     * its content panel, or on a direct child of the grid's verticalGridView.
     */
    private var atbTimeFormatVerticalGrid: StbVerticalGridFragment? = null

    private var stbNetworkLayout: NetworkDiagnosticLayout? = null

    /**
     * Both painters are nested types of ViewsFabric; the stb painter is internal, so module code
     * can use it too.
     */
    internal lateinit var baseStbViewPainter: ViewsFabric.BaseStbViewPainter

    private var settingsViewPainter: ViewsFabric.BaseCardPainter? = null
    private val BUNDLE_KEY_IS_APP_LANG_FOCUSED = "BUNDLE_KEY_IS_APP_LANG_FOCUSED"
    private lateinit var appLogoView: ImageView
    private var stbThemesLayout: ConstraintLayout? = null

    /**
     * Each section is tracked by nullable view fields. A null container makes its membership test
     * false, so before the views are set every section check fails and the focus listener does
     * nothing.
     */
    private var stbThemesButton: AppCompatButton? = null

    /**
     * Kept in a field, unlike the other three presenters, which exist only inside their adapters.
     */
    private var appLangPresenter: AtbSettingsTracksPresenter? = null

    private var themesItemsContainer: ConstraintLayout? = null

    /**
     * Nullable and starting as null, so any code that reads it has to handle the null case itself,
     * unlike the lateinit drawables.
     */
    private var mCheckIcon: Drawable? = null

    private var mCheckDefaultProfileIcon: Drawable? = null

    /**
     * Alpha-only circle mask, decoded once and kept across later initResources calls by its null
     * check.
     */
    private var mMaskBitmap: Bitmap? = null

    private lateinit var stbScrollView: ScrollView
    private var themesScrollView: ScrollView? = null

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
            appLangPresenter?.isNeedRequestFocusedForSelectedItemWhenOnBindIsCalled = true
        }
    }

    private val treeFocusObserver: ViewTreeObserver.OnGlobalFocusChangeListener =
        ViewTreeObserver.OnGlobalFocusChangeListener { oldFocus, newFocus ->
            val betweenThemesView = newFocus !is StbSettingsThemeViewItem && oldFocus !is StbSettingsThemeViewItem
            // The listener exits when neither the old nor the new focus is a theme item, or when
            // the new focus's id is not found in the themes layout. Only the remaining changes
            // scroll.
            val inContainer = newFocus == null || stbThemesLayout!!.findViewById<View?>(newFocus.id) == null

            if (betweenThemesView || inContainer) return@OnGlobalFocusChangeListener

            val themeView: View? = themesItemsContainer?.findViewById(
                newFocus.id
            )

            // Posted so the scroll runs after the focus change finishes. The target y is the
            // focused theme item's top minus the container's top padding, so a top of 300 with
            // padding 40 scrolls to 240.
            themesScrollView!!.post {
                themesScrollView!!.smoothScrollTo(
                    0,
                    themeView!!.top - themesItemsContainer!!.paddingTop
                )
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
                val nextFocus = v.getViewByDirection(View.FOCUS_UP, false)
                val nextFocusAfterNext = nextFocus?.let { view -> view.getViewByDirection(View.FOCUS_UP, true) }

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
                val nextFocus = v.getViewByDirection(View.FOCUS_DOWN, false)
                val nextFocusAfterNext = nextFocus?.let { view -> view.getViewByDirection(View.FOCUS_DOWN, true) }

                if (nextFocus != null) {
                    if (nextFocusAfterNext != null) {
                        val isVisible = with(Rect()) {
                            stbLeftScroll.getHitRect(this)
                            nextFocusAfterNext.getGlobalVisibleRect(this)
                        }

                        if (!isVisible) {
                            // Going down scrolls by a relative amount, which getDistance works out
                            // from the current view's bottom and the target's top.
                            stbLeftScroll.smoothScrollBy(0, v.getDistance(v.bottom, nextFocusAfterNext.top))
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
    private val sectionFocusObserver = ViewTreeObserver.OnGlobalFocusChangeListener { view, newFocus ->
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

    // profiles
    private var mSaveAddProfileBtnOnClickListener: View.OnClickListener? = null

    // player
    private var playerChooseClickListener: View.OnClickListener? = null

    /*
     * Builds the set-top-box settings screen. It injects itself from the application's settings
     * subcomponent before the base onCreate runs. onViewCreated then requests main, settings and
     * profile data and runs the setup steps in a fixed order before installing key handling. Key
     * listeners on the top elements turn a D-pad Up press into showing the navigation bar, and a
     * fragment-wide dispatch listener routes Back to the fragment. A global focus listener, added in
     * onStart and removed in onStop, scrolls the themes list to the selected theme, and a saved flag
     * returns focus to the app-language grid after recreation.
     */

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.SETTINGS

    override fun provideViewModel(): StbSettingsViewModel =
        ViewModelProvider(
            this,
            viewModelFactory
        ).get(StbSettingsViewModel::class.java)

    override fun provideLayoutId(): Int = R.layout.stb_settings_fragment

    override fun provideOutSideEventManager() {
        this.outSideEventManager = object : OutSideEventManager {

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }

            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }
        }
        // Registers the manager with the router when one exists, so navigation can ask this
        // fragment for its item; key events passed to it are ignored.
        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * Injection comes before super.onCreate so the injected fields are set before the base class's
     * onCreate runs. The casts throw ClassCastException if the application or the components are
     * of any other type.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor)
            .subComponents
            .settingsComponent as SettingsSubComponent)
            .provideStbComponent() as StbSettingsFragmentSubComponent)
            .inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Any null along the chain, or a grid without focus, stores false.
        outState.putBoolean(BUNDLE_KEY_IS_APP_LANG_FOCUSED, atbAppLangVerticalGrid?.verticalGridView?.hasFocus() == true)
    }

    override fun onStop() {
        // Removing here pairs with adding in onStart, so the listener is registered once per
        // started period and never piles up across restarts.
        themesScrollView?.viewTreeObserver?.removeOnGlobalFocusChangeListener(treeFocusObserver)
        themesScrollView?.viewTreeObserver?.removeOnGlobalFocusChangeListener(sectionFocusObserver)
        super.onStop()
    }

    override fun onStart() {
        themesScrollView?.viewTreeObserver?.addOnGlobalFocusChangeListener(treeFocusObserver)
        themesScrollView?.viewTreeObserver?.addOnGlobalFocusChangeListener(sectionFocusObserver)
        super.onStart()

        // Gives the player button initial focus unless the navigation bar has it; a null router
        // also counts as not focused.
        if (router?.isNavBarFocused() != true) stbPlayerBtn?.requestFocus()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        keyHandlerKeyFrameLayout = view.findViewById(R.id.stb_settings_handler)

        // Data is requested before the views are bound and observed, and LiveData observers still
        // receive the latest posted value when they attach.
        viewModel.initMainData()
        viewModel.getSettingsData()

        initListeners()
        initResources()
        initPainters()

        setUpPlayerLayout()
        setUpTracksLayouts()
        setUpNetworkLayout()

        bindViews()
        observerLiveData()
        setImageResources()
        setupListeners()
        setupProfileAddButton()
        setupChangeProfileNameButton()
        setUpThemesLayout()
        paintViews()

        viewModel.getProfiles()

        // Back presses that reach the handler layout are passed on to the fragment from here on.
        keyHandlerKeyFrameLayout.setGlobalFragmentDispatchKeyListener(globalHandlerKeyFrameLayout)

        addKeyListenerToTopBtnsForNavBarShoving()

        // Posted so the theme items are initialised after the container is attached. Every child
        // is cast to StbSettingsThemeViewItem, so the container must hold only that type.
        themesItemsContainer?.post {
            themesItemsContainer?.apply {
                this.children.forEach { (it as StbSettingsThemeViewItem).initView() }
            }
        }

        // Runs only on recreation with the saved flag true. The language layout is shown, and
        // focus moves on the grid view's next queued turn.
        if (savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_KEY_IS_APP_LANG_FOCUSED)) {
            showAppLangsLayout()
            atbAppLangVerticalGrid?.verticalGridView?.post(focusSetterToNeedAppLangRunnable)
        }
    }

    private fun addKeyListenerToTopBtnsForNavBarShoving() {
        stbPlayerBtn?.setOnKeyListener(topElementKeyListener)
        // This button forwards Up only when the previous event it saw was a focused release.
        // Release then press Up shows the navigation bar and consumes the event; otherwise default
        // focus search runs.
        stbDefaultPlayerBtn?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
                if (wasTopBtnActionUp && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        return topElementKeyListener.onKey(view, keyCode, event)
                    }
                }
                wasTopBtnActionUp = event.action == KeyEvent.ACTION_UP && view.hasFocus()
                return false
            }
        })
        stbScrollView.setOnKeyListener(topElementKeyListener)
    }

    private fun initListeners() {
        playerChooseClickListener = object : View.OnClickListener {
            override fun onClick(view: View) {
                // The flag is true only for the default player button, so any other button using
                // this listener picks the non-default player; the buttons are then refreshed.
                viewModel.changePlayer(view == stbDefaultPlayerBtn)
                setupPlayersBtn()
            }
        }

        mSaveAddProfileBtnOnClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                ///if content not changed just hide Layout
                if (newProfile != null && oldProfile != null && oldProfile!!.name == newProfile!!.name) {
                    hideEditProfileLayout()
                    return
                }
                // if content is changed validate and send
                if (newProfile != null && isNameValid(newProfile!!.name)) {
                    // The button's label chooses the mode. If it matches the add string, a profile
                    // is created from the new name; any other label updates the old profile, which
                    // must then be non-null.
                    if (stbAddSaveProfileButton.text == resources.getString(R.string.add)) {
                        viewModel.createProfile(newProfile!!.name)
                    } else {
                        viewModel.updateProfile(oldProfile!!, newProfile!!)
                    }

                    hideEditProfileLayout()
                } else {
                    // Reached when there is no new profile or its name fails validation; the edit
                    // layout stays open and the error becomes visible.
                    stbErrorContentView.visibility = View.VISIBLE
                }
            }
        }
    }

    /*
     * Shows a set-top-box settings screen with device, account and app details, and manages up to five
     * user profiles through StbSettingsViewModel. observerLiveData subscribes to three view-model
     * streams: the settings object fills the text views, the profile list drives the profile buttons,
     * and the default-profile id decides which button shows a check icon. Profile buttons are matched
     * to profiles by list position, so mProfileButtonList must hold a button for every profile index
     * before profile updates arrive. initResources must run before any of this, because it creates the
     * button lists and the icons. Clicks go to the view model to activate a profile, or to delete and
     * logout listeners that receive this fragment.
     */

    /**
     * The button lists are replaced with new empty lists on every call, but the mask bitmap is
     * decoded only the first time. The context!! calls require the fragment to be attached.
     */
    private fun initResources() {
        mProfileButtonList = java.util.ArrayList()
        mEditProfileButtonList = java.util.ArrayList()

        if (mMaskBitmap == null) {
            mMaskBitmap = BitmapFactory.decodeResource(resources, R.drawable.mask_circle).extractAlpha()
        }

        mCheckIcon = context!!.getDrawable(R.drawable.tv_ic_check_selector)
        mCheckDefaultProfileIcon = context!!.getDrawable(R.drawable.tv_ic_check_selector)
        checkDefaultPlayerIcon = context!!.getDrawable(R.drawable.tv_ic_check_selector)
        checkDefaultTrackIcon = context!!.getDrawable(R.drawable.tv_ic_check_selector)
    }

    private fun setupProfileAddButton() {
        stbAddSaveProfileButton.setOnClickListener(mSaveAddProfileBtnOnClickListener)
    }

    private fun setupChangeProfileNameButton() {
        stbProfileNameButton.setOnClickListener(editTextViewsClickListener)
    }

    private fun setupListeners() {
        stbDeleteProfileButton.setOnClickListener(DeleteProfileClickListener(this))
        // Scrollbars stay shown while the scroll view holds focus and fade once it loses focus.
        stbScrollView.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus -> stbScrollView.isScrollbarFadingEnabled = !hasFocus }

        stbSettingsLogoutButtonContentView.setOnClickListener(LogoutClickListener(this))
    }

    private fun observerLiveData() {
        // Absent values show as empty strings, and the expiration time is formatted by
        // DateFormatUtils from an empty string when missing.
        viewModel.linkWithSettingsLiveData().observe(viewLifecycleOwner, Observer {
            stbSettingsDeviceInformationIdContentView.text = it.deviceId ?: ""
            stbSettingsDeviceInformationModelContentView.text = it.deviceModel ?: ""
            stbSettingsDeviceInformationSoftwareContentView.text = it.deviceFirmware ?: ""
            stbSettingsDeviceInformationExternalIpContentView.text = it.externalIp ?: ""
            stbSettingsDeviceInformationIspContentView.text = it.isp ?: ""
            stbSettingsDeviceInformationNoraVersionContentView.text = it.tordanorNoraVersion ?: ""
            stbSettingsDeviceInformationTimezoneContentView.text = it.timezone ?: ""

            stbSettingsAccountInformationIdContentView.text = it.accountId ?: ""
            stbSettingsAccountInformationExpirationTimeContentView.text = DateFormatUtils.getExpirationTime(it.expirationTime ?: "")
            stbSettingsAccountInformationPackageContentView.text = it.packageName ?: ""
            stbSettingsAccountInformationDevicesContentView.text = it.devices ?: ""
        })

        // Names and visibility are applied first, then the default check icon, then the edit
        // buttons, so the icon lands on already visible buttons.
        viewModel.linkWithSettingsProfileLiveData().observe(viewLifecycleOwner, Observer { profileList ->
            setupProfileButton(profileList)
            setupDefaultProfileButton(viewModel.getDefaultProfileId() ?: "")
            setupEditProfileButton(profileList)
        })

        // A new default id only redraws the icons, using the profile list currently held by the
        // view model.
        viewModel.linkWithDefaultProfileIdLiveData().observe(viewLifecycleOwner, Observer { defaultProfileId ->
            setupDefaultProfileButton(defaultProfileId)
        })

        // MAC address, serial and app version are read once when observing starts and are not
        // updated afterwards.
        stbSettingsDeviceInformationMacContentView.text = viewModel.getMacAddress()
        stbSettingsDeviceInformationSerialContentView.text = viewModel.getSerial()

        stbSettingsAppVersionView.text = viewModel.getAppVersionName()
    }

    private fun setupDefaultProfileButton(defaultProfileId: String) {
        // Reads the view model's current list instead of taking it as a parameter, and does
        // nothing when it is null or empty. Each button gets a circle with the profile name's
        // first letter, so an empty name would fail on first().
        val profileList = viewModel.linkWithSettingsProfileLiveData().value
        if (profileList != null && profileList.isNotEmpty()) {
            profileList.forEachIndexed { index, profile ->

                val backgroundSelected = context!!.createCircleWithText(
                    profile.name.first().toString(),
                    ContextCompat.getColor(context!!, context!!.getColorIdFromAttr(R.attr.custom_theme_accent_color)),
                    ContextCompat.getColor(context!!, context!!.getColorIdFromAttr(R.attr.tv_theme_in_buttons_text_color)),
                )
                // The focused circle uses the accent color, and the unfocused circle uses the
                // secondary card color with inactive text.
                val backgroundUnSelected = context!!.createCircleWithText(
                    profile.name.first().toString(),
                    ContextCompat.getColor(context!!, context!!.getColorIdFromAttr(R.attr.tv_theme_card_body_secondary_color)),
                    ContextCompat.getColor(context!!, context!!.getColorIdFromAttr(R.attr.tv_theme_text_in_buttons_inactive_color)),
                )

                val drawable = getBackgroundListFocusedUnfocusedDrawableInput(backgroundSelected, backgroundUnSelected)

                // With profiles a and b and default id "b", button 0 gets only its circle, while
                // button 1 also gets the check icon as its end drawable.
                if (defaultProfileId == profile.id) {
                    mProfileButtonList?.get(index)
                        ?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, mCheckDefaultProfileIcon, null)
                } else {
                    mProfileButtonList?.get(index)
                        ?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                }
            }
        }
    }

    /**
     * Each profile's button shows the profile name, becomes visible and activates that profile
     * when clicked.
     */
    private fun setupProfileButton(profileList: List<Profile>) {

        profileList.forEachIndexed { index, profile ->
            mProfileButtonList?.get(index)?.text = profile.name
            mProfileButtonList?.get(index)?.visibility = View.VISIBLE
            mProfileButtonList?.get(index)?.setOnClickListener {
                viewModel.activateProfile(profile)
            }
        }

        // At five profiles the create button is hidden. Below that, the profile count is passed on
        // so buttons past the last profile can be hidden, e.g. 3 for buttons from index 3.
        if (profileList.size == 5) {
            stbSettingsCreateProfileButtonContentView.visibility = View.GONE
        } else {
            hideUnusedProfileButton(profileList.size)
        }

        // The navigation bar is hidden unless it holds focus. A null router skips both calls.
        if (router?.isNavBarFocused() != true)
            router?.hideNavigationBar()
    }

    /**
     * Returns true at the first focused edit button, and false for an empty or null list.
     */
    private fun isEditProfileBtnHasFocus(): Boolean {
        mEditProfileButtonList?.forEach {
            if (it.isFocused) {
                return true
            }
        }

        return false
    }

    private fun focusFirstProfileButton() {
        // Gives focus to the first profile button, then scrolls to the start.
        stbSettingsFirstProfileButtonContentView.requestFocus()
        scrollLeftScrollToBegin(false)
    }

    /*
     * Prepares the views of a settings screen: painters come from the view fabric, profile rows are
     * shown or hidden to match a profile list, and buttons get accent text colors and selector icons.
     * initPainters must run before paintViews, because every paint call goes through
     * baseStbViewPainter, which is lateinit. Profile rows live in two parallel lists whose indexes
     * line up with positions in the profile list. Clicking an edit icon records the chosen profile and
     * a copy of it, so edits can land on the copy while the original values stay in oldProfile.
     */

    /**
     * isUseSmooth picks an animated smoothScrollTo over an immediate scrollTo; both target the
     * top-left corner of the left column.
     */
    private fun scrollLeftScrollToBegin(isUseSmooth: Boolean) {
        if (isUseSmooth) {
            stbLeftScroll.smoothScrollTo(0, 0)
        } else {
            stbLeftScroll.scrollTo(0, 0)
        }
    }

    private fun setupEditProfileButton(profileList: List<Profile>) {
        // Shows one edit icon per profile, matched by index: with three profiles, icons 0 to 2
        // become visible. Each listener captures its own profile value and index, so a click opens
        // the edit layout for that row only.
        profileList.forEachIndexed { index, value ->
            mEditProfileButtonList?.get(index)?.visibility = View.VISIBLE
            mEditProfileButtonList?.get(index)?.setOnClickListener {
                oldProfile = value
                // The !! cannot fail here, because oldProfile was set to the non-null list element
                // on the line above.
                newProfile = oldProfile!!.copy()
                setEditProfileLayoutVisible(index)
            }
        }
    }

    /**
     * Hides the row button and edit icon at every index from profilesCount up to the list size.
     * With 2 profiles and 5 buttons, indexes 2, 3 and 4 become GONE. When profilesCount is at or
     * above the size, the range is empty and nothing is hidden.
     */
    private fun hideUnusedProfileButton(profilesCount: Int) {
        if (mProfileButtonList != null && mProfileButtonList!!.isNotEmpty()) {
            val profileButtonCount = mProfileButtonList!!.size
            for (index in profilesCount until profileButtonCount) {
                mProfileButtonList!![index].visibility = View.GONE
                mEditProfileButtonList!![index].visibility = View.GONE
            }
        }
        // The create-profile button is shown whether or not any rows were hidden.
        stbSettingsCreateProfileButtonContentView.visibility = View.VISIBLE
    }

    // Sums the top offsets (minus top margins) of the view and its ancestors up to the
    // scroll view; returns 0 when the scroll view is not among its ancestors.
    private fun calculateScrollingValueToTopView(scrollView: ScrollView, view: View): Int {
        var scroll = 0
        var mParent = view
        // Because the scroll-view check comes before the add, the direct child of the scroll view
        // adds nothing. Example: a view at top 40 with margin 10 inside a container at top 100
        // that sits directly in the scroll view gives 30, not 130.
        while (mParent.parent is ViewGroup) {
            val parent = mParent.getParent() as ViewGroup
            if (parent == scrollView) {
                return scroll
            }
            scroll += mParent.top - ((mParent.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
            mParent = mParent.parent as ViewGroup
        }
        return 0
    }

    /**
     * settingsViewPainter stays nullable, while baseStbViewPainter is lateinit and must be set
     * here before any paint call.
     */
    private fun initPainters() {
        settingsViewPainter = this.viewFabric.getBaseCardPainter()
        baseStbViewPainter = viewFabric.stbBaseViewPainter
    }

    /**
     * The !! calls require stbThemesButton, stbNetworkButton, atbSubsBtnName and
     * atbTimeFormatBtnName to be bound, whereas the other nullable views are painted only when
     * present.
     */
    private fun paintViews() {
        bindEditProfileButton(stbSettingsFirstProfileEditButtonContentView)
        bindEditProfileButton(stbSettingsSecondProfileEditButtonContentView)
        bindEditProfileButton(stbSettingsThirdProfileEditButtonContentView)
        bindEditProfileButton(stbSettingsFourthProfileEditButtonContentView)
        bindEditProfileButton(stbSettingsFifthProfileEditButtonContentView)

        setupAddProfileButton(stbSettingsCreateProfileButtonContentView)

        paintTextColorForAccentInButtons(stbSettingsFirstProfileButtonContentView)
        paintTextColorForAccentInButtons(stbSettingsSecondProfileButtonContentView)
        paintTextColorForAccentInButtons(stbSettingsThirdProfileButtonContentView)
        paintTextColorForAccentInButtons(stbSettingsFourthProfileButtonContentView)
        paintTextColorForAccentInButtons(stbSettingsFifthProfileButtonContentView)
        paintTextColorForAccentInButtons(stbAddSaveProfileButton)
        paintTextColorForAccentInButtons(stbDeleteProfileButton)
        paintTextColorForAccentInButtons(stbThemesButton!!)
        paintTextColorForAccentInButtons(stbNetworkButton!!)
        paintTextColorForAccentInButtons(stbSettingsLogoutButtonContentView)
        paintTextColorForAccentInButtons(stbProfileNameButton)

        stbPlayerBtn?.apply { paintTextColorForAccentInButtons(this) }
        stbCustomPlayerBtn?.apply { paintTextColorForAccentInButtons(this) }
        stbDefaultPlayerBtn?.apply { paintTextColorForAccentInButtons(this) }

        atbAudioBtnName?.apply { paintTextColorForAccentInButtons(this) }
        atbAudioBtnValue?.apply { paintTextColorForAccentInButtons(this) }
        atbAppLangBtnName?.apply { paintTextColorForAccentInButtons(this) }
        atbAppLangBtnValue?.apply { paintTextColorForAccentInButtons(this) }
        paintTextColorForAccentInButtons(atbSubsBtnName!!)
        atbSubsBtnValue?.apply { paintTextColorForAccentInButtons(this) }
        paintTextColorForAccentInButtons(atbTimeFormatBtnName!!)
        atbTimeFormatBtnValue?.apply { paintTextColorForAccentInButtons(this) }

        // view!! requires the fragment's root view to exist when this runs.
        stbSettingsProgress = view!!.findViewById(R.id.stb_settings_progress)
    }

    private fun bindEditProfileButton(button: ImageButton) {
        // mutate() gives each button its own drawable state, so state changes on one edit icon do
        // not spread to others loaded from the same resource.
        val drawable = context!!.getDrawable(R.drawable.tv_ic_edit_profile_selector)
        button.setImageDrawable(drawable?.mutate())
    }

    /**
     * Every text view goes through baseStbViewPainter, which applies focused and unfocused colors
     * using the accent.
     */
    private fun paintTextColorForAccentInButtons(button: TextView) {
        baseStbViewPainter.paintTextColorFocusUnfocusAccentInButtons(button)
    }

    /**
     * Places the add icon at the start edge and routes clicks to showAddProfileLayoutVisible. It
     * always paints stbSettingsCreateProfileButtonContentView, which is the view that paintViews
     * passes in.
     */
    private fun setupAddProfileButton(button: AppCompatButton) {
        val drawable = context!!.getDrawable(R.drawable.tv_ic_add_selector)
        button.setCompoundDrawablesWithIntrinsicBounds(drawable?.mutate(), null, null, null)
        button.setOnClickListener {
            showAddProfileLayoutVisible()
        }
        paintTextColorForAccentInButtons(stbSettingsCreateProfileButtonContentView)
    }

    /*
     * Looks up and keeps references to every view on the set-top-box settings screen, and sets up
     * D-pad handling for its left scroll column. bindViews is the entry point: it needs the fragment's
     * view to exist already, because every lookup reads view!!. It attaches one shared key listener to
     * the items of the left column and then fills each section's fields in turn. The
     * device-information step also shows or hides the version row, based on a flag from the
     * application's system provider. All state is lateinit view references, and reading any of them
     * before bindViews has assigned it throws UninitializedPropertyAccessException.
     */
    /**
     * Every view field here is only filled by the init methods below, so code touching these fields
     * must run after bindViews.
     */

    private fun bindViews() {
        // view!! throws NullPointerException if this runs before the view is created or after it
        // is destroyed.
        stbScrollView = view!!.findViewById(R.id.stb_scroll_view)

        stbLeftScroll = view!!.findViewById(R.id.stb_left_scroll)
        stbLeftScroll.isSmoothScrollingEnabled = true
        // With nested scrolling off, this scroll view does not pass its scroll deltas up to the
        // parent stbScrollView.
        stbLeftScroll.isNestedScrollingEnabled = false

        // Only grandchildren get the listener: each direct child that is a ViewGroup has its own
        // children wired, direct children that are not ViewGroups are skipped, and deeper
        // descendants are not reached. For example, one container holding five rows gives five
        // listened rows.
        stbLeftScroll.children.forEach {
            (it as? ViewGroup)?.apply {
                for (i in 0 until childCount) {
                    val childObject = getChildAt(i)
                    childObject.setOnKeyListener(onKeyListenerForMakeLeftScrollTop)
                }
            }
        }

        // Each initializer only looks up ids, so the order matters only for which lookup fails
        // first if an id is missing from the layout.
        initHeaderLayout()
        initActionsLayout()
        initDeviceInformationLayout()

        initAccountInformationLayout()

        initProfilesLayout()

        initEditProfileLayout()

        initEditNameLayout()
    }

    /**
     * Finds the header views (logo, app name, version, clock) without setting any content on them.
     */
    private fun initHeaderLayout() {
        stbSettingsHeaderView = view!!.findViewById(R.id.stb_settings_header_view)
        appLogoView = view!!.findViewById(R.id.app_logo_view)
        stbSettingsAppNameView = view!!.findViewById(R.id.stb_settings_app_name_view)
        stbSettingsAppVersionView = view!!.findViewById(R.id.stb_settings_app_version_view)
        stbSettingsClock = view!!.findViewById(R.id.stb_settings_clock)
    }

    /**
     * Finds the actions title and the logout button, and attaches no click handler here.
     */
    private fun initActionsLayout() {
        stbSettingsActionsHeaderContentView = view!!.findViewById(R.id.stb_settings_actions_header_content_view)
        stbSettingsLogoutButtonContentView = view!!.findViewById(R.id.stb_settings_logout_button_content_view)
    }

    /**
     * Finds each device-information header and value pair, then sets whether the version pair is
     * shown.
     */
    private fun initDeviceInformationLayout() {
        stbSettingsDeviceInformationHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_header_content_view)

        stbSettingsDeviceInformationSerialHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_serial_header_content_view)
        stbSettingsDeviceInformationSerialContentView = view!!.findViewById(R.id.stb_settings_device_information_serial_content_view)

        stbSettingsDeviceInformationMacHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_mac_header_content_view)
        stbSettingsDeviceInformationMacContentView = view!!.findViewById(R.id.stb_settings_device_information_mac_content_view)

        stbSettingsDeviceInformationIdHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_id_header_content_view)
        stbSettingsDeviceInformationIdContentView = view!!.findViewById(R.id.stb_settings_device_information_id_content_view)

        stbSettingsDeviceInformationModelHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_model_header_content_view)
        stbSettingsDeviceInformationModelContentView = view!!.findViewById(R.id.stb_settings_device_information_model_content_view)

        stbSettingsDeviceInformationSoftwareHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_software_header_content_view)
        stbSettingsDeviceInformationSoftwareContentView = view!!.findViewById(R.id.stb_settings_device_information_software_content_view)

        stbSettingsDeviceInformationExternalIpHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_external_ip_header_content_view)
        stbSettingsDeviceInformationExternalIpContentView = view!!.findViewById(R.id.stb_settings_device_information_external_ip_content_view)

        stbSettingsDeviceInformationIspHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_isp_header_content_view)
        stbSettingsDeviceInformationIspContentView = view!!.findViewById(R.id.stb_settings_device_information_isp_content_view)

        stbSettingsDeviceInformationTimezoneHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_timezone_header_content_view)
        stbSettingsDeviceInformationTimezoneContentView = view!!.findViewById(R.id.stb_settings_device_information_timezone_content_view)

        stbSettingsDeviceInformationNoraVersionHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_nora_version_header_content_view)
        stbSettingsDeviceInformationNoraVersionContentView = view!!.findViewById(R.id.stb_settings_device_information_nora_version_content_view)
        // The cast throws if context is null or if the application object is not AppTordanor, so
        // this step needs an attached fragment.
        val appSystemProvider = (context?.applicationContext as AppTordanor).appSystemProvider

        // Both the header and the value follow the same flag, so the pair is always shown or
        // hidden together. GONE also frees the row's space in the layout, which INVISIBLE would
        // not.
        if (!appSystemProvider.isHideTordanorInfo()) {
            stbSettingsDeviceInformationNoraVersionHeaderContentView.visibility = View.VISIBLE
            stbSettingsDeviceInformationNoraVersionContentView.visibility = View.VISIBLE
        } else {
            stbSettingsDeviceInformationNoraVersionHeaderContentView.visibility = View.GONE
            stbSettingsDeviceInformationNoraVersionContentView.visibility = View.GONE
        }
    }

    /*
     * Looks up and keeps references to the set-top-box settings screen's account information text
     * views and profile buttons, reading each from the fragment's inflated view by resource id. Both
     * init methods need the fragment's view to exist, because every lookup goes through view!!, which
     * throws NullPointerException when Fragment.getView() returns null, as it does before the view is
     * created or after it is destroyed. The profile lookup also gathers the five profile buttons and
     * their five edit buttons into two parallel lists, when those lists have been created.
     */
    // Holds the view references for the account information and profile sections
    // and the methods that look those views up.

    /**
     * Assigns the nine account information views in one pass; any call before the fragment's view
     * exists fails on the first view!!.
     */
    private fun initAccountInformationLayout() {
        stbSettingsAccountInformationHeaderContentView =
            view!!.findViewById(R.id.stb_settings_account_information_header_content_view)
        stbSettingsAccountInformationExpirationTimeHeaderContentView =
            view!!.findViewById(R.id.stb_settings_account_information_expiration_time_header_content_view)
        stbSettingsAccountInformationExpirationTimeContentView =
            view!!.findViewById(R.id.stb_settings_account_information_expiration_time_content_view)
        stbSettingsAccountInformationIdHeaderContentView =
            view!!.findViewById(R.id.stb_settings_account_information_id_header_content_view)
        stbSettingsAccountInformationIdContentView =
            view!!.findViewById(R.id.stb_settings_account_information_id_content_view)
        stbSettingsAccountInformationPackageHeaderContentView =
            view!!.findViewById(R.id.stb_settings_account_information_package_header_content_view)
        stbSettingsAccountInformationPackageContentView =
            view!!.findViewById(R.id.stb_settings_account_information_package_content_view)
        stbSettingsAccountInformationDevicesHeaderContentView =
            view!!.findViewById(R.id.stb_settings_account_information_devices_header_content_view)
        stbSettingsAccountInformationDevicesContentView =
            view!!.findViewById(R.id.stb_settings_account_information_devices_content_view)
    }

    /**
     * Assigns the header, the five profile and edit button pairs and the create button, appending
     * each pair in order. For example, with both lists empty beforehand, the third profile button
     * ends up at index 2 of mProfileButtonList and its edit button at index 2 of
     * mEditProfileButtonList; calling the method twice without clearing the lists would append all
     * ten buttons again, shifting the second set to indexes 5 through 9.
     */
    private fun initProfilesLayout() {
        stbSettingsProfileHeaderContentView =
            view!!.findViewById(R.id.stb_settings_profile_header_content_view)
        stbSettingsFirstProfileButtonContentView =
            view!!.findViewById(R.id.stb_settings_first_profile_button_content_view)
        // Adding right after each lookup keeps list order equal to first-to-fifth order.
        mProfileButtonList?.add(stbSettingsFirstProfileButtonContentView)
        stbSettingsFirstProfileEditButtonContentView =
            view!!.findViewById(R.id.stb_settings_first_profile_edit_button_content_view)
        mEditProfileButtonList?.add(stbSettingsFirstProfileEditButtonContentView)
        stbSettingsSecondProfileButtonContentView =
            view!!.findViewById(R.id.stb_settings_second_profile_button_content_view)
        mProfileButtonList?.add(stbSettingsSecondProfileButtonContentView)
        stbSettingsSecondProfileEditButtonContentView =
            view!!.findViewById(R.id.stb_settings_second_profile_edit_button_content_view)
        mEditProfileButtonList?.add(stbSettingsSecondProfileEditButtonContentView)
        stbSettingsThirdProfileButtonContentView =
            view!!.findViewById(R.id.stb_settings_third_profile_button_content_view)
        mProfileButtonList?.add(stbSettingsThirdProfileButtonContentView)
        stbSettingsThirdProfileEditButtonContentView =
            view!!.findViewById(R.id.stb_settings_third_profile_edit_button_content_view)
        mEditProfileButtonList?.add(stbSettingsThirdProfileEditButtonContentView)
        stbSettingsFourthProfileButtonContentView =
            view!!.findViewById(R.id.stb_settings_fourth_profile_button_content_view)
        mProfileButtonList?.add(stbSettingsFourthProfileButtonContentView)
        stbSettingsFourthProfileEditButtonContentView =
            view!!.findViewById(R.id.stb_settings_fourth_profile_edit_button_content_view)
        mEditProfileButtonList?.add(stbSettingsFourthProfileEditButtonContentView)
        stbSettingsFifthProfileButtonContentView =
            view!!.findViewById(R.id.stb_settings_fifth_profile_button_content_view)
        mProfileButtonList?.add(stbSettingsFifthProfileButtonContentView)
        stbSettingsFifthProfileEditButtonContentView =
            view!!.findViewById(R.id.stb_settings_fifth_profile_edit_button_content_view)
        mEditProfileButtonList?.add(stbSettingsFifthProfileEditButtonContentView)
        // This lookup comes last and adds to no list, so the indexes of the five pairs are
        // unaffected.
        stbSettingsCreateProfileButtonContentView =
            view!!.findViewById(R.id.stb_settings_create_profile_button_content_view)
    }

    /*
     * Drives the set-top-box settings screen's profile editor: it binds the editor views, switches
     * between the settings lists and an add or edit profile panel, and paints a letter avatar for the
     * profile. Editing reads oldProfile, which must be set before the edit panel opens, while
     * newProfile chooses which profile's edit button gets focus when the panel closes and is then
     * cleared. Avatar drawing needs mMaskBitmap to be present and falls back to a stock icon when
     * there is no letter. On destroy the fragment drops its theme observers and button lists and
     * releases the settings component held by the application.
     */

    /**
     * Looks up the profile editor views in the inflated root; it must run after the view exists,
     * since view!! throws otherwise, and before any method here touches these lateinit fields.
     */
    private fun initEditProfileLayout() {
        view!!.apply {
            stbEditProfileView = findViewById(R.id.edit_profile_view)
            stbSettingsUserAvatarImage = findViewById(R.id.stb_settings_user_avatar_image)
            stbEditProfileTitle = findViewById(R.id.stb_edit_profile_title)
            stbEditProfileSubtitle = findViewById(R.id.stb_edit_profile_subtitle)
            stbProfileNameButton = findViewById(R.id.stb_profile_name_button)
            stbAddSaveProfileButton = findViewById(R.id.stb_add_profile_button)
            stbDeleteProfileButton = findViewById(R.id.stb_delete_profile_button)
            stbErrorContentView = findViewById(R.id.stb_profile_name_error_content_view)
        }
    }

    private fun setImageResources() {
        // When there is no theme observable or no current value, null is passed to getAppLogoID.
        AppPainter.refreshLogo(viewModel.getAppLogoUrl(), appLogoView, viewModel.getAppLogoID(themeObservable?.themeDataForObserve?.value))
    }

    override fun onDestroy() {
        // Observers are removed before super.onDestroy, while the settings subcomponent is
        // released only after it, so that component is still held while the base class tears down.
        themeObservable!!.themeDataForObserve.removeObservers(this)
        mProfileButtonList?.clear()
        mEditProfileButtonList?.clear()
        super.onDestroy()
        (activity?.application as AppTordanor).subComponents.releaseSettingsComponent()
    }

    internal fun hideEditProfileLayout() {
        scrollLeftScrollToBegin(false)
        // Focus has to move before newProfile is cleared, because the lookup matches edit buttons
        // by newProfile's id; with null, no button is focused.
        focusNeedEditProfileButton(newProfile)
        newProfile = null
        stbScrollView.visibility = View.VISIBLE
        stbLeftScroll.visibility = View.VISIBLE
        stbEditProfileView.visibility = View.GONE
        showSettingsHeaderView()
    }

    // Moves focus to the edit button of the profile with the same id
    private fun focusNeedEditProfileButton(newProfile: Profile?) {
        (viewModel as StbSettingsViewModel).linkWithSettingsProfileLiveData().value?.let { list ->
            newProfile?.let { profile ->
                list.forEachIndexed { index, settingsButtonBlock ->
                    if (settingsButtonBlock.id == profile.id) {
                        // Relies on the edit button list sharing indices with the profile list;
                        // return@let stops the search after the first matching id.
                        mEditProfileButtonList?.get(index)?.requestFocus()
                        return@let
                    }
                }
            }
        }
    }

    private fun setEditProfileLayoutVisible(profileIndex: Int) {
        val defaultProfileId = viewModel.getDefaultProfileId()
        stbAddSaveProfileButton.text = resources.getString(R.string.save_profile)
        stbEditProfileTitle.text = resources.getString(R.string.edit_user_profile)
        stbProfileNameButton.text = oldProfile!!.name

        // The default profile gets no delete button; for example, default id 3 and oldProfile id 3
        // give GONE, and any other id shows it.
        if (defaultProfileId.equals(oldProfile!!.id)) {
            stbDeleteProfileButton.visibility = View.GONE
        } else {
            stbDeleteProfileButton.visibility = View.VISIBLE
        }


        stbScrollView.visibility = View.GONE
        stbLeftScroll.visibility = View.GONE

        showEditProfileLayout()

        // An empty name leaves the avatar image unchanged; otherwise the first character, for
        // example 'A' from "Alice", becomes the avatar letter.
        if (oldProfile!!.name.isNotEmpty()) {
            val avatarLatter = oldProfile!!.name[0].toString()
            setUserAvatarLatter(avatarLatter, profileIndex)
        }
    }

    /**
     * Builds a letter avatar: a solid bitmap the size of mMaskBitmap is filled with a color, given
     * to the drawable with a text color, and cut by the mask; an empty letter shows the stock user
     * icon instead.
     */
    internal fun setUserAvatarLatter(firstLatter: String, profileIndex: Int) {
        if (firstLatter.isNotEmpty()) {
            val pictureDrawable = TextMaskDrawableBitmapShader.factory.createMaskedDrawable()
            if (pictureDrawable is TextMaskDrawableBitmapShader) {
                pictureDrawable.setLogoLatter(firstLatter)
            }
            // mMaskBitmap must be set before this runs, or the !! throws.
            val mutableBitmap = Bitmap.createBitmap(mMaskBitmap!!.width, mMaskBitmap!!.height, Bitmap.Config.ARGB_8888)
            // The theme's card color wins; the index color from getColorByIndex is used only when
            // the attribute lookup gives null.
            mutableBitmap.eraseColor(
                    context?.getColorFromAttr(R.attr.tv_theme_card_body_secondary_color)
                            ?: ContextCompat.getColor(context!!, getColorByIndex(profileIndex))
            )
            pictureDrawable.setPictureBitmap(
                    mutableBitmap,
                    context?.getColorFromAttr(R.attr.tv_theme_text_in_buttons_inactive_color)
                            ?: Color.WHITE
            )

            pictureDrawable.setMaskBitmap(mMaskBitmap!!)
            stbSettingsUserAvatarImage.setImageDrawable(pictureDrawable as Drawable)
        } else {
            stbSettingsUserAvatarImage.setImageResource(R.drawable.ic_user_and_circle_atb_theme_depend)
        }
    }

    /**
     * Maps profile positions 0 to 4 to the five unique theme color resources; any other index, for
     * example 5, gets persian green.
     */
    private fun getColorByIndex(index: Int): Int {
        return when (index) {
            0 -> activity!!.getResIdFromAttribute(R.attr.tv_theme_unique_1_color)
            1 -> activity!!.getResIdFromAttribute(R.attr.tv_theme_unique_2_color)
            2 -> activity!!.getResIdFromAttribute(R.attr.tv_theme_unique_3_color)
            3 -> activity!!.getResIdFromAttribute(R.attr.tv_theme_unique_4_color)
            4 -> activity!!.getResIdFromAttribute(R.attr.tv_theme_unique_5_color)
            else -> R.color.persian_green
        }
    }

    private fun showAddProfileLayoutVisible() {
        stbScrollView.visibility = View.GONE
        stbLeftScroll.visibility = View.GONE
        // Unlike the edit path, the name error view is hidden here, so a new profile starts with
        // no error shown.
        stbErrorContentView.visibility = View.GONE

        showEditProfileLayout()

        stbAddSaveProfileButton.text = resources.getString(R.string.add)
        stbEditProfileTitle.text = resources.getString(R.string.add_user_profile)
        stbProfileNameButton.text = resources.getString(R.string.profile_name)
        stbDeleteProfileButton.visibility = View.GONE
        // An empty letter routes to the stock user icon, so index 5 is never used to pick a color.
        setUserAvatarLatter("", 5)
    }

    /*
     * Builds the set-top-box settings screen: it looks up the header, edit-profile, themes, network
     * diagnostic and player panels in the fragment's view, attaches listeners to them and switches
     * their visibility as the user moves between sections. The theme panel reads the current theme
     * from the theme observable, and that value picks both the themes button label and the preselected
     * theme item. The three focus helpers use FocusFinder on the theme item container to tell whether
     * a D-pad move stays among its items. The setUp methods read from view, so the view hierarchy must
     * exist first, and the focus helpers need setUpThemesLayout to have assigned the container.
     */

    private fun isNameValid(name: String): Boolean {
        // Allows 3 to 16 characters that are letters, digits, whitespace or hyphens. For example,
        // "Tom-1" matches, while "Ab" (too short) and "Tom_1" (underscore) do not.
        val pattern = Pattern.compile("^[\\p{L}\\p{N}\\s-]{3,16}$")
        return name.isNotEmpty() && pattern.matcher(name).matches()
    }

    private fun showSettingsHeaderView() {
        stbSettingsHeaderView.visibility = View.VISIBLE
    }

    private fun hideSettingsHeaderView() {
        stbSettingsHeaderView.visibility = View.GONE
    }

    /**
     * Hides the header while the edit panel is open and moves focus onto the name button, so D-pad
     * input starts there.
     */
    fun showEditProfileLayout() {
        stbEditProfileView.visibility = View.VISIBLE
        hideSettingsHeaderView()
        stbProfileNameButton.requestFocus()
    }

    private fun showThemeLayout() {
        // Every other content panel and the main scroll view are set to GONE, so only the themes
        // panel can take focus.
        stbThemesLayout?.isFocusable = true
        stbScrollView.visibility = View.GONE
        atbSubsContent?.visibility = View.GONE
        atbTimeFormatContent?.visibility = View.GONE
        atbAudioContent?.visibility = View.GONE
        stbNetworkLayout?.visibility = View.GONE
        stbPlayerContent?.visibility = View.GONE
        atbAppLangContent?.visibility = View.GONE
        stbThemesLayout?.visibility = View.VISIBLE
    }

    /**
     * Only the main scroll view comes back. The other panels hidden by showThemeLayout stay GONE.
     */
    private fun hideThemeLayout() {
        stbThemesLayout?.visibility = View.GONE
        stbScrollView.visibility = View.VISIBLE
    }

    private fun setUpThemesLayout() {
        // If the observable or its value is null, the button falls back to the default light label
        // and no theme item is marked selected.
        val currTheme = themeObservable?.getThemeDataForObserve()?.value
        stbThemesLayout = view?.findViewById(R.id.stb_settings_themes_ui)
        themesScrollView = stbThemesLayout?.findViewById(R.id.stb_settings_themes_ui_scrollview)
        themesScrollView?.isSmoothScrollingEnabled = true
        stbThemesButton = view!!.findViewById(R.id.stb_settings_themes_button_content_view)
        stbThemesButton?.text = getThemeNameByAppThemeItem(currTheme)

        themesItemsContainer = stbThemesLayout?.findViewById(R.id.stb_settings_themes_items_container)
        // Every direct child of the container gets the same two listeners, so those listeners have
        // to tell items apart by the view they receive.
        themesItemsContainer?.children?.forEach {
            it.setOnClickListener(themItemClickListener)
            it.setOnKeyListener(themeItemKeyListener)
        }
        currTheme?.let { setThemeItemSelectedByAppThemeItem(it) }
    }

    private fun isNextFocusLeftPossibleForThemeItem(): Boolean {
        var returnResult = false
        // The !! throws if setUpThemesLayout has not yet assigned the container. When the
        // container does not hold focus, the result stays false.
        themesItemsContainer!!.let {
            if (it.hasFocus()) {
                val searchedView = FocusFinder.getInstance().findNextFocus(it, it.focusedChild, View.FOCUS_LEFT)
                // The search is limited to the container, and the result counts only if it is a
                // direct child. A match from inside a nested child gives -1 and therefore false.
                if (searchedView != null && it.indexOfChild(searchedView) != -1) {
                    returnResult = true
                }
            }
        }
        return returnResult
    }

    private fun isNextFocusDownPossibleForThemeItem(): Boolean {
        var returnResult = false
        themesItemsContainer!!.let {
            if (it.hasFocus()) {
                val searchedView = FocusFinder.getInstance().findNextFocus(it, it.focusedChild, View.FOCUS_DOWN)
                if (searchedView != null && it.indexOfChild(searchedView) != -1) {
                    returnResult = true
                }
            }
        }
        return returnResult
    }

    private fun isNextFocusUPPossibleForThemeItem(): Boolean {
        var returnResult = false
        themesItemsContainer!!.let {
            if (it.hasFocus()) {
                val searchedView = FocusFinder.getInstance().findNextFocus(it, it.focusedChild, View.FOCUS_UP)
                // Moving up onto either of these two items resets the themes scroll view to the
                // top, whether or not the method returns true.
                if (searchedView != null
                    && (searchedView.id == R.id.stb_theme_item_default_item
                            || searchedView.id == R.id.stb_theme_item_calm_sunset)
                ) {
                    themesScrollView?.scrollY = 0
                }
                if (searchedView != null && it.indexOfChild(searchedView) != -1) {
                    returnResult = true
                }
            }
        }
        return returnResult
    }

    /**
     * Only sets the matching item to selected and never clears the others. Themes not listed here
     * leave every item unselected.
     */
    private fun setThemeItemSelectedByAppThemeItem(theme: AppTheme) {
        when (theme) {
            AppTheme.ATB_SUNSET_SAPPHIRE_THEME -> {
                themesItemsContainer?.findViewById<View>(R.id.stb_theme_item_calm_sunset)?.isSelected = true
            }
            AppTheme.ATB_LIGHT_DEFAULT_THEME -> {
                themesItemsContainer?.findViewById<View>(R.id.stb_theme_item_default_item)?.isSelected = true
            }
            AppTheme.ATB_MIDNIGHT_MOUNTAIN_THEME -> {
                themesItemsContainer?.findViewById<View>(R.id.stb_theme_item_mountain_dark)?.isSelected = true
            }
            AppTheme.ATB_MIDDAY_MOUNTAIN_THEME -> {
                themesItemsContainer?.findViewById<View>(R.id.stb_theme_item_mountain_light)?.isSelected = true
            }
            AppTheme.ATB_TWILIGHT_SERPENTINE -> {
                themesItemsContainer?.findViewById<View>(R.id.stb_theme_item_texas_river)?.isSelected = true
            }
            else -> Unit
        }
    }

    private fun getThemeNameByAppThemeItem(theme: AppTheme?): String {
        // Null and any theme not listed here map to the default light label, the same label used
        // for ATB_LIGHT_DEFAULT_THEME.
        return when (theme) {
            AppTheme.ATB_SUNSET_SAPPHIRE_THEME -> getString(R.string.calm_sunset_header)
            AppTheme.ATB_LIGHT_DEFAULT_THEME -> getString(R.string.default_light_header)
            AppTheme.ATB_MIDNIGHT_MOUNTAIN_THEME -> getString(R.string.mountain_dark_header)
            AppTheme.ATB_MIDDAY_MOUNTAIN_THEME -> getString(R.string.mountain_light_header)
            AppTheme.ATB_TWILIGHT_SERPENTINE -> getString(R.string.texas_river_header)
            else -> getString(R.string.default_light_header)
        }
    }

    private fun setUpNetworkLayout() {
        stbNetworkButton = view!!.findViewById(R.id.stb_settings_network_button_content_view)
        stbNetworkLayout = view!!.findViewById(R.id.stb_settings_network_ui)
        stbNetworkParentContainer = stbNetworkLayout?.findViewById(R.id.stb_network_diagnostic_parent_container)
        stbNetworkLayout?.setPainter(baseStbViewPainter)
        stbNetworkLayout?.setLeftFocus(R.id.stb_settings_network_button_content_view)
        // When the activity is not a MainFramePresenterOwner, the safe cast gives null and a null
        // presenter is passed. Passing viewModelScope ties the layout's coroutine work to the view
        // model's lifetime.
        stbNetworkLayout?.setNetworkCheckingPresenter(
            (activity as? MainFramePresenterOwner)?.getMainFramePresenter()?.getNetworkCheckingPresenter(),
            viewModel.viewModelScope
        )
    }

    private fun setUpPlayerLayout() {
        stbPlayerBtn = view?.findViewById(R.id.stb_settings_player_btn)

        stbCustomPlayerBtn = view?.findViewById(R.id.stb_settings_custom_player_btn)
        stbDefaultPlayerBtn = view?.findViewById(R.id.stb_settings_default_player_btn)
        stbPlayerContent = view?.findViewById(R.id.stb_settings_player_settings_content)

        // The custom and default player buttons share one listener, so that listener has to tell
        // them apart by the clicked view.
        stbCustomPlayerBtn?.apply {
            setOnClickListener(playerChooseClickListener)
        }

        stbDefaultPlayerBtn?.let {
            it.setOnClickListener(playerChooseClickListener)
        }
        setupPlayersBtn()

    }

    /*
     * Builds the four settings lists on the set-top-box settings screen (audio track, subtitle track,
     * time format and app language) and wires their remote-control handling. setUpTracksLayouts finds
     * the buttons, labels and grid child fragments in the inflated view, binds scroll bars to the
     * grids, writes each current value into its button label, and fills one ArrayObjectAdapter of
     * strings per grid. Each list's key listener records in the shared flag wasTopBtnActionUp whether
     * its first row has just received a key-up while focused. A following D-pad up press is then
     * handed to topElementKeyListener, which moves focus to the menu or pages the settings view pager.
     * Clicks store the choice through the view model, or through the router for the app language,
     * redraw the old and new rows and update the button label.
     */

    /**
     * Must run after the view is created and the grid child fragments are attached. context!!
     * throws when the fragment is detached, and every view?.findViewById returns null when there
     * is no view.
     */
    private fun setUpTracksLayouts() {
        val audioList = viewModel.getAudioList()
        val subsList = viewModel.getSubsList()
        val timeFormatList = viewModel.getTimeFormatList(context!!)
        // Null when the app config or its language list is missing. Otherwise it holds the
        // language codes of the configured locales.
        val appLangList = appConfigProvider?.appConfig?.appLangsList?.map { it.language }
        val currentSubTrack = viewModel.getDefaultSubsTrack()
        val currentAudioTrack = viewModel.getDefaultAudioLang()
        // Falls back to "en" when no locale is selected, so the app-language label always has a
        // code to show.
        val currentAppLang = appConfigProvider?.appConfig?.selectedLanguageLocale?.language ?: "en"

        atbAudioBtn = view?.findViewById(R.id.stb_settings_audio_btn)
        atbSubsBtn = view?.findViewById(R.id.stb_settings_subtitles_btn)
        atbTimeFormatBtn = view?.findViewById(R.id.stb_settings_time_format_btn)
        atbAppLangBtn = view?.findViewById(R.id.stb_settings_app_lang_btn)

        atbAudioBtnName = view?.findViewById(R.id.stb_settings_audio_btn_name)
        atbAudioBtnValue = view?.findViewById(R.id.stb_settings_audio_btn_value)
        atbAppLangBtnName = view?.findViewById(R.id.stb_settings_app_lang_btn_name)
        atbAppLangBtnValue = view?.findViewById(R.id.stb_settings_app_lang_btn_value)
        atbSubsBtnName = view?.findViewById(R.id.stb_settings_subtitles_btn_name)
        atbSubsBtnValue = view?.findViewById(R.id.stb_settings_subtitles_btn_value)
        atbTimeFormatBtnName = view?.findViewById(R.id.stb_settings_time_format_btn_name)
        atbTimeFormatBtnValue = view?.findViewById(R.id.stb_settings_time_format_btn_value)
        atbAudioContent = view?.findViewById(R.id.stb_settings_audio_content)
        atbSubsContent = view?.findViewById(R.id.stb_settings_subtitles_content)
        atbTimeFormatContent = view?.findViewById(R.id.stb_settings_time_format_content)
        atbAppLangContent = view?.findViewById(R.id.stb_settings_app_lang_content)

        // The scroll bar is bound to the grid's verticalGridView only when both the fragment and
        // the scroll view are found. Otherwise the grid works without one.
        atbSubsVerticalGrid = childFragmentManager.findFragmentById(R.id.stb_settings_subs_grid_fragment) as? AtbSettingsTrackVerticalGridFragment
        val atbSubsTrackVerticalScrollBar: AtbScrollBarComponent? = view?.findViewById(R.id.atb_settings_subs_tracks_scroll)
        if (atbSubsVerticalGrid != null && atbSubsTrackVerticalScrollBar != null) atbSubsTrackVerticalScrollBar.setOwner(atbSubsVerticalGrid!!.verticalGridView)

        atbTimeFormatVerticalGrid = childFragmentManager.findFragmentById(R.id.stb_settings_time_format_grid_fragment) as? AtbSettingsTrackVerticalGridFragment
        val atbTimeFormatVerticalScrollBar: AtbScrollBarComponent? = view?.findViewById(R.id.atb_settings_time_format_tracks_scroll)
        if (atbTimeFormatVerticalGrid != null && atbTimeFormatVerticalScrollBar != null) atbTimeFormatVerticalScrollBar.setOwner(atbTimeFormatVerticalGrid!!.verticalGridView)


        // Locale(code).displayLanguage gives the language name in the device's default locale, for
        // example "de" becomes "German" on an English device. capitalize() then upper-cases its
        // first letter.
        atbAudioBtnValue?.text = Locale(currentAudioTrack).displayLanguage.capitalize()

        // "OFF" is the subtitle list's off entry and is shown as a word. Every other value is
        // treated as a language code.
        val subsCurrent = if (currentSubTrack == "OFF") "OFF".uppercase(Locale.getDefault()) else
            Locale(currentSubTrack).displayLanguage.capitalize()
        atbSubsBtnValue?.text = subsCurrent

        // getTimeFormat() is used as an index into timeFormatList, so it must stay within 0 until
        // the list size or this line throws.
        atbTimeFormatBtnValue?.text = timeFormatList[viewModel.getTimeFormat()]



        // create grids
        atbSubsVerticalGrid?.setAdapter(ArrayObjectAdapter(
                AtbSettingsTracksPresenter(
                        atbSubsBtn,
                        checkDefaultTrackIcon,
                        viewFabric,
                        object : AtbSettingsTracksPresenter.ItemActionKeyListener {
                            // Leaving a list takes two Up presses. The first moves focus onto the
                            // first row, and that row's key-up sets wasTopBtnActionUp. The second
                            // press's key-down is then forwarded to topElementKeyListener. Its
                            // result is ignored and false is returned, so the grid still sees
                            // every key.
                            override fun onKey(view: View, keyCode: Int, event: KeyEvent, data: String?): Boolean {
                                if (wasTopBtnActionUp && keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
                                    topElementKeyListener.onKey(view, keyCode, event)
                                }
                                // Recomputed on every event, so any later key event on a row that
                                // is not the first clears the flag. Rows are matched by string,
                                // not by position.
                                wasTopBtnActionUp = data == subsList.firstOrNull() && event.action == KeyEvent.ACTION_UP && view.hasFocus()
                                return false
                            }

                            // The old position is read before setDefaultSubsTrack runs. For
                            // example, with list [OFF, en, de] and default en, clicking de
                            // notifies rows 1 and 2 so both markers are redrawn.
                            override fun onClick(view: View, dataString: String?) {
                                if (dataString == null) return
                                // Uses a fresh getSubsList() rather than the subsList captured at
                                // setup, so positions match the view model's current list.
                                val tracksList = viewModel.getSubsList()
                                val oldPosition = tracksList.indexOf(viewModel.getDefaultSubsTrack())
                                val newPosition = tracksList.indexOf(dataString)
                                viewModel.setDefaultSubsTrack(dataString)
                                atbSubsVerticalGrid?.getAdapter()?.notifyItemRangeChanged(oldPosition, 1)
                                atbSubsVerticalGrid?.getAdapter()?.notifyItemRangeChanged(newPosition, 1)

                                val subsCurrent = if (dataString == "OFF") "OFF".uppercase(Locale.getDefault()) else
                                    Locale(dataString).displayLanguage.capitalize()
                                atbSubsBtnValue?.text = subsCurrent
                            }
                        },
                        { it == viewModel.getDefaultSubsTrack() })))

        (atbSubsVerticalGrid?.getAdapter() as? ArrayObjectAdapter)?.addAll(0, subsList)

        // The time-format grid gets no scroll-bar binding here beyond the one made earlier. Its
        // rows are the strings from getTimeFormatList.
        atbTimeFormatVerticalGrid?.setAdapter(ArrayObjectAdapter(
                AtbSettingsTracksPresenter(
                        atbTimeFormatBtn,
                        checkDefaultTrackIcon,
                        viewFabric,
                        object : AtbSettingsTracksPresenter.ItemActionKeyListener {
                            override fun onKey(view: View, keyCode: Int, event: KeyEvent, data: String?): Boolean {
                                if (wasTopBtnActionUp && keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
                                    topElementKeyListener.onKey(view, keyCode, event)
                                }
                                // Same first-row check as the subtitle list, against
                                // timeFormatList's first entry.
                                wasTopBtnActionUp = data == timeFormatList.firstOrNull() && event.action == KeyEvent.ACTION_UP && view.hasFocus()
                                return false
                            }

                            // The stored time format is itself the old row index. The clicked
                            // string's index becomes the new stored value, and the label is read
                            // back from the view model afterwards.
                            override fun onClick(view: View, dataString: String?) {
                                if (dataString == null) return
                                val tracksList = timeFormatList
                                val oldPosition = viewModel.getTimeFormat()
                                val newPosition = tracksList.indexOf(dataString)
                                viewModel.setTimeFormat(timeFormatList.indexOf(dataString))
                                atbTimeFormatVerticalGrid?.getAdapter()?.notifyItemRangeChanged(oldPosition, 1)
                                atbTimeFormatVerticalGrid?.getAdapter()?.notifyItemRangeChanged(newPosition, 1)
                                atbTimeFormatBtnValue?.text = timeFormatList[viewModel.getTimeFormat()]
                                // Redraws the screen clock so it shows the time in the newly
                                // chosen format.
                                stbSettingsClock.refreshTime()
                            }
                        },
                        { timeFormatList[viewModel.getTimeFormat()] == it })))


        (atbTimeFormatVerticalGrid?.getAdapter()as? ArrayObjectAdapter)?.addAll(0, timeFormatList)

        // Found here rather than with the other grids, but with the same cast and scroll-bar rule.
        atbAudioTracksVerticalGrid = childFragmentManager.findFragmentById(R.id.stb_settings_audio_tracks_grid_fragment) as? AtbSettingsTrackVerticalGridFragment
        val verticalScrollBar: AtbScrollBarComponent? = view?.findViewById(R.id.atb_settings_audio_tracks_scroll)
        if (atbAudioTracksVerticalGrid != null && verticalScrollBar != null) {
            verticalScrollBar.setOwner(atbAudioTracksVerticalGrid!!.verticalGridView)
        }

        atbAudioTracksVerticalGrid?.setAdapter(ArrayObjectAdapter(
                AtbSettingsTracksPresenter(
                        atbAudioBtn,
                        checkDefaultTrackIcon,
                        viewFabric,
                        object : AtbSettingsTracksPresenter.ItemActionKeyListener {
                            override fun onKey(view: View, keyCode: Int, event: KeyEvent, data: String?): Boolean {
                                if (wasTopBtnActionUp && keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
                                    topElementKeyListener.onKey(view, keyCode, event)
                                }
                                // audioList is nullable, so the first-row check uses
                                // ?.firstOrNull().
                                wasTopBtnActionUp = data == audioList?.firstOrNull() && event.action == KeyEvent.ACTION_UP && view.hasFocus()
                                return false
                            }

                            // Same read-old-then-set order as the subtitle click, using
                            // getDefaultAudioLang() for the old row.
                            override fun onClick(view: View, dataString: String?) {
                                if (dataString == null) return
                                val tracksList = viewModel.getAudioList()
                                val oldPosition = tracksList.indexOf(viewModel.getDefaultAudioLang())
                                val newPosition = tracksList.indexOf(dataString)
                                viewModel.setDefaultAudioLang(dataString)
                                atbAudioTracksVerticalGrid?.getAdapter()?.notifyItemRangeChanged(oldPosition, 1)
                                atbAudioTracksVerticalGrid?.getAdapter()?.notifyItemRangeChanged(newPosition, 1)
                                atbAudioBtnValue?.text = Locale(dataString).displayLanguage.capitalize()
                            }
                        },
                        { viewModel.getDefaultAudioLang() == it })))

        (atbAudioTracksVerticalGrid?.getAdapter() as? ArrayObjectAdapter)?.addAll(0, audioList)

        // Shows the language name for the selected locale's code, or for "en" when no locale is
        // selected.
        atbAppLangBtnValue?.text = Locale(currentAppLang).displayLanguage.capitalize()

        atbAppLangVerticalGrid = childFragmentManager.findFragmentById(R.id.stb_settings_app_lang_grid_fragment) as? AtbSettingsTrackVerticalGridFragment
        val atbAppLangVerticalScrollBar: AtbScrollBarComponent? = view?.findViewById(R.id.atb_settings_app_lang_scroll)
        if (atbAppLangVerticalGrid != null && atbAppLangVerticalScrollBar != null) atbAppLangVerticalScrollBar.setOwner(atbAppLangVerticalGrid!!.verticalGridView)



        // Created before its adapter so that the non-null assertion at setAdapter below holds.
        appLangPresenter = AtbSettingsTracksPresenter(
                atbAppLangBtn,
                checkDefaultTrackIcon,
                viewFabric,
                object : AtbSettingsTracksPresenter.ItemActionKeyListener {
                    override fun onKey(view: View, keyCode: Int, event: KeyEvent, data: String?): Boolean {
                        if (wasTopBtnActionUp && keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
                            topElementKeyListener.onKey(view, keyCode, event)
                        }
                        wasTopBtnActionUp = data == appLangList?.firstOrNull() && event.action == KeyEvent.ACTION_UP && view.hasFocus()
                        return false
                    }

                    // Selection is re-marked directly on the row views rather than through adapter
                    // notifications. The previous row is found by the selected locale's index in
                    // appLangsList.
                    override fun onClick(view: View, dataString: String?) {

                        if (dataString == null) return
                        // Null when the config is missing and -1 when the selected locale is not
                        // in the list. In both cases no previous row is unmarked.
                        val index = appConfigProvider?.appConfig?.appLangsList?.indexOf(appConfigProvider?.appConfig?.selectedLanguageLocale)
                        val prevSelectedTxt: TextView? = index?.let {
                            // findViewHolderForLayoutPosition returns null for a row that is not
                            // laid out, and the safe cast gives null for a non-TextView. Either
                            // way no row is unmarked.
                            if (index >= 0) atbAppLangVerticalGrid?.verticalGridView?.findViewHolderForLayoutPosition(index)?.itemView as? TextView else null
                        }

                        (prevSelectedTxt)?.let { with(AtbSettingsTracksPresenter) { it.markAsSelect(false, checkDefaultTrackIcon) } }
                        (view as? TextView)?.let { with(AtbSettingsTracksPresenter) { it.markAsSelect(true, checkDefaultTrackIcon) } }

                        // The language change itself is delegated to the router with the clicked
                        // language code.
                        router?.changeLanguage(dataString)
                        atbAppLangBtnValue?.text = Locale(dataString).displayLanguage.capitalize()
                    }
                },
                { it == appConfigProvider?.appConfig?.selectedLanguageLocale?.language })

        // The presenter was assigned just above, so the !! assertion holds here.
        atbAppLangVerticalGrid?.setAdapter(ArrayObjectAdapter(
                appLangPresenter!!))

        (atbAppLangVerticalGrid?.getAdapter() as? ArrayObjectAdapter)?.addAll(0, appLangList)
    }

    /*
     * Drives a set-top-box settings screen where a single right-hand panel is shown at a time: device
     * info in a scroll view, player choice, network diagnostics, subtitles, audio tracks, app language
     * or time format. Each show method sets panel visibilities, and the list panels then scroll their
     * vertical grid to the item the view model marks as the current default. The player buttons read
     * the view model's default-player flag to choose the label text and which option carries the check
     * icon. A back press is consumed only while the edit-profile view is visible.
     */

    /**
     * Exactly one option button ends up with the check icon as its right compound drawable, and
     * the other has all its drawables cleared. Calling this again after the flag flips therefore
     * moves the mark instead of adding a second one.
     */
    private fun setupPlayersBtn() {
        if (viewModel.isDefaultPlayer()) {
            stbPlayerBtn?.text = resources.getString(R.string.stb_settings_player_default_text)
            stbDefaultPlayerBtn?.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDefaultPlayerIcon, null)
            stbCustomPlayerBtn?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else {
            stbPlayerBtn?.text = resources.getString(R.string.stb_settings_player_custom_text)
            stbCustomPlayerBtn?.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDefaultPlayerIcon, null)
            stbDefaultPlayerBtn?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }

    private fun showPlayersLayout() {
        // Made focusable before it is shown, so D-pad focus can move into the panel.
        stbPlayerContent?.isFocusable = true
        stbScrollView.visibility = View.GONE
        stbThemesLayout?.visibility = View.GONE
        atbSubsContent?.visibility = View.GONE
        atbTimeFormatContent?.visibility = View.GONE
        atbAudioContent?.visibility = View.GONE
        atbAppLangContent?.visibility = View.GONE
        stbNetworkLayout?.visibility = View.GONE
        stbPlayerContent?.visibility = View.VISIBLE
    }

    private fun showAudioTracksLayout() {
        hideAllRightContent()
        atbAudioContent?.visibility = View.VISIBLE
        // The grid position is the index of the default in the list, e.g. list [en, fr, de] with
        // default fr gives 1. If the default is absent, indexOf yields -1, and that value is
        // passed on as is.
        val listIndex = viewModel.getAudioList().indexOf(viewModel.getDefaultAudioLang())
        atbAudioTracksVerticalGrid?.verticalGridView?.scrollToPosition(listIndex)
    }

    private fun showAppLangsLayout() {
        hideAllRightContent()
        atbAppLangContent?.visibility = View.VISIBLE
        val listIndex = viewModel.getAppLangsList().indexOf(viewModel.getDefaultAppLang())
        atbAppLangVerticalGrid?.verticalGridView?.scrollToPosition(listIndex)
    }

    private fun showSubsLayout() {
        hideAllRightContent()
        atbSubsContent?.visibility = View.VISIBLE
        val listIndex = viewModel.getSubsList().indexOf(viewModel.getDefaultSubsTrack())
        atbSubsVerticalGrid?.verticalGridView?.scrollToPosition(listIndex)
    }

    private fun showTimeFormatLayout() {
        hideAllRightContent()
        atbTimeFormatContent?.visibility = View.VISIBLE
    }

    private fun showNetworkLayout() {
        stbNetworkLayout?.isFocusable = true
        stbScrollView.visibility = View.GONE
        stbThemesLayout?.visibility = View.GONE
        stbNetworkLayout?.visibility = View.VISIBLE
        atbSubsContent?.visibility = View.GONE
        atbTimeFormatContent?.visibility = View.GONE
        atbAudioContent?.visibility = View.GONE
        atbAppLangContent?.visibility = View.GONE
        stbPlayerContent?.visibility = View.GONE
    }

    /**
     * Restores the device info panel by hiding every other panel and making the scroll view
     * visible.
     */
    private fun showDeviceInfo() {
        stbPlayerContent?.visibility = View.GONE
        stbThemesLayout?.visibility = View.GONE
        stbNetworkLayout?.visibility = View.GONE
        atbSubsContent?.visibility = View.GONE
        atbTimeFormatContent?.visibility = View.GONE
        atbAudioContent?.visibility = View.GONE
        atbAppLangContent?.visibility = View.GONE
        stbScrollView.visibility = View.VISIBLE
    }

    /**
     * Shared by the subtitles, audio, language and time-format panels, so each of them can set one
     * panel visible and know that all the others are gone.
     */
    private fun hideAllRightContent() {
        stbScrollView.visibility = View.GONE
        stbThemesLayout?.visibility = View.GONE
        stbPlayerContent?.visibility = View.GONE
        stbNetworkLayout?.visibility = View.GONE
        atbSubsContent?.visibility = View.GONE
        atbTimeFormatContent?.visibility = View.GONE
        atbAudioContent?.visibility = View.GONE
        atbAppLangContent?.visibility = View.GONE
    }

    /**
     * Only the network panel is hidden; the other panels keep their current visibility while
     * device info comes back.
     */
    private fun hideNetworkLayout() {
        stbNetworkLayout?.visibility = View.GONE
        stbScrollView.visibility = View.VISIBLE
    }

    /**
     * Returns true when the press was handled here by closing the edit-profile view; false means
     * this fragment did not handle it.
     */
    private fun onBackPressed(): Boolean {
        if (stbEditProfileView.visibility == View.VISIBLE) {
            hideEditProfileLayout()
            return true
        }
        return false
    }

    private fun initEditNameLayout() {
    }
}
