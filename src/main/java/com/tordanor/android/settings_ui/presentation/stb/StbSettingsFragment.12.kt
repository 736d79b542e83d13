/*
 * Drives a set-top-box settings screen where a single right-hand panel is shown at a time: device
 * info in a scroll view, player choice, network diagnostics, subtitles, audio tracks, app language
 * or time format. Each show method sets panel visibilities, and the list panels then scroll their
 * vertical grid to the item the view model marks as the current default. The player buttons read
 * the view model's default-player flag to choose the label text and which option carries the check
 * icon. A back press is consumed only while the edit-profile view is visible.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.base_ui.stb.net_diagnostic.NetworkDiagnosticLayout
import com.tordanor.android.settings_ui.R

class StbSettingsFragment : StbBaseMvvmFragment<StbSettingsViewModel>() {
    /**
     * Lateinit, so it must be assigned before onBackPressed reads it; otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var stbEditProfileView: ConstraintLayout
    private var stbThemesLayout: ConstraintLayout? = null
    private var stbPlayerBtn: AppCompatButton? = null
    private var stbDefaultPlayerBtn: AppCompatButton? = null
    private var stbCustomPlayerBtn: AppCompatButton? = null
    private var atbSubsContent: ViewGroup? = null
    private var atbSubsVerticalGrid: StbVerticalGridFragment? = null
    private var atbTimeFormatContent: ViewGroup? = null
    private var atbAudioContent: ViewGroup? = null
    private var atbAudioTracksVerticalGrid: StbVerticalGridFragment? = null
    private var atbAppLangContent: ViewGroup? = null
    private var atbAppLangVerticalGrid: StbVerticalGridFragment? = null
    private var stbNetworkLayout: NetworkDiagnosticLayout? = null
    private var stbPlayerContent: ViewGroup? = null
    private var checkDefaultPlayerIcon: Drawable? = null
    /**
     * Holds the device info panel; every show and hide method touches it, so it must be
     * initialized before any of them runs.
     */
    private lateinit var stbScrollView: ScrollView

    /**
     * Exactly one option button ends up with the check icon as its right compound drawable, and
     * the other has all its drawables cleared. Calling this again after the flag flips therefore
     * moves the mark instead of adding a second one.
     */
    private fun setupPlayersBtn() {
        if (viewModel.isDefaultPlayer) {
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
        stbPlayerContent?.visibility = View.VISIBLE
    }

    private fun showAudioTracksLayout() {
        hideAllRightContent()
        atbAudioContent?.visibility = View.VISIBLE
        // The grid position is the index of the default in the list, e.g. list [en, fr, de] with
        // default fr gives 1. If the default is absent, indexOf yields -1, and that value is
        // passed on as is.
        val listIndex = viewModel.audioList.indexOf(viewModel.defaultAudioLang)
        atbAudioTracksVerticalGrid?.verticalGridView?.scrollToPosition(listIndex)
    }

    private fun showAppLangsLayout() {
        hideAllRightContent()
        atbAppLangContent?.visibility = View.VISIBLE
        val listIndex = viewModel.appLangsList.indexOf(viewModel.defaultAppLang)
        atbAppLangVerticalGrid?.verticalGridView?.scrollToPosition(listIndex)
    }

    private fun showSubsLayout() {
        hideAllRightContent()
        atbSubsContent?.visibility = View.VISIBLE
        val listIndex = viewModel.subsList.indexOf(viewModel.defaultSubsTrack)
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
