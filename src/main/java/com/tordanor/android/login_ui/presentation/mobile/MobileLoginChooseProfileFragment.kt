/*
 * Shows up to five profile slots in two rows so the user can pick a profile or go to profile
 * creation. onViewCreated asks the view model for its data, binds the widgets into two parallel
 * per-slot lists, then observes two LiveData streams. The profile stream either activates a lone
 * profile directly or fills the slots and picks which add button is shown. The login-state stream
 * moves to the first navigation item once a profile is selected. The back key goes to the view
 * model, and the login subcomponent used for injection is released in onDestroy.
 */
package com.tordanor.android.login_ui.presentation.mobile

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.isDarkTheme
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.base_ui.hideKeyboard
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.utils.getColorIdFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.login_ui.R
import com.tordanor.android.login_ui.presentation.mobile.di.MobileLoginFragmentSubcomponent
import com.tordanor.android.login_ui.presenter.di.LoginSubcomponent

class MobileLoginChooseProfileFragment : MobileBaseMvvmFragment<MobileLoginViewModel>() {
    private var keyHandlerKeyFrameLayout: HandlerKeyFrameLayout? = null
    /**
     * Parallel to mProfileNameList: index i in both lists is the same slot, in the order
     * initSetupViews adds them. Both lists must be created before initSetupViews runs.
     */
    private lateinit var mProfileButtonList: MutableList<AppCompatButton?>
    private lateinit var mProfileNameList: MutableList<AppCompatTextView?>
    private var baseViewPainter: ViewsFabric.BaseStbViewPainter? = null
    private var progressBar: ProgressBar? = null
    private var appLogo: AppCompatImageView? = null
    private var selectProfileTitle: AppCompatTextView? = null

    private var addProfileFirstRow: AppCompatImageButton? = null
    private var addProfileSecondRow: AppCompatImageButton? = null

    private var firstProfileBtn: AppCompatButton? = null
    private var secondProfileBtn: AppCompatButton? = null
    private var thirdProfileBtn: AppCompatButton? = null
    private var fourthProfileBtn: AppCompatButton? = null
    private var fifthProfileBtn: AppCompatButton? = null

    private var firstProfileNameView: AppCompatTextView? = null
    private var secondProfileNameView: AppCompatTextView? = null
    private var thirdProfileNameView: AppCompatTextView? = null
    private var fourthProfileNameView: AppCompatTextView? = null
    private var fifthProfileNameView: AppCompatTextView? = null


    private var firstRowView: ConstraintLayout? = null
    private var secondRowView: ConstraintLayout? = null


