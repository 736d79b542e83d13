/*
 * Screen for entering a new profile name. onViewCreated gets the painter, installs a back-key
 * handler on the root layout, finds the views, wires the buttons and tints the name field, in that
 * order, because initButtons and setupViews use the views that bindViews finds. Submitting a valid
 * name asks the MobileSettingsViewModel to create the profile and then leaves through the back
 * button's click handler; an invalid name shows the error text instead. Leaving always clears the
 * field and routes to SETTINGS_PROFILE.
 */
package com.tordanor.android.settings_ui.presentation.mobile.profiles

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.base_core.domain.NavigationItems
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

class MobileSettingsCreateProfileFragment : MobileBaseMvvmFragment<MobileSettingsViewModel>() {

    private var backButton: AppCompatTextView? = null
    private var errorMessage: AppCompatTextView? = null
    private var submitButton: AppCompatButton? = null
    private var userNameEditTextView: AppCompatEditText? = null
    private var painter: ViewsFabric.BaseMobViewPainter? = null


    override fun provideViewModel(): MobileSettingsViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileSettingsViewModel::class.java)
    }

    override fun provideOutSideEventManager() {}

    override fun provideLayoutId(): Int {
        return R.layout.mobile_settings_create_profile_layout
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.SETTINGS_CREATE_PROFILE
    }

    /**
     * Casts the application to AppTordanor and the components to their settings types; if any of
     * these casts does not hold, it throws ClassCastException.
     */
    override fun injectComponents() {
        val settingsComponent = (activity?.application as AppTordanor).getSubComponents().getSettingsComponent() as SettingsSubComponent
        (settingsComponent.provideMobileComponent() as MobileSettingsFragmentSubComponent).inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        painter = viewFabric.getMobBaseViewPainter()

        setupBackBtnHandler()
        bindViews()
        initButtons()
        setupViews()

    }

    private fun setupViews() {
        // mutate() keeps the colour filter on this field's background drawable rather than on a
        // drawable state that other views may share; throws NullPointerException without a
        // context.
        userNameEditTextView?.background?.mutate()?.setColorFilter(context?.getColorFromAttr(R.attr.custom_theme_small_element_bg_color)
                ?: throw NullPointerException(), PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * The root view must be a HandlerKeyByConstraintLayout. The back key is consumed on both down
     * and up but acts only on up, so one press navigates once, while other keys return false and
     * pass on. requestFocus lets the root receive key events.
     */
    private fun setupBackBtnHandler() {
        (view as HandlerKeyByConstraintLayout).setGlobalDispatchKeyListener(object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
            override fun onDispatchKey(event: KeyEvent): Boolean {
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        onBackButtonClick()
                    }
                    return true
                }
                return false
            }
        })
        (view as HandlerKeyByConstraintLayout).requestFocus()
    }

    private fun bindViews() {
        backButton = view!!.findViewById(R.id.mobile_settings_profiles_fragment_back_button)
        errorMessage = view!!.findViewById(R.id.mobile_create_profile_name_error_content_view)
        userNameEditTextView = view!!.findViewById(R.id.mobile_create_profile_edit_name_view)
        submitButton = view!!.findViewById(R.id.mobile_create_profile_submit_button)

        // Starts with an empty field even if the view held text from before.
        userNameEditTextView?.text?.clear()
    }

    private fun initButtons() {

        val backDrawable = context!!.getDrawable(R.drawable.ic_chevron_left_white_24dp)
        if (backDrawable != null) {
            backButton?.setCompoundDrawablesWithIntrinsicBounds(backDrawable, null, null, null)
        }

        backButton?.setOnClickListener { onBackButtonClick() }

        submitButton?.setOnClickListener {
            // The text is read and checked against isNameValid before any profile is created.
            val name = userNameEditTextView?.text.toString()
            if (isNameValid(name)) {
                viewModel.createProfile(name)
                // callOnClick runs onBackButtonClick, which clears the field and routes back to
                // the profile list.
                backButton?.callOnClick()
            } else {
                // The error text is only ever made visible here; no code path hides it again.
                errorMessage?.visibility = View.VISIBLE
            }
        }
    }

    fun onBackButtonClick() {
        userNameEditTextView?.text?.clear()
        router?.moveTo(NavigationItems.SETTINGS_PROFILE, true)
    }

    /**
     * Accepts 3 to 16 ASCII letters or digits: "ab" fails on length, "my tv" fails on the space,
     * and "Kitchen1" passes.
     */
    private fun isNameValid(name: String): Boolean {
        val pattern = Pattern.compile("^[a-zA-Z0-9]{3,16}$")
        return name.isNotEmpty() && pattern.matcher(name).matches()
    }
}
