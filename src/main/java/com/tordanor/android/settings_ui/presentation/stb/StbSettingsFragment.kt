/*
 * Gathers, as fields of a single fragment typed by StbSettingsViewModel through
 * StbBaseMvvmFragment, every view, sub-grid, painter, drawable and listener the settings screen
 * works with. Nothing is built or wired up in the class body, so each lateinit field must be
 * assigned before its first read, or Kotlin throws UninitializedPropertyAccessException. Fields
 * marked internal can be reached by other code in the same module, while the rest stay private to
 * this class. The few nullable or plain fields start with a value and need no setup.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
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
import androidx.core.widget.NestedScrollView
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_ui.stb.StbClockTextView
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.base_ui.stb.net_diagnostic.NetworkDiagnosticLayout
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

// Settings screen for set-top boxes: holds the tab buttons, profile controls,
// account and device information labels, themes and scroll containers,
// plus the listeners and handlers kept for them.
class StbSettingsFragment : StbBaseMvvmFragment<StbSettingsViewModel>() {

    private lateinit var keyHandlerKeyFrameLayout: HandlerKeyFrameLayout
    /**
     * Internal rather than private, so code elsewhere in the module can read or change this
     * progress bar directly, like the other internal fields below.
     */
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
    /**
     * Element types match the per-slot fields above, so these lists let edit buttons and profile
     * buttons be handled as collections instead of one by one; both are lateinit and must be
     * assigned before they are iterated.
     */
    private lateinit var mEditProfileButtonList: List<ImageButton>
    private lateinit var mProfileButtonList: List<AppCompatButton>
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
    private lateinit var stbSettingsDeviceInformationIdContentView: TextView
    private lateinit var stbSettingsDeviceInformationIspHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationIspContentView: TextView
    private lateinit var stbSettingsDeviceInformationExternalIpHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationExternalIpContentView: TextView

    private lateinit var stbSettingsActionsHeaderContentView: TextView
    private lateinit var stbDefaultPlayerBtn: AppCompatButton
    private lateinit var stbCustomPlayerBtn: AppCompatButton
    private lateinit var stbNetworkButton: AppCompatButton
    private lateinit var stbPlayerBtn: AppCompatButton
    /**
     * A plain Boolean, not lateinit, so it can be read from construction onward; it starts as
     * true.
     */
    private var wasTopBtnActionUp: Boolean = true
    /**
     * Non-null and lateinit, unlike the nullable check drawables further down, so reading it
     * before assignment throws instead of giving null.
     */
    private lateinit var checkDefaultPlayerIcon: Drawable

    internal lateinit var stbProfileNameButton: AppCompatButton
    private lateinit var stbEditProfileView: ConstraintLayout
    private lateinit var stbDeleteProfileButton: AppCompatButton
    internal lateinit var stbAddSaveProfileButton: AppCompatButton
    private lateinit var stbEditProfileTitle: TextView
    private lateinit var stbEditProfileSubtitle: TextView
    private lateinit var checkDefaultTrackIcon: Drawable
    /**
     * Two separate Profile references, both internal; each must be assigned before use, and module
     * code outside this class can set or read them.
     */
    internal lateinit var oldProfile: Profile
    internal lateinit var newProfile: Profile

    /**
     * Four option groups (audio, subtitles, app language, time format) share one shape: a row
     * View, a name label, a value label and a ViewGroup holding that group's content.
     */
    private lateinit var atbAudioBtn: View
    private lateinit var atbAudioBtnName: TextView
    private lateinit var atbAudioBtnValue: TextView
    private lateinit var atbAudioContent: ViewGroup
    private lateinit var atbSubsBtn: View
    private lateinit var atbSubsBtnName: TextView
    private lateinit var atbSubsBtnValue: TextView
    private lateinit var atbSubsContent: ViewGroup
    private lateinit var atbAppLangBtn: View
    private lateinit var atbAppLangBtnName: TextView
    private lateinit var atbAppLangBtnValue: TextView
    private lateinit var atbAppLangContent: ViewGroup
    private lateinit var atbTimeFormatBtn: View
    private lateinit var atbTimeFormatBtnName: TextView
    private lateinit var atbTimeFormatBtnValue: TextView
    private lateinit var atbTimeFormatContent: ViewGroup
    private lateinit var stbPlayerContent: ViewGroup
    private lateinit var stbNetworkParentContainer: ViewGroup

    /**
     * One StbVerticalGridFragment per option group, named to match the four content containers
     * above.
     */
    private lateinit var atbAudioTracksVerticalGrid: StbVerticalGridFragment
    private lateinit var atbSubsVerticalGrid: StbVerticalGridFragment
    private lateinit var atbAppLangVerticalGrid: StbVerticalGridFragment
    private lateinit var atbTimeFormatVerticalGrid: StbVerticalGridFragment
    private lateinit var stbNetworkLayout: NetworkDiagnosticLayout
    /**
     * Both painters are nested types of ViewsFabric; the stb painter is internal, so module code
     * can use it too.
     */
    internal lateinit var baseStbViewPainter: ViewsFabric.BaseStbViewPainter
    private lateinit var settingsViewPainter: ViewsFabric.BaseCardPainter

    /**
     * Declared as a lateinit var rather than a compile-time constant, so its value is only known
     * once it has been assigned at runtime.
     */
    private lateinit var BUNDLE_KEY_IS_APP_LANG_FOCUSED: String
    private lateinit var appLogoView: ImageView
    private lateinit var stbThemesLayout: ConstraintLayout
    private lateinit var stbThemesButton: AppCompatButton
    private lateinit var appLangPresenter: AtbSettingsTracksPresenter
    private lateinit var themesItemsContainer: ConstraintLayout
    /**
     * Nullable and starting as null, so any code that reads it has to handle the null case itself,
     * unlike the lateinit drawables.
     */
    private var mCheckIcon: Drawable? = null

    private var mCheckDefaultProfileIcon: Drawable? = null
    /**
     * Stays null until something assigns a Bitmap to it.
     */
    private var mMaskBitmap: Bitmap? = null
    private lateinit var stbScrollView: ScrollView
    private lateinit var themesScrollView: ScrollView
    /**
     * A Runnable held in a field, so the same instance stays reachable for whichever code posts or
     * runs it.
     */
    private lateinit var focusSetterToNeedAppLangRunnable: Runnable

    private var globalHandlerKeyFrameLayout = object { }
    /**
     * These listeners are lateinit, so they must be created before being attached to any view;
     * attaching one unassigned throws.
     */
    private lateinit var topElementKeyListener: View.OnKeyListener
    private lateinit var onKeyListenerForMakeLeftScrollTop: View.OnKeyListener
    private lateinit var editTextViewsClickListener: View.OnClickListener
    /**
     * An Android global focus listener gets callbacks only after it is added to a
     * ViewTreeObserver, and the same instance is needed to remove it, which is why it is kept
     * here.
     */
    private lateinit var treeFocusObserver: ViewTreeObserver.OnGlobalFocusChangeListener
    private lateinit var themeItemKeyListener: View.OnKeyListener
    /**
     * Click and key listeners for theme items, profile saving and player choice are stored as
     * fields, so a single instance can be shared by every view it is attached to.
     */
    private lateinit var themItemClickListener: View.OnClickListener
    private lateinit var mSaveAddProfileBtnOnClickListener: View.OnClickListener
    private lateinit var playerChooseClickListener: View.OnClickListener
}
