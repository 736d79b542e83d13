/*
 * Lets a user type a new profile name in the mobile login flow, then either creates the profile
 * through the login view model or returns to profile selection. onViewCreated binds the views and
 * wires the back and submit buttons. It also routes the hardware back key to the back button, so
 * every exit clears the field and moves to LOGIN_CHOOSE_PROFILE. A name is accepted only if it
 * passes isNameValid; otherwise an error text is shown.
 */
package com.tordanor.android.login_ui.presentation.mobile

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.login_ui.R
import com.tordanor.android.login_ui.presentation.mobile.di.MobileLoginFragmentSubcomponent
import com.tordanor.android.login_ui.presenter.di.LoginSubcomponent
import java.util.regex.Pattern

class MobileLoginCreateProfileFragment : MobileBaseMvvmFragment<MobileLoginViewModel>() {

    private var backButton: AppCompatTextView? = null
    private var submitButton: AppCompatButton? = null
    private var userNameEditTextView: AppCompatEditText? = null
    private var errorMessage: AppCompatTextView? = null

    private lateinit var painter: ViewsFabric.BaseMobViewPainter

    /**
     * Scoped to this fragment and built by the injected factory, so injection must have run before
     * this is called.
     */
    override fun provideViewModel(): MobileLoginViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileLoginViewModel::class.java)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.LOGIN_CREATE_PROFILE
    }

    override fun provideLayoutId(): Int = R.layout.mobile_login_create_profile_layout

    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents.loginComponent as LoginSubcomponent)
                .provideMobileComponent() as MobileLoginFragmentSubcomponent).inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.initMainData()
        // painter is lateinit and initButtons uses it, so it has to be assigned before initButtons
        // runs.
        painter = viewFabric.mobBaseViewPainter

        bindViews()
        initButtons()
        // Focusing the root view lets its key listener receive the back key.
        view.isFocusableInTouchMode = true
        view.requestFocus()
        view.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) {
                    backButton?.callOnClick()
                }
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
    }

    private fun bindViews() {
        // view!! requires the fragment's view to exist, which holds here because bindViews is only
        // called from onViewCreated.
        backButton = view!!.findViewById(R.id.mobile_settings_profiles_fragment_back_button) as AppCompatTextView?
        errorMessage = view!!.findViewById(R.id.mobile_create_profile_name_error_content_view) as AppCompatTextView?
        userNameEditTextView = view!!.findViewById(R.id.mobile_create_profile_edit_name_view) as AppCompatEditText?
        submitButton = view!!.findViewById(R.id.mobile_create_profile_submit_button) as AppCompatButton?
        userNameEditTextView?.text?.clear()
    }

    private fun initButtons() {
        val backDrawable = context!!.getDrawable(R.drawable.ic_chevron_left_white_24dp)
        backDrawable?.let {
            painter.paintDrawable(it)
            backButton?.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
        }
        backButton?.setOnClickListener {
            userNameEditTextView?.text?.clear()
            val data = Bundle()
            router?.moveTo(NavigationItems.LOGIN_CHOOSE_PROFILE, false, data)
        }

        // On a valid name the profile is created and the back click navigates away; otherwise the
        // error text is made visible.
        submitButton?.setOnClickListener {
            val name = userNameEditTextView?.text.toString()
            val isNameValid = isNameValid(name)
            if (isNameValid) {
                viewModel.createProfile(name)
                backButton?.callOnClick()
            } else {
                errorMessage?.visibility = View.VISIBLE
            }
        }
    }

    private fun isNameValid(name: String): Boolean {
        // Accepts 3 to 16 ASCII letters or digits: "John42" passes, while "ab" and "John Doe"
        // fail.
        val pattern = Pattern.compile("^[a-zA-Z0-9]{3,16}$")
        return name.isNotEmpty() && pattern.matcher(name).matches()
    }

    override fun provideOutSideEventManager() {}
}
