/*
 * Shows the mobile settings screen that lists user profiles. Profiles come from
 * MobileSettingsViewModel's live data into a ManageProfileAdapter, and the adapter calls back into
 * the fragment for activate, edit and delete actions. The router moves between screens: create
 * profile, edit profile with the profile in a bundle, and back to settings. The fragment also
 * handles the hardware back key and asks for confirmation in a themed AlertDialog before a delete
 * reaches the view model.
 */
package com.tordanor.android.settings_ui.presentation.mobile.profiles

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_ui.R
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsViewModel
import com.tordanor.android.settings_ui.presentation.mobile.VerticalSpaceItemDecoration
import com.tordanor.android.settings_ui.presentation.mobile.di.MobileSettingsFragmentSubComponent
import com.tordanor.android.settings_ui.presenter.di.SettingsSubComponent

/**
 * Acts as the adapter's ButtonBlockClickListener, so edit and delete taps on any row come back to
 * this fragment.
 */
class MobileSettingsProfilesFragment : MobileBaseMvvmFragment<MobileSettingsViewModel>(), ManageProfileAdapter.ButtonBlockClickListener {

    private lateinit var mobileSettingsProfileList: RecyclerView
    private lateinit var backButton: AppCompatTextView
    private lateinit var addNewProfile: AppCompatTextView
    /**
     * Painter taken from viewFabric in onViewCreated and used to tint the back chevron.
     */
    private lateinit var painter: ViewsFabric.BaseMobViewPainter

    private lateinit var mProfileListAdapter: ManageProfileAdapter

