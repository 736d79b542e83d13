/*
 * Lets the user rename an existing profile. The profile comes in the fragment arguments under
 * "profile". On resume its name fills the edit field and the one-letter badge. Submit checks the
 * new name before asking the shared settings view model to apply it. onViewCreated runs setup in a
 * fixed order: it attaches the back-key handler, looks up the views, wires the buttons and then
 * tints the field, so initButtons and setupViews depend on bindViews having run first. Both the
 * hardware back key and the on-screen back button clear the field and return to the profile list.
 */
package com.tordanor.android.settings_ui.presentation.mobile.profiles

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider

import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_ui.R
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsViewModel
import com.tordanor.android.settings_ui.presentation.mobile.di.MobileSettingsFragmentSubComponent
import com.tordanor.android.settings_ui.presenter.di.SettingsSubComponent

import java.util.regex.Pattern

class MobileSettingsEditProfileFragment : MobileBaseMvvmFragment<MobileSettingsViewModel>() {
    override fun provideViewModel(): MobileSettingsViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileSettingsViewModel::class.java)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.SETTINGS_EDIT_PROFILE
    }

    override fun provideLayoutId(): Int {
        return R.layout.mobile_settings_edit_profile_layout
    }

    /**
     * The casts follow the application's component chain down to the mobile settings subcomponent,
     * so any other application or component type fails here with a ClassCastException.
     */
    override fun injectComponents() {
        ((((activity?.application as AppTordanor).subComponents.settingsComponent) as SettingsSubComponent)
                .provideMobileComponent() as MobileSettingsFragmentSubComponent)
                .inject(this)
    }

    private var painter: ViewsFabric.BaseMobViewPainter? = null

    private var backButton: AppCompatTextView? = null
    private var errorMessage: AppCompatTextView? = null
    private var profileLatterView: AppCompatTextView? = null
    private var userNameEditTextView: AppCompatEditText? = null
    private var submitButton: AppCompatButton? = null

    /**
     * Holds the profile being edited. It stays null when the arguments lack "profile"; a valid
     * submit then changes nothing and only navigates back.
     */
    private var oldProfile: Profile? = null

    override fun provideOutSideEventManager() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            if (it.containsKey("profile")) {
                val parsedProfile: Profile? = it.getParcelable("profile")
                oldProfile = parsedProfile
            }
        }

        painter = viewFabric.mobBaseViewPainter

        setupBackBtnHandler()
        bindViews()
        initButtons()
        setupViews()
    }

    private fun setupViews() {
        // mutate() gives this field its own drawable state, so the tint does not spread to other
        // views that share the background. A missing context throws rather than skipping the tint.
        userNameEditTextView?.background
                ?.mutate()
                ?.setColorFilter(
                        context?.getColorFromAttr(R.attr.custom_theme_small_element_bg_color)
                                ?: throw NullPointerException(),
                        PorterDuff.Mode.SRC_ATOP
                )
    }

    private fun setupBackBtnHandler() {
        val onDispatchKeyListener = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
            override fun onDispatchKey(event: KeyEvent): Boolean {
                // Both the down and the up back events are consumed, but navigation runs only on
                // the up event, so one press moves back once. Other keys return false and pass
                // through.
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        onBackButtonClick()
                    }
                    return true
                }

                return false
            }
        }

        (view as HandlerKeyByConstraintLayout).setGlobalDispatchKeyListener(onDispatchKeyListener)
        (view as HandlerKeyByConstraintLayout).requestFocus()
    }

    private fun bindViews() {
        backButton = requireView().findViewById(R.id.mobile_settings_edit_profile_fragment_back_button)
        errorMessage = requireView().findViewById(R.id.mobile_create_profile_name_error_content_view)
        profileLatterView = requireView().findViewById(R.id.mobile_settings_edit_profile_profile_latter_view)
        userNameEditTextView = requireView().findViewById(R.id.mobile_create_profile_edit_name_view)
        submitButton = requireView().findViewById(R.id.mobile_create_profile_submit_button)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the field is refilled from the original profile name. An
        // empty or null name leaves both views untouched.
        oldProfile?.name?.let {
            if (it.isNotEmpty()) {
                profileLatterView?.text = it[0].toString()
                userNameEditTextView?.setText(it, TextView.BufferType.EDITABLE)
            }
        }
    }

    private fun initButtons() {
        val exitTab = requireContext().getDrawable(R.drawable.ic_chevron_left_white_24dp)
        if (exitTab != null) {
            backButton?.setCompoundDrawablesWithIntrinsicBounds(exitTab, null, null, null)
        }

        backButton?.setOnClickListener { onBackButtonClick() }
        submitButton?.setOnClickListener {
            val userName = userNameEditTextView?.text.toString()

            if (isNameValid(userName)) {
                // copy keeps the id and every other field, so the update receives the old profile
                // together with a version that differs only in its name.
                val oldProfile: Profile? = this@MobileSettingsEditProfileFragment.oldProfile?.copy(name = userName)
                if (oldProfile != null && this@MobileSettingsEditProfileFragment.oldProfile != null) {
                    viewModel.updateProfile(this@MobileSettingsEditProfileFragment.oldProfile ?: throw NullPointerException(), oldProfile)
                    // When the edited profile is the default one, it is activated again with the
                    // new name, so the active profile carries the rename.
                    if (viewModel.getDefaultProfileId() == this@MobileSettingsEditProfileFragment.oldProfile?.id) {
                        viewModel.activateProfile(oldProfile)
                    }
                }
                // Reuses the back button's handler, which also clears the field before navigating.
                backButton?.callOnClick()
            } else {
                errorMessage?.visibility = View.VISIBLE
            }
        }
    }

    fun onBackButtonClick() {
        // The field is cleared before leaving.
        userNameEditTextView?.text?.clear()
        router?.moveTo(NavigationItems.SETTINGS_PROFILE, true)
    }

    private fun isNameValid(name: String): Boolean {
        // Allows 3 to 16 ASCII letters or digits and nothing else. For example, "Kid1" passes,
        // "ab" is too short and "John Doe" fails on the space.
        val pattern = Pattern.compile("^[a-zA-Z0-9]{3,16}$")
        return name.isNotEmpty() && pattern.matcher(name).matches()
    }
}
