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
package com.tordanor.android.settings_ui.presentation.stb

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageButton
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.utils.createCircleWithText
import com.tordanor.android.base_ui.utils.getColorIdFromAttr
import com.tordanor.android.base_ui.views_fabric.getBackgroundListFocusedUnfocusedDrawableInput
import com.tordanor.android.settings_ui.R

class StbSettingsFragment : StbBaseMvvmFragment<StbSettingsViewModel>() {

    /**
     * Check-selector drawables loaded in initResources; mCheckDefaultProfileIcon marks the default
     * profile's button.
     */
    private var mCheckIcon: Drawable? = null
    private var mCheckDefaultProfileIcon: Drawable? = null
    private var checkDefaultPlayerIcon: Drawable? = null
    private var checkDefaultTrackIcon: Drawable? = null

    /**
     * Alpha-only circle mask, decoded once and kept across later initResources calls by its null
     * check.
     */
    private var mMaskBitmap: Bitmap? = null

    private var editTextViewsClickListener: View.OnClickListener? = null
    /**
     * Profile and edit buttons kept in the same order as the profile list, so index i serves
     * profile i.
     */
    private var mProfileButtonList: MutableList<AppCompatButton>? = null
    private var mEditProfileButtonList: MutableList<ImageButton>? = null

    private lateinit var stbSettingsFirstProfileButtonContentView: AppCompatButton

    private lateinit var stbProfileNameButton: AppCompatButton
    private lateinit var stbAddSaveProfileButton: AppCompatButton
    private lateinit var stbDeleteProfileButton: AppCompatButton
    private lateinit var stbSettingsCreateProfileButtonContentView: AppCompatButton

    private lateinit var mSaveAddProfileBtnOnClickListener: View.OnClickListener

    private lateinit var stbScrollView: ScrollView

    private lateinit var stbSettingsAppVersionView: TextView
    private lateinit var stbSettingsLogoutButtonContentView: AppCompatButton
    private lateinit var stbSettingsDeviceInformationMacContentView: TextView
    private lateinit var stbSettingsDeviceInformationSerialContentView: TextView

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
        getViewModel().linkWithSettingsLiveData().observe(viewLifecycleOwner, Observer {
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
        getViewModel().linkWithSettingsProfileLiveData().observe(viewLifecycleOwner, Observer { profileList ->
            setupProfileButton(profileList)
            setupDefaultProfileButton(getViewModel().getDefaultProfileId() ?: "")
            setupEditProfileButton(profileList)
        })

        // A new default id only redraws the icons, using the profile list currently held by the
        // view model.
        getViewModel().linkWithDefaultProfileIdLiveData().observe(viewLifecycleOwner, Observer { defaultProfileId ->
            setupDefaultProfileButton(defaultProfileId)
        })

        // MAC address, serial and app version are read once when observing starts and are not
        // updated afterwards.
        stbSettingsDeviceInformationMacContentView.text = getViewModel().getMacAddress()
        stbSettingsDeviceInformationSerialContentView.text = getViewModel().getSerial()

        stbSettingsAppVersionView.text = getViewModel().getAppVersionName()
    }

    private fun setupDefaultProfileButton(defaultProfileId: String) {
        // Reads the view model's current list instead of taking it as a parameter, and does
        // nothing when it is null or empty. Each button gets a circle with the profile name's
        // first letter, so an empty name would fail on first().
        val profileList = getViewModel().linkWithSettingsProfileLiveData().value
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
                getViewModel().activateProfile(profile)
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
        scrollLeftScrollToBegin()
    }
}