    /**
     * Consumes every BACK event, both down and up, so the default back handling never runs. It
     * calls pressBackBtn only on ACTION_UP, so one press triggers it once. All other keys return
     * false and pass on.
     */
    var globalHandlerKeyFrameLayout: HandlerKeyFrameLayout.OnDispatchKeyListener = object : HandlerKeyFrameLayout.OnDispatchKeyListener {

        override fun onDispatchKey(event: KeyEvent): Boolean {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) {
                    viewModel.pressBackBtn()
                }
                return true
            }
            return false
        }
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.LOGIN

    override fun provideViewModel(): MobileLoginViewModel = ViewModelProvider(this, viewModelFactory)[MobileLoginViewModel::class.java]

    override fun provideLayoutId(): Int = R.layout.mob_login_choose_profile_fragment

    /**
     * Fills the injected fields (view model factory and others) from the mobile subcomponent of
     * the login component. onDestroy releases that same login component.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents
                .loginComponent as LoginSubcomponent)
                .provideMobileComponent() as MobileLoginFragmentSubcomponent)
                .inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.initMainData()
        keyHandlerKeyFrameLayout = view.findViewById(R.id.mob_login_handler)

        // Fresh lists on each view creation, so a recreated view never appends its widgets after
        // those of an older view.
        mProfileButtonList = ArrayList()
        mProfileNameList = ArrayList()
        baseViewPainter = viewFabric.stbBaseViewPainter

        initSetupViews()
        initButtonsListener()

        // The theme only picks the fallback logo resource. With a dark theme,
        // applicationLogoIDForDarkTheme goes to refreshLogo together with the package logo URL.
        val themeId = themeObservable?.themeDataForObserve?.value
        val resId = if (themeId.isDarkTheme()) viewModel.getApplicationLogoIDForDarkTheme()
        else viewModel.getApplicationLogoID()

        appLogo = view.findViewById(R.id.mob_login_application_logo)

        selectProfileTitle = view.findViewById(R.id.mobile_choose_layout_select_profile_title)

        progressBar = view.findViewById(R.id.mob_login_choose_profile_progress_bar)
        // Kept hidden until a profile slot is tapped.
        progressBar?.visibility = View.GONE

        AppPainter.refreshLogo(viewModel.getAppPackageLogoUrl(), appLogo, resId)

        // The frame layout gets focus so that key events reach the dispatch listener just set.
        keyHandlerKeyFrameLayout?.setGlobalFragmentDispatchKeyListener(globalHandlerKeyFrameLayout)
        keyHandlerKeyFrameLayout?.requestFocus()

        // Observers are attached last because their callbacks use the slot lists and views bound
        // above.
        observeProfileLiveData()

        observeLoginStateLiveData()
    }

    private fun observeLoginStateLiveData() {
        viewModel.getLoginState()?.observe(viewLifecycleOwner, {
            // Only PROFILE_SELECTED leads to navigation. Nothing happens if featureChecker or its
            // first navigation item is null.
            if (it.loginDomainState == LoginModel.LoginDomainState.PROFILE_SELECTED) {
                featureChecker?.let { featureChecker ->
                    featureChecker.getFirstNavigationItem()?.let { navigationItem -> router?.moveTo(navigationItem, false) }
                }
            }
        })
    }

    /**
     * Runs from onViewCreated after super, so view is already set. The add order fixes each slot's
     * index, which setProfileButton and getColorByIndex rely on.
     */
    private fun initSetupViews() {
        firstProfileBtn = view?.findViewById(R.id.mobile_login_first_profile_btn)
        secondProfileBtn = view?.findViewById(R.id.mobile_login_second_profile_btn)
        thirdProfileBtn = view?.findViewById(R.id.mobile_login_third_profile_btn)
        fourthProfileBtn = view?.findViewById(R.id.mobile_login_fourth_profile_btn)
        fifthProfileBtn = view?.findViewById(R.id.mobile_login_fifth_profile_btn)

        firstProfileNameView = view?.findViewById(R.id.first_profile_name_view)
        secondProfileNameView = view?.findViewById(R.id.second_profile_name_view)
        thirdProfileNameView = view?.findViewById(R.id.third_profile_name_view)
        fourthProfileNameView = view?.findViewById(R.id.fourth_profile_name_view)
        fifthProfileNameView = view?.findViewById(R.id.fifth_profile_name_view)

        addProfileFirstRow = view?.findViewById(R.id.mobile_login_first_row_add_profile)
        addProfileSecondRow = view?.findViewById(R.id.mobile_login_second_row_add_profile)


        // Add buttons get the bordered background without the per-slot tint.
        setupImageButtonBgr(addProfileFirstRow)
        setupImageButtonBgr(addProfileSecondRow)

        mProfileButtonList.add(firstProfileBtn)
        mProfileButtonList.add(secondProfileBtn)
        mProfileButtonList.add(thirdProfileBtn)
        mProfileButtonList.add(fourthProfileBtn)
        mProfileButtonList.add(fifthProfileBtn)

        mProfileNameList.add(firstProfileNameView)
        mProfileNameList.add(secondProfileNameView)
        mProfileNameList.add(thirdProfileNameView)
        mProfileNameList.add(fourthProfileNameView)
        mProfileNameList.add(fifthProfileNameView)

        firstRowView = view?.findViewById(R.id.first_row_profile)
        secondRowView = view?.findViewById(R.id.second_row_profile)


    }

    /**
     * Both add buttons lead to the same profile-creation screen with an empty bundle, whichever
     * row is visible.
     */
    fun initButtonsListener() {

        addProfileFirstRow?.setOnClickListener {
            val loginBundle = Bundle()
            router?.moveTo(NavigationItems.LOGIN_CREATE_PROFILE, false, loginBundle)
        }

        addProfileSecondRow?.setOnClickListener {
            val loginBundle = Bundle()
            router?.moveTo(NavigationItems.LOGIN_CREATE_PROFILE, false, loginBundle)
        }
    }

    /**
     * Needs the view to exist, since view!! throws otherwise.
     */
    private fun loginAction() {
        hideKeyboard(view!!)
    }

    /**
     * Releases the login subcomponent obtained in injectComponents, so the next injection builds
     * it anew.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity?.application as AppTordanor).subComponents.releaseLoginComponent()
    }

    private fun observeProfileLiveData() {
        viewModel.getProfilesLiveData().observe(viewLifecycleOwner, { profileList ->
            profileList?.let {
                // a single profile is activated without asking the user
                if (it.size == 1) {
                    viewModel.activateProfile(profileList[0])
                    viewModel.clearLoginProfilesLiveData()
                } else {
                    SPlog.d("profile size", it.size.toString())
                    // Size 1 never gets here because it is handled above. Sizes 0 and 2 fit in the
                    // first row, so its add button shows. Sizes 3 and 4 reach the second row, so
                    // that row's add button shows instead. Size 5 fills every slot, so no add
                    // button shows. Sizes above five match no branch and leave visibility as it
                    // was.
                    when (it.size) {
                        0, 2 -> {
                            addProfileFirstRow?.visibility = View.VISIBLE
                            addProfileSecondRow?.visibility = View.GONE

                        }
                        1 -> {
                            addProfileFirstRow?.visibility = View.VISIBLE
                            addProfileSecondRow?.visibility = View.GONE
                        }
                        3 -> {
                            addProfileFirstRow?.visibility = View.GONE
                            addProfileSecondRow?.visibility = View.VISIBLE

                        }
                        4 -> {
                            addProfileFirstRow?.visibility = View.GONE
                            addProfileSecondRow?.visibility = View.VISIBLE
                        }
                        5 -> {
                            addProfileFirstRow?.visibility = View.GONE
                            addProfileSecondRow?.visibility = View.GONE
                        }
                    }

                    // With an empty list the loop does nothing, and hideUnUsedButtons hides all
                    // five slots.
                    setProfileButton(profileList)
                }
            }
        })
    }

    private fun setProfileButton(profileList: List<Profile>) {

        // Each profile takes the slot with its own index. The button shows the first character of
        // the name (for example "Anna" gives "A"), and the label below shows the full name.
        profileList.forEachIndexed { index, profile ->
            mProfileButtonList[index]?.text = profile.name[0].toString()

            mProfileNameList[index]?.text = profile.name

            setupColoredButtonBgr(mProfileButtonList[index], profile.name, index)
            mProfileButtonList[index]?.visibility = View.VISIBLE
            mProfileNameList[index]?.visibility = View.VISIBLE
            // A tap hides both rows and the title and shows the progress bar before activating the
            // profile. Navigation happens later, through the login-state observer.
            mProfileButtonList[index]?.setOnClickListener {
                firstRowView?.visibility = View.GONE
                secondRowView?.visibility = View.GONE
                selectProfileTitle?.visibility = View.GONE
                progressBar?.visibility = View.VISIBLE
                viewModel.activateProfile(profile)
                viewModel.clearLoginProfilesLiveData()
            }
        }
        hideUnUsedButtons(profileList.size)
    }

    /**
     * Hides every slot from profileCount to the end. For example, 3 profiles hide indices 3 and 4,
     * and 0 profiles hide all five.
     */
    private fun hideUnUsedButtons(profileCount: Int) {
        for (i in profileCount until mProfileButtonList.size) {
            mProfileButtonList[i]?.visibility = View.GONE
            mProfileNameList[i]?.visibility = View.GONE
        }

    }

    /**
     * The bordered background is tinted by multiplying it with the slot's theme color. A null or
     * empty name leaves it untinted.
     */
    private fun setupColoredButtonBgr(button: AppCompatButton?, profileName: String? = null, index: Int) {
        val drawableOutBtn = context?.getDrawable(R.drawable.transparent_bg_bordered_button)

        if (!profileName.isNullOrEmpty()) {
            val color = ContextCompat.getColor(context!!, getColorByIndex(index))

            drawableOutBtn?.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        }
        button?.background = drawableOutBtn
    }

    /**
     * Maps slot index 0..4 to a color resource id read from the theme attribute for that slot.
     * ContextCompat.getColor then resolves that id into the actual color. Throws
     * NullPointerException when the context is null. Any other index falls back to
     * R.color.white_mob.
     */
    private fun getColorByIndex(index: Int): Int {
        when (index) {
            0 -> return context?.getColorIdFromAttr(R.attr.custom_theme_first_profile_bg_color)
                    ?: throw NullPointerException()
            1 -> return context?.getColorIdFromAttr(R.attr.custom_theme_second_profile_bg_color)
                    ?: throw NullPointerException()
            2 -> return context?.getColorIdFromAttr(R.attr.custom_theme_third_profile_bg_color)
                    ?: throw NullPointerException()
            3 -> return context?.getColorIdFromAttr(R.attr.custom_theme_fourth_profile_bg_color)
                    ?: throw NullPointerException()
            4 -> return context?.getColorIdFromAttr(R.attr.custom_theme_fifth_profile_bg_color)
                    ?: throw NullPointerException()
            else -> return R.color.white_mob
        }
    }

    private fun setupImageButtonBgr(button: AppCompatImageButton?) {
        val drawableOutBtn = context?.getDrawable(R.drawable.transparent_bg_bordered_button)

        button?.background = drawableOutBtn
    }

    /**
     * No outside-event handling for this screen.
     */
    override fun provideOutSideEventManager() {}

}
