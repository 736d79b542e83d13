/*
 * Shows the global settings screen, where the user picks the app language, the default audio and
 * subtitle languages and the time format, and toggles the device default player. One shared
 * RecyclerView lies over the main rows, and tapping a header swaps one of four adapters into it.
 * Each adapter reads the current choice from the view model through a predicate, and on click
 * writes the new choice back and rebinds only the old and new visible rows. A language pick goes
 * through the router with a flag that is saved across recreation, so the language list opens again
 * afterwards. The back key or back button first hides the list, and only then leaves the screen.
 */
package com.tordanor.android.settings_ui.presentation.mobile

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_ui.R
import com.tordanor.android.settings_ui.presentation.mobile.di.MobileSettingsFragmentSubComponent
import com.tordanor.android.settings_ui.presenter.di.SettingsSubComponent

import java.util.Locale

class MobileSettingsGlobalSettingsFragment : MobileBaseMvvmFragment<MobileSettingsViewModel>() {

    /**
     * Key under which isChangeLanguage is stored in the saved-state bundle.
     */
    private val BUNDLE_KEY_IS_CHANGE_LANGUAGE = "BUNDLE_KEY_IS_CHANGE_LANGUAGE"

    /**
     * Set to true only when a language is picked, written out in onSaveInstanceState and read back
     * in onViewCreated, where it is cleared again after reopening the language list once.
     */
    private var isChangeLanguage = false
    /**
     * These English defaults are replaced by localized strings in onViewCreated before any click
     * handler can show them in the title.
     */
    private var titleGlobalSettings = "Global Settings"
    private var titleAppLangsSettings = "App language"
    private var titleAudioTracksSettings = "Audio"
    private var titleSubsTracksSettings = "Subtitles"
    private var titleTimeFormatSettings = "Time Format"
    /**
     * Assigned in onViewCreated before initButtons uses it, so calling initButtons any earlier
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var painter: ViewsFabric.BaseMobViewPainter

    private var titleTV: TextView? = null

    /**
     * Assigned in bindViews; initButtons reads it, so it must run after bindViews.
     */
    private lateinit var backButton: AppCompatTextView
    private var appLangDefBtnValue: TextView? = null
    private var audioDefBtnValue: TextView? = null
    private var subsDefBtnValue: TextView? = null
    private var timeFormatDefBtnValue: TextView? = null
    private var defaultThemeContainer: ConstraintLayout? = null
    private var defaultPlayerSwitcher: SwitchCompat? = null
    /**
     * The single list used for all four choices; whether it is VISIBLE decides what back does in
     * onBackButtonClick.
     */
    private var appGlobalSettingsRecycler: RecyclerView? = null

    private var appLangRecyclerAdapter: MobileSettingsTracksAdapter? = null
    private var audioRecyclerAdapter: MobileSettingsTracksAdapter? = null
    private var subsRecyclerAdapter: MobileSettingsTracksAdapter? = null
    private var timeFormatRecyclerAdapter: MobileSettingsTracksAdapter? = null

    /**
     * Written on each audio or subtitle click with the y of the newly selected row, or 0F when
     * that row has no bound holder because it is off screen.
     */
    private var selectAudioItemOffset: Float = 0F
    private var selectSubItemOffset: Float = 0F
    private var previousCheckIcon: AppCompatImageView? = null

