/*
 * Looks up and keeps references to the set-top-box settings screen's account information text
 * views and profile buttons, reading each from the fragment's inflated view by resource id. Both
 * init methods need the fragment's view to exist, because every lookup goes through view!!, which
 * throws NullPointerException when Fragment.getView() returns null, as it does before the view is
 * created or after it is destroyed. The profile lookup also gathers the five profile buttons and
 * their five edit buttons into two parallel lists, when those lists have been created.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.settings_ui.R

// Holds the view references for the account information and profile sections
// and the methods that look those views up.
class StbSettingsFragment : StbBaseMvvmFragment<StbSettingsViewModel>() {
    /**
     * Each lateinit field throws UninitializedPropertyAccessException if read before
     * initAccountInformationLayout assigns it; the fields come in header and content pairs for
     * expiration time, id, package and devices.
     */
    private lateinit var stbSettingsAccountInformationHeaderContentView: TextView
    private lateinit var stbSettingsAccountInformationExpirationTimeHeaderContentView: TextView
    private lateinit var stbSettingsAccountInformationExpirationTimeContentView: TextView
    private lateinit var stbSettingsAccountInformationIdHeaderContentView: TextView
    private lateinit var stbSettingsAccountInformationIdContentView: TextView
    private lateinit var stbSettingsAccountInformationPackageHeaderContentView: TextView
    private lateinit var stbSettingsAccountInformationPackageContentView: TextView
    private lateinit var stbSettingsAccountInformationDevicesHeaderContentView: TextView
    private lateinit var stbSettingsAccountInformationDevicesContentView: TextView

    /**
     * These are assigned only by initProfilesLayout, so reading any of them before that call
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var stbSettingsProfileHeaderContentView: TextView
    /**
     * Each profile button is paired with the edit button declared right after it, giving five
     * pairs from first to fifth.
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
     * Unlike the ten buttons above, the create button is never added to either list.
     */
    private lateinit var stbSettingsCreateProfileButtonContentView: AppCompatButton

    /**
     * Starts as null, and both the list and its elements are nullable; while it is null, the
     * safe-call adds in initProfilesLayout do nothing, so a list must be assigned before that call
     * for any buttons to be gathered.
     */
    private var mProfileButtonList: MutableList<AppCompatButton?>? = null
    /**
     * Parallel to mProfileButtonList: the edit button at index i belongs to the profile button at
     * the same index.
     */
    private var mEditProfileButtonList: MutableList<ImageButton?>? = null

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
}