    override fun provideViewModel(): MobileSettingsViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileSettingsViewModel::class.java)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.SETTINGS_PROFILE
    }

    override fun provideOutSideEventManager() {
    }

    override fun provideLayoutId(): Int {
        return R.layout.mobile_settings_profiles_fragment
    }

    /**
     * Resolves the mobile settings subcomponent through the application and injects this fragment.
     * It needs an attached activity, because a null application fails the cast to AppTordanor.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents.settingsComponent as SettingsSubComponent)
                .provideMobileComponent() as MobileSettingsFragmentSubComponent).inject(this)
    }

    /**
     * The order matters: the painter and the lateinit views and adapter must be set before
     * initButtons and observerLiveData read them, or a UninitializedPropertyAccessException is
     * thrown.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        painter = viewFabric.mobBaseViewPainter
        setupBackBtnHandler()
        bindViews()
        initButtons()
        observerLiveData()
    }

    /**
     * The root view must be a HandlerKeyByConstraintLayout. Its global key listener and the focus
     * request route back key events here.
     */
    private fun setupBackBtnHandler() {
        (view as HandlerKeyByConstraintLayout).setGlobalDispatchKeyListener(object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
            override fun onDispatchKey(event: KeyEvent): Boolean {
                // Both the down and up events of BACK are consumed. Navigation fires only on
                // ACTION_UP, so one press moves back once.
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
        backButton = view!!.findViewById<AppCompatTextView>(R.id.mobile_settings_profiles_fragment_back_button)
        mobileSettingsProfileList = view!!.findViewById(R.id.mobile_settings_profile_list)
        addNewProfile = view!!.findViewById<AppCompatTextView>(R.id.mobile_settings_create_profile_button)

        // A click on the adapter's activate control activates whichever profile the adapter
        // reports as default, not the row that was tapped.
        mProfileListAdapter = ManageProfileAdapter(View.OnClickListener {
            viewModel.activateProfile(mProfileListAdapter.getDefaultProfile())
        }, this)

        // The adapter takes the default profile id from the view model before it gets any items,
        // so rows can be marked as soon as the list arrives.
        mProfileListAdapter.setDefaultProfileId(viewModel.getDefaultProfileId())

        // The spacing dimension is truncated to whole pixels by toInt(), so for example 12.75
        // becomes 12.
        mobileSettingsProfileList.addItemDecoration(VerticalSpaceItemDecoration(resources.getDimension(R.dimen.mobile_setting_view_margin).toInt()))
        mobileSettingsProfileList.setAdapter(mProfileListAdapter)
    }

    private fun initButtons() {
        // The chevron is tinted by the painter before it is placed as the left compound drawable.
        // If the drawable resolves to null, the back button keeps no icon.
        context!!.getDrawable(R.drawable.ic_chevron_left_white_24dp)?.let {
            painter.paintDrawable(it)
            backButton.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
        }

        addNewProfile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Navigation is switched on before the move to the create profile screen.
                router?.enableNavigation(true)
                router?.moveTo(NavigationItems.SETTINGS_CREATE_PROFILE, true)
            }
        })
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                onBackButtonClick()
            }
        })
    }

    fun onBackButtonClick() {
        router?.moveTo(NavigationItems.SETTINGS, true)
    }

    private fun observerLiveData() {
        // The observer is bound to viewLifecycleOwner, so updates stop when the fragment's view is
        // destroyed. Each emission replaces the adapter's items completely.
        viewModel.linkWithSettingsProfileLiveData().observe(viewLifecycleOwner, Observer {
            mProfileListAdapter.setItems(it)
            // New profiles can be created only while fewer than five exist
            if (it.size < 5) {
                addNewProfile.visibility = View.VISIBLE
            } else {
                addNewProfile.visibility = View.GONE
            }
        })
    }

    override fun onEditProfileClick(profile: Profile) {
        val bundle = Bundle()
        // The chosen profile is passed as a Parcelable under the key "profile" for the edit
        // screen.
        bundle.putParcelable("profile", profile)
        router?.moveTo(NavigationItems.SETTINGS_EDIT_PROFILE, true, bundle)
    }

    override fun onDeleteProfileClick(profile: Profile) {
        // The message is built from profile.name. The positive button deletes by profile.id and
        // then dismisses. The negative button only dismisses, so nothing is changed.
        var dialog: AlertDialog = AlertDialog.Builder(context!!)
                .setTitle(R.string.delete_profile_dialog_title)
                .setMessage(context!!.getString(R.string.delete_profile_dialog_message, profile.name))
                .setPositiveButton(R.string.delete_profile_dialog_positive_button, { dialog, which ->
                    viewModel.deleteProfile(profile.id)
                    dialog.dismiss()
                })
                .setNegativeButton(R.string.delete_profile_dialog_negative_button, { dialog, which ->
                    dialog.dismiss()
                })
                .create()
        dialog.setOnShowListener {
            val titleTextView = dialog?.findViewById<TextView>(android.R.id.message)
            titleTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.tordanor.android.base_ui.R.dimen.body_16px_16sp))
            titleTextView?.setTextColor(context?.getColorFromAttr(R.attr.custom_theme_header_text_color)!!)
            val dialogTitle = dialog?.findViewById<TextView>(com.tordanor.android.base_ui.R.id.alertTitle)
            dialogTitle?.setTextColor(context?.getColorFromAttr(R.attr.custom_theme_body_text_color)!!)
            dialogTitle?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.tordanor.android.base_ui.R.dimen.sub_header_18px_18sp))
            val buttonPos = dialog?.getButton(DialogInterface.BUTTON_POSITIVE)
            buttonPos?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.tordanor.android.base_ui.R.dimen.body_16px_16sp))
            buttonPos?.setTextColor(context?.getColorFromAttr(R.attr.custom_theme_error_text_color)!!)
            val buttonNeg = dialog?.getButton(DialogInterface.BUTTON_NEGATIVE)
            buttonNeg?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.tordanor.android.base_ui.R.dimen.body_16px_16sp))
            buttonNeg?.setTextColor(context?.getColorFromAttr(R.attr.custom_theme_header_text_color)!!)
        }
        // Runs when the dialog is shown, once its message, title and button views exist and can be
        // found. It sets sizes from dimensions and colors resolved from theme attributes of the
        // dialog's own context. The positive button uses the error text color.
        dialog.setOnShowListener {
            val titleTextView = dialog?.findViewById<TextView>(android.R.id.message)
            titleTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.tordanor.android.base_ui.R.dimen.body_16px_16sp))
            titleTextView?.setTextColor(dialog.context.getColorFromAttr(R.attr.custom_theme_body_text_color))
            val dialogTitle = dialog?.findViewById<TextView>(com.tordanor.android.base_ui.R.id.alertTitle)
            dialogTitle?.setTextColor(dialog.context.getColorFromAttr(R.attr.custom_theme_header_text_color))
            dialogTitle?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.tordanor.android.base_ui.R.dimen.sub_header_18px_18sp))
            val buttonPos = dialog?.getButton(DialogInterface.BUTTON_POSITIVE)
            buttonPos?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.tordanor.android.base_ui.R.dimen.body_16px_16sp))
            buttonPos?.setTextColor(dialog.context.getColorFromAttr(R.attr.custom_theme_error_text_color))
            val buttonNeg = dialog?.getButton(DialogInterface.BUTTON_NEGATIVE)
            buttonNeg?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.tordanor.android.base_ui.R.dimen.body_16px_16sp))
            buttonNeg?.setTextColor(dialog.context.getColorFromAttr(R.attr.custom_theme_header_text_color))
        }
        dialog.show()
        // The window background is set from the theme's background color attribute after show()
        // has run.
        dialog.window?.setBackgroundDrawable(ColorDrawable(dialog.context.getColorFromAttr(R.attr.custom_theme_background_color)))
    }

}