    /**
     * Passing this fragment as owner means the provider returns the same view model instance for
     * as long as the fragment's ViewModelStore is kept.
     */
    override fun provideViewModel(): MobileSettingsViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileSettingsViewModel::class.java)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.THEMES
    }

    override fun provideLayoutId(): Int {
        return R.layout.mobile_settings_global_settings_fragment
    }

    /**
     * The chain of casts needs the fragment attached to an activity whose application is
     * AppTordanor; otherwise a cast fails and injection throws.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor)
                .subComponents.settingsComponent as SettingsSubComponent)
                .provideMobileComponent() as MobileSettingsFragmentSubComponent).inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before setupViewsState and setupTracks, which read the defaults and lists from the
        // view model.
        viewModel.initMainData()
        painter = viewFabric.getMobBaseViewPainter()
        titleGlobalSettings = getString(R.string.global_settings_header)
        titleAppLangsSettings =
            getString(R.string.mobile_settings_global_settings_app_langs_content)
        titleAudioTracksSettings =
            getString(R.string.mobile_settings_global_settings_audio_tracks_content)
        titleSubsTracksSettings =
            getString(R.string.mobile_settings_global_settings_subs_tracks_content)
        titleTimeFormatSettings =
            getString(R.string.mobile_settings_global_settings_time_format_content)

        // By this point the root view exists, so setupBackBtnHandler can cast it and request
        // focus.
        setupBackBtnHandler()

        // bindViews must come first: setupViewsState needs the switcher, initButtons needs
        // backButton, and setupTracks writes into the header value views.
        bindViews()
        setupViewsState()
        initButtons()
        setupTracks()

        // On first creation there is no bundle and the flag stays false; after a recreation caused
        // by a language pick it comes back as true.
        isChangeLanguage =
            savedInstanceState?.getBoolean(BUNDLE_KEY_IS_CHANGE_LANGUAGE, isChangeLanguage) ?: isChangeLanguage

        // Reopen the language list after the activity was recreated by a language change
        if (isChangeLanguage) {
            // Cleared before the list is reopened, so a later save stores true again only if
            // another language is picked.
            isChangeLanguage = false
            openChooseAppLangList()
        }
    }

    /**
     * The root view must be a HandlerKeyByConstraintLayout or the casts throw; it requests focus
     * so that key events reach its listener.
     */
    private fun setupBackBtnHandler() {
        // Back key is consumed on both actions, handled on release
        val listener = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
            override fun onDispatchKey(event: KeyEvent): Boolean {
                // Returning false for any other key lets normal dispatch go on.
                return when (event.keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        if (event.action == KeyEvent.ACTION_UP) {
                            onBackButtonClick()
                        }
                        true
                    }
                    else -> false
                }
            }
        }

        (view as HandlerKeyByConstraintLayout).setGlobalDispatchKeyListener(listener)
        (view as HandlerKeyByConstraintLayout).requestFocus()
    }

    /**
     * Back works on two levels: with, say, the audio list open it hides the list and restores the
     * main title; with the list hidden it asks the router to go to SETTINGS.
     */
    fun onBackButtonClick() {
        if (appGlobalSettingsRecycler?.visibility == View.VISIBLE) {
            appGlobalSettingsRecycler?.visibility = View.GONE
            titleTV?.text = titleGlobalSettings
        } else {
            router?.moveTo(NavigationItems.SETTINGS, true)
        }
    }

    private fun bindViews() {
        // view!! throws if this runs before the view is created or after it is destroyed.
        backButton =
            view!!.findViewById(R.id.mobile_settings_global_settings_fragment_back_button)
        titleTV = view!!.findViewById(R.id.mobile_settings_global_fragment_title)
        defaultThemeContainer = view?.findViewById(R.id.mobile_settings_system_default_player)
        defaultPlayerSwitcher =
            view?.findViewById(R.id.mobile_settings_global_settings_default_player_switcher)

        audioDefBtnValue =
            view?.findViewById(R.id.mobile_setting_system_audio_tracks_header_value)
        // Each header click sets the title, swaps in its adapter, scrolls to the index of the
        // current default in that list, and then shows the list.
        view?.findViewById<View>(R.id.mobile_setting_system_audio_tracks_header_closed)
            ?.setOnClickListener {
                titleTV?.text = titleAudioTracksSettings
                appGlobalSettingsRecycler?.adapter = audioRecyclerAdapter
                appGlobalSettingsRecycler?.scrollToPosition(
                    viewModel.getAudioTracks().indexOf(viewModel.getDefaultAudio())
                )
                appGlobalSettingsRecycler?.visibility = View.VISIBLE
            }

        subsDefBtnValue = view?.findViewById(R.id.mobile_setting_system_subs_tracks_header_value)
        view?.findViewById<View>(R.id.mobile_setting_system_subs_tracks_header_closed)
            ?.setOnClickListener {
                titleTV?.text = titleSubsTracksSettings
                appGlobalSettingsRecycler?.adapter = subsRecyclerAdapter
                appGlobalSettingsRecycler?.scrollToPosition(
                    viewModel.getSubsTracks().indexOf(
                        viewModel.getDefaultSubs()
                    )
                )
                appGlobalSettingsRecycler?.visibility = View.VISIBLE
            }

        timeFormatDefBtnValue =
            view?.findViewById(R.id.mobile_setting_system_time_format_header_value)
        view?.findViewById<View>(R.id.mobile_setting_system_time_format_header_closed)
            ?.setOnClickListener {
                // Unlike the other headers, this one does not scroll to the current choice.
                titleTV?.text = titleTimeFormatSettings
                appGlobalSettingsRecycler?.adapter = timeFormatRecyclerAdapter
                appGlobalSettingsRecycler?.visibility = View.VISIBLE
            }

        // The same path that onViewCreated uses to restore the list after a language change.
        view?.findViewById<View>(R.id.mobile_settings_app_langs_bg)
            ?.setOnClickListener {
                openChooseAppLangList()
            }

        appGlobalSettingsRecycler = view?.findViewById(R.id.mobile_settings_global_recycler)
        appGlobalSettingsRecycler?.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        appGlobalSettingsRecycler?.let { recycler ->
            val dividerItemDecoration =
                DividerItemDecoration(recycler.context, DividerItemDecoration.VERTICAL)
            // Both !! calls throw if the recycler's context or the divider drawable is missing.
            dividerItemDecoration.setDrawable(
                ContextCompat.getDrawable(
                    recycler.context!!,
                    R.drawable.mobile_settings_recycler_divider
                )!!
            )
            recycler.addItemDecoration(dividerItemDecoration)
        }

        appLangDefBtnValue =
            view?.findViewById(R.id.mobile_setting_system_app_langs_header_value)
    }

    /**
     * Shared by the language header click and by the restore in onViewCreated.
     */
    private fun openChooseAppLangList() {
        titleTV?.text = titleAppLangsSettings
        appGlobalSettingsRecycler?.adapter = appLangRecyclerAdapter
        appGlobalSettingsRecycler?.scrollToPosition(
            viewModel.getAppLangsList().indexOf(viewModel.getDefaultAppLang())
        )
        appGlobalSettingsRecycler?.visibility = View.VISIBLE
    }

    private fun setupTracks() {
        val defaultAudio = viewModel.getDefaultAudio()
        val defaultSubs = viewModel.getDefaultSubs()
        val defaultTimeFormat = viewModel.getTimeFormat()
        // The code of the language currently applied, taken from the app config; it falls back to
        // an empty string when the config or its locale is absent.
        val language = appConfigProvider?.getAppConfig()?.selectedLanguageLocale?.language ?: ""

        val audioList = viewModel.getAudioTracks()
        val subsList = viewModel.getSubsTracks()
        val appLangsList = viewModel.getAppLangsList()
        val timeFormatList = viewModel.getTimeFormatList(requireContext())

        // displayLanguage renders a language code as a name in the device's default locale, so
        // "fr" shows as "French" on an English device.
        audioDefBtnValue?.text = Locale(defaultAudio).displayLanguage
        appLangDefBtnValue?.text = Locale(language).displayLanguage
        subsDefBtnValue?.text =
            if (defaultSubs != "OFF") Locale(defaultSubs).displayLanguage else defaultSubs.uppercase(
                Locale.getDefault()
            )
        // getTimeFormat returns an index into timeFormatList, so an out-of-range index would throw
        // here.
        timeFormatDefBtnValue?.text = timeFormatList[defaultTimeFormat]

        // Arguments are the items, the click listener, a predicate that marks the selected item,
        // and the view fabric used for painting.
        audioRecyclerAdapter = MobileSettingsTracksAdapter(
            audioList,
            object : MobileSettingsTracksAdapter.OnTrackItemClickListener {
                override fun onClick(view: View, languageCode: String) {
                    // The old default is read before it is overwritten so that its row can be
                    // unchecked.
                    val prevAudio = viewModel.getDefaultAudio()
                    viewModel.setDefaultAudio(languageCode)

                    // findViewHolderForLayoutPosition returns null for rows that are not laid out;
                    // those pick up the right check state when bound later, because the predicate
                    // reads the view model.
                    val lastBindedHolder = this@MobileSettingsGlobalSettingsFragment
                        .appGlobalSettingsRecycler?.findViewHolderForLayoutPosition(
                            audioList.indexOf(languageCode)
                        ) as? MobileSettingsTracksAdapter.ViewHolder
                    selectAudioItemOffset = lastBindedHolder?.itemView?.y ?: 0F

                    val prevBindedHolder = this@MobileSettingsGlobalSettingsFragment
                        .appGlobalSettingsRecycler?.findViewHolderForLayoutPosition(
                            audioList.indexOf(prevAudio)
                        ) as? MobileSettingsTracksAdapter.ViewHolder
                    // The old row is unchecked before the new one is checked, so clicking the
                    // current choice again rebinds the same holder and leaves it checked.
                    prevBindedHolder?.bind(prevAudio, false)

                    lastBindedHolder?.bind(languageCode, true)

                    audioDefBtnValue?.text = Locale(languageCode).displayLanguage
                }
            },
            { langTag ->
                viewModel.getDefaultAudio() == langTag
            },
            viewFabric
        )

        // Mirrors the audio adapter, including the "OFF" handling when the header text is updated.
        subsRecyclerAdapter = MobileSettingsTracksAdapter(
            subsList,
            object : MobileSettingsTracksAdapter.OnTrackItemClickListener {
                override fun onClick(view: View, languageCode: String) {
                    val prevSub = viewModel.getDefaultSubs()
                    viewModel.setDefaultSub(languageCode)

                    val lastBindedHolder = this@MobileSettingsGlobalSettingsFragment
                        .appGlobalSettingsRecycler?.findViewHolderForLayoutPosition(
                            subsList.indexOf(languageCode)
                        ) as? MobileSettingsTracksAdapter.ViewHolder
                    selectSubItemOffset = lastBindedHolder?.itemView?.y ?: 0F

                    val currentBindedHolder = this@MobileSettingsGlobalSettingsFragment
                        .appGlobalSettingsRecycler?.findViewHolderForLayoutPosition(
                            subsList.indexOf(prevSub)
                        ) as? MobileSettingsTracksAdapter.ViewHolder
                    currentBindedHolder?.bind(prevSub, false)

                    lastBindedHolder?.bind(languageCode, true)

                    subsDefBtnValue?.text =
                        if (languageCode != "OFF") Locale(languageCode).displayLanguage else
                            languageCode.uppercase(Locale.getDefault())
                }
            },
            { langTag ->
                viewModel.getDefaultSubs() == langTag
            },
            viewFabric
        )

        // Items here are display labels, so the callback's languageCode is a label and the choice
        // is stored as its index; the predicate compares labels without regard to case.
        timeFormatRecyclerAdapter = MobileSettingsTracksAdapter(
            timeFormatList,
            object : MobileSettingsTracksAdapter.OnTrackItemClickListener {
                override fun onClick(view: View, languageCode: String) {
                    // The old label is captured before setTimeFormat changes the stored index.
                    val prevTimeFormat = timeFormatList[viewModel.getTimeFormat()]
                    timeFormatDefBtnValue?.text = languageCode
                    // For a list of two labels, clicking the second one stores 1.
                    viewModel.setTimeFormat(timeFormatList.indexOf(languageCode))

                    val currentBindedHolder = this@MobileSettingsGlobalSettingsFragment
                        .appGlobalSettingsRecycler?.findViewHolderForLayoutPosition(
                            timeFormatList.indexOf(languageCode)
                        ) as? MobileSettingsTracksAdapter.ViewHolder

                    val prevBindedHolder = this@MobileSettingsGlobalSettingsFragment
                        .appGlobalSettingsRecycler?.findViewHolderForLayoutPosition(
                            timeFormatList.indexOf(prevTimeFormat)
                        ) as? MobileSettingsTracksAdapter.ViewHolder
                    prevBindedHolder?.bind(prevTimeFormat, false)

                    currentBindedHolder?.bind(languageCode, true)
                }
            },
            { langTag ->
                langTag.lowercase(Locale.getDefault()) ==
                        timeFormatList[viewModel.getTimeFormat()].lowercase()
            },
            viewFabric
        )

        // A language click rebinds no rows; it sets the flag and hands the code to the router, and
        // the predicate compares each item with the language in the app config.
        appLangRecyclerAdapter = MobileSettingsTracksAdapter(
            appLangsList,
            object : MobileSettingsTracksAdapter.OnTrackItemClickListener {
                override fun onClick(view: View, languageCode: String) {
                    // Set before the router call, so if that call recreates the activity the saved
                    // state already holds true.
                    isChangeLanguage = true
                    router?.changeLanguage(languageCode)
                }
            },
            { langTag ->
                appConfigProvider?.getAppConfig()?.selectedLanguageLocale?.language == langTag
            },
            viewFabric
        )
    }

    /**
     * The container is always made visible.
     */
    private fun setupViewsState() {
        defaultThemeContainer?.visibility = View.VISIBLE

        // The initial state is set before the listener is attached, so loading it does not call
        // changePlayerType.
        defaultPlayerSwitcher?.isChecked = viewModel.isDeviceDefaultPlayerUsed()

        defaultPlayerSwitcher?.setOnCheckedChangeListener { _, isChecked ->
            viewModel.changePlayerType(isChecked)
        }
        setupSwitherState()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(BUNDLE_KEY_IS_CHANGE_LANGUAGE, isChangeLanguage)
    }

    // Tints the switcher: white thumb, track colored from the theme attributes
    private fun setupSwitherState() {
        // Unchecked comes first and checked second, and the color arrays below follow the same
        // order.
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )
        val thumbColors = intArrayOf(
            -1, -1
        )
        // Each !! throws if the fragment has no context when this runs.
        val trackColors = intArrayOf(
            context?.getColorFromAttr(R.attr.custom_theme_body_text_color)!!,
            context?.getColorFromAttr(R.attr.custom_theme_secondary_color)!!
        )

        DrawableCompat.setTintList(
            DrawableCompat.wrap(defaultPlayerSwitcher!!.thumbDrawable),
            ColorStateList(states, thumbColors)
        )

        DrawableCompat.setTintList(
            DrawableCompat.wrap(defaultPlayerSwitcher!!.trackDrawable),
            ColorStateList(states, trackColors)
        )
    }

    private fun initButtons() {
        // The chevron is recolored by the painter before it is placed as the back button's left
        // drawable.
        requireContext().getDrawable(R.drawable.ic_chevron_left_white_24dp)?.let {
            painter.paintDrawable(it)
            backButton.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
        }

        backButton.setOnClickListener {
            onBackButtonClick()
        }
    }

    /**
     * Removes theme observers registered with this fragment as owner before the view is torn down;
     * themeObservable!! throws if it is null.
     */
    override fun onDestroyView() {
        themeObservable!!.getThemeDataForObserve().removeObservers(this)
        super.onDestroyView()
    }

    /**
     * Left empty, so this screen reacts to no outside events.
     */
    override fun provideOutSideEventManager() {

    }
}
