/*
 * Declares the fields of the Stb settings fragment, which gets its StbSettingsViewModel type
 * through StbBaseMvvmFragment. Every field is lateinit, so each must be assigned before it is
 * first read. Reading one too early throws UninitializedPropertyAccessException.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.NestedScrollView
import com.tordanor.android.base_ui.stb.StbClockTextView
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

class StbSettingsFragment : StbBaseMvvmFragment<StbSettingsViewModel>() {

    /**
     * Of the rows, only the player button is typed AppCompatButton; the audio, subtitles, app
     * language and time format rows are plain View.
     */
    private lateinit var stbPlayerBtn: AppCompatButton
    private lateinit var atbAudioBtn: View
    private lateinit var atbSubsBtn: View
    private lateinit var atbAppLangBtn: View
    private lateinit var atbTimeFormatBtn: View

    /**
     * Each row has a label that shows its current value, kept apart from the row view itself.
     */
    private lateinit var atbSubsBtnValue: TextView
    private lateinit var atbAppLangBtnValue: TextView
    private lateinit var atbTimeFormatBtnValue: TextView
    private lateinit var atbAudioBtnValue: TextView
    private lateinit var stbNetworkButton: AppCompatButton

    /**
     * Each of the four atb rows has one content ViewGroup, and each ViewGroup pairs by name with
     * one of the vertical grids below.
     */
    private lateinit var atbSubsContent: ViewGroup
    private lateinit var atbAudioContent: ViewGroup
    private lateinit var atbTimeFormatContent: ViewGroup
    private lateinit var atbAppLangContent: ViewGroup

    private lateinit var stbNetworkParentContainer: ViewGroup
    private lateinit var stbPlayerContent: ViewGroup

    /**
     * There is one grid per atb content group, but only the app language grid has its own stored
     * presenter.
     */
    private lateinit var atbSubsVerticalGrid: StbVerticalGridFragment
    private lateinit var atbAudioTracksVerticalGrid: StbVerticalGridFragment
    private lateinit var atbTimeFormatVerticalGrid: StbVerticalGridFragment
    private lateinit var atbAppLangVerticalGrid: StbVerticalGridFragment
    private lateinit var appLangPresenter: AtbSettingsTracksPresenter
    /**
     * These fields have no private modifier, so code outside the class can also read or assign
     * them.
     */
    lateinit var stbProfileNameButton: AppCompatButton
    lateinit var stbAddSaveProfileButton: AppCompatButton
    private lateinit var stbDefaultPlayerBtn: AppCompatButton
    lateinit var stbSettingsLogoutButtonContentView: AppCompatButton
    private lateinit var stbSettingsClock: StbClockTextView

    /**
     * This icon is held as a Drawable field, separate from the view fields.
     */
    private lateinit var checkDefaultTrackIcon: Drawable

    /**
     * Account fields and device fields are separate TextView groups, each field holding one value.
     */
    private lateinit var stbSettingsAccountInformationIdContentView: TextView
    private lateinit var stbSettingsAccountInformationPackageContentView: TextView
    private lateinit var stbSettingsAccountInformationDevicesContentView: TextView
    private lateinit var stbSettingsAccountInformationExpirationTimeContentView: TextView
    private lateinit var stbSettingsDeviceInformationIdContentView: TextView
    private lateinit var stbSettingsDeviceInformationModelContentView: TextView
    private lateinit var stbSettingsDeviceInformationSoftwareContentView: TextView
    private lateinit var stbSettingsDeviceInformationNoraVersionContentView: TextView
    private lateinit var stbSettingsDeviceInformationExternalIpContentView: TextView
    private lateinit var stbSettingsDeviceInformationIspContentView: TextView
    private lateinit var stbSettingsDeviceInformationTimezoneContentView: TextView
    lateinit var stbSettingsProgress: ProgressBar
    private lateinit var stbErrorContentView: TextView
    /**
     * The left scroll is a NestedScrollView and the other is a platform ScrollView, so their types
     * must not be swapped.
     */
    private lateinit var stbLeftScroll: NestedScrollView
    private lateinit var stbScrollView: ScrollView

    lateinit var baseStbViewPainter: ViewsFabric.BaseStbViewPainter
}
