/*
 * Hosts every set-top-box screen as a fragment inside one navigation host and drives that host
 * from a single stream of MainFrameModel values published by StbMainFrameViewModel. Screens,
 * remote-control keys, errors and maintenance events do not move the NavController themselves.
 * They pass requests to the view model, and each emitted model is applied by buildStbActivityUI,
 * which navigates, rebuilds or animates the navigation menu, opens the exit dialog or refreshes
 * screen data. Key presses pass through dispatchKeyEvent, onDispatchKey and then onKeyDown or
 * onKeyUp, which turn hardware keys into navigation requests. Several pieces of state are shared:
 * outSideEventManager, the event handler of the current fragment, which is cleared on every
 * navigation and set again by the new fragment; viewFabric, the theme painters, which are rebuilt
 * for every model; navMenu; and the menu animation flag.
 */
package com.tordanor.android.ui_stb.mainframe

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.decodeSampledBitmapFromResource
import com.tordanor.android.base_core.domain.AppConfig
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.CATCH_UP_GROUP
import com.tordanor.android.base_core.domain.EPG_GROUP
import com.tordanor.android.base_core.domain.TV_GROUP
import com.tordanor.android.base_core.domain.isSameNavigationGroup
import com.tordanor.android.base_core.domain.OutSideLoginListener
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.announcement.Announcement
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.domain.main_frame.MainFrameDomainModel
import com.tordanor.android.base_core.domain.main_frame.MainFrameModel
import com.tordanor.android.base_core.domain.maintenance.MaintenanceEngine
import com.tordanor.android.base_core.domain.maintenance.MaintenanceListener
import com.tordanor.android.base_core.domain.media.StatisticGather
import com.tordanor.android.base_core.domain.media.StatisticGatherHolder
import com.tordanor.android.base_core.domain.update.ApkOutput
import com.tordanor.android.base_core.domain.update.UpdateActivity
import com.tordanor.android.base_core.domain.update.VersionListener
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.KeepStateNavigator
import com.tordanor.android.base_ui.MediaFragment
import com.tordanor.android.base_ui.ThemeObservable
import com.tordanor.android.base_ui.common.AppConfigProvider
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.views_helps.AbsAnnouncementsDialog
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.main_frame.MainFramePresenter
import com.tordanor.android.base_ui.main_frame.MainFramePresenterOwner
import com.tordanor.android.base_ui.picture_cache.PictureCacheManager
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.CustomKeyboard
import com.tordanor.android.base_ui.stb.KeyboardControl
import com.tordanor.android.base_ui.stb.NavigationItemSelectListener
import com.tordanor.android.base_ui.stb.ScreenDataRefresher
import com.tordanor.android.base_ui.stb.SplashScreenOwner
import com.tordanor.android.base_ui.stb.StbMediaFragmentProvider
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.login_core.domain.LoginModelLogicResult
import com.tordanor.android.ui_stb.R
import com.tordanor.android.ui_stb.base.StbBaseActivity
import com.tordanor.android.ui_stb.mainframe.di.StbMainFrameSubComponent
import com.tordanor.android.ui_stb.mainframe.navigation.getNavigationItemView
import com.tordanor.android.update_ftp.UpdateApkDialog
import com.tordanor.android.update_ftp.UpdateUtils
import com.tordanor.media_ui.presentation.stb.StbMediaFragment

import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import javax.inject.Inject

import jp.wasabeef.glide.transformations.BlurTransformation

import kotlin.system.exitProcess

/**
 * Implements many host interfaces so that fragments can reach routing, the keyboard, the splash
 * screen, feature flags, update handling and the presenter through the activity, and most of those
 * calls are delegated to stbActivityViewModel.
 */
class StbSingleActivity : StbBaseActivity(), StbRouter, StbMediaFragmentProvider, StatisticGatherHolder, FeatureEnableChecker,
                          VersionListener, UpdateActivity, SplashScreenOwner, AbsAnnouncementsDialog.ReloginListener, KeyboardControl,
                          OutSideLoginListener, AnnouncementsDialog.StbPainterHolder, MainFramePresenterOwner, AppConfigProvider {


    /**
     * Fallback slide duration in milliseconds for the navigation menu; onCreate replaces it with
     * the stb_navigation_menu_animation_duration integer resource before any animation can run.
     */
    private val NAVIGATION_MENU_ANIMATION_DURATION_DEFAULT = 500L

    companion object {
        /**
         * Starts the activity with a plain intent and no extras, so onCreate decides on its own
         * whether login is needed.
         */
        fun startInit(context: Context) {
            val intent = Intent(context, StbSingleActivity::class.java)
            context.startActivity(intent)
        }
    }

    // view model and view related data
    private lateinit var stbActivityViewModel: StbMainFrameViewModel

    /**
     * Set in onCreate when the app runs as a launcher or is recreated from saved state; onStart
     * reports the restore to the current screen while it is true, and isActivityRestored clears it
     * on first read.
     */
    private var isRestored = false
    /**
     * Splash view found in the layout; it is shown only on a fresh start and receives the same
     * blurred background as the window.
     */
    private var mSplashScreen: SplashScreenDialog? = null
    /**
     * Navigation menu view, replaced by a new instance on every rebuildStbActivityUI; its
     * visibility and translationY show whether the menu is open.
     */
    var navMenu: View? = null
    private lateinit var navController: NavController

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Resolved lazily because applicationContext is not usable until after attachBaseContext.
     */
    val themeObservable: ThemeObservable by lazy { (applicationContext as AppTordanor).themeObservable }

    /**
     * Becomes true after the first rebuildStbActivityUI, so later models rebuild the menu only
     * when their action asks for it.
     */
    private var isMainFrameBuild = false

    /**
     * Kept so that onResume can check whether the update APK has finished downloading and then
     * start installing it.
     */
    private var updateApkDialog: UpdateApkDialog? = null

    /**
     * Handler registered by the fragment currently shown; it is null between a navigation and the
     * next screen's setOutSideEventListener call, so every use goes through a safe call.
     */
    internal var outSideEventManager: OutSideEventManager? = null

    /**
     * Full-screen on-screen keyboard overlay shared by all screens; it is hidden with GONE rather
     * than removed.
     */
    private var keyboardView: BigKeyboardView? = null

    private var stbBgReloginProgress: View? = null
    private var mainFrameNetworkDiagnosticManager: MainFrameNetworkDiagnosticManager? = null
    /**
     * Last refresher registered by a screen; removeScreenDataRefresher does not clear it, so it
     * stays until another screen replaces it.
     */
    private var screenDataRefresher: ScreenDataRefresher? = null

    //memory visual
    private var deviceInfoBlock: ConstraintLayout? = null
    private var deviceMemoryTV: AppCompatTextView? = null
    private var deviceNetworkQuality: AppCompatTextView? = null
    private var memoryStatusImage: AppCompatImageView? = null
    private var memoryInfoTimer: Timer? = null

    /**
     * Lets other components ask whether maintenance is running by comparing the view model's state
     * with IN_PROGRESS.
     */
    override fun isMaintenanceInProgress(): Boolean {
        return stbActivityViewModel.getMaintenanceState() == MaintenanceEngine.MaintenanceState.IN_PROGRESS
    }

    /**
     * Binds the memory and network overlay and, only when the view model enables it, refreshes the
     * figures immediately and then every 10000 ms.
     */
    private fun setupMemoryUsages() {
        //memory visual
        deviceInfoBlock = findViewById(R.id.info_block)
        deviceMemoryTV = findViewById(R.id.memory_text_view)
        deviceNetworkQuality = findViewById(R.id.network_text_view)
        memoryStatusImage = findViewById(R.id.memory_status_image)
        if (!stbActivityViewModel.showMemoryUsage()) {
            deviceInfoBlock?.visibility = View.GONE
        } else {
            deviceInfoBlock?.visibility = View.VISIBLE
            // TimerTask runs on the Timer's own background thread, so setupMemoryInfo must post
            // its view changes to the UI thread.
            memoryInfoTimer?.cancel()
            memoryInfoTimer = Timer("SetupMemoryInfo")
            memoryInfoTimer?.schedule(object : TimerTask() {
                override fun run() {
                    setupMemoryInfo()
                }
            }, 0, 10000)
        }
    }

    private var mainContainer: ViewGroup? = null
    private var exitDialog: Dialog? = null

    /**
     * Reads system memory and Wi-Fi signal on the timer thread, then writes the text and indicator
     * icon on the UI thread.
     */
    private fun setupMemoryInfo() {
        val mi = ActivityManager.MemoryInfo()
        val activityManager = this.getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(mi)
        // Converts bytes to mebibytes by dividing by 1048576; for example, an availMem of
        // 2147483648 bytes is shown as 2048.
        val availableMegs = mi.availMem / 1048576L

        val totalMemory = mi.totalMem / 1048576L
        val lowMemory = mi.lowMemory
        val percentAvail = mi.availMem / mi.totalMem
        val wifiManager: WifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Maps the RSSI of the current connection to one of 5 levels, 0 through 4, which fill the
        // stb_network string.
        val quality = WifiManager.calculateSignalLevel(wifiManager.connectionInfo.rssi, 5)

        runOnUiThread {
            deviceMemoryTV?.text = resources.getString(R.string.stb_memory, availableMegs, totalMemory)
            deviceNetworkQuality?.text = resources.getString(R.string.stb_network, quality)
            SPlog.d("show_memory_usage", "test")
            // The icon depends only on the system lowMemory flag and not on the computed megabyte
            // values.
            if (lowMemory) {
                memoryStatusImage?.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.low_memory_indicator))

            } else {
                memoryStatusImage?.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.high_memory_indicator))
            }
        }
    }

    /**
     * Passed to the view model in initData; a maintenance failure reaches the error observer in
     * bindLiveData through errorDataForPost.
     */
    private val maintenanceListener = object : MaintenanceListener {
        override fun onStart() {
            stbActivityViewModel.crutchFuncForTemporaryUpdateDataForSdmc()

        }

        // Tells the current screen that maintenance has ended, if a screen is registered at that
        // moment.
        override fun onFinished() {
            outSideEventManager?.onMaintenanceFinished()
        }

        // postValue delivers the result on the main thread, where the errorDataForObserve observer
        // routes it like any other error.
        override fun onFailed(dataResult: DataResult<Any>) {
            (application as AppTordanor).errorObserver.errorDataForPost.postValue(dataResult)
        }
    }

    /**
     * The order of steps matters: injection provides viewModelFactory before the view model is
     * created; the view model must exist before the layout views and splash logo can read it; the
     * nav graph must be set before any navigation; the menu is built before the diagnostic manager
     * and live-data observers start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ((applicationContext as AppTordanor).subComponents.mainFrameComponents.provideStbComponent() as StbMainFrameSubComponent).inject(this)

        navigationMenuAnimationDuration = resources.getInteger(R.integer.stb_navigation_menu_animation_duration).toLong()

        SPlog.d("Player", " savedInstanceState $savedInstanceState ")
        // A launcher device counts as restored even on a fresh start, so screens see the same
        // restore path after boot.
        isRestored = (applicationContext as AppTordanor).appSystemProvider.isLauncher() || savedInstanceState != null
        stbActivityViewModel = ViewModelProvider(this, viewModelFactory).get(StbMainFrameViewModel::class.java)
        setContentView(R.layout.stb_activity)
        mainContainer = findViewById(R.id.stb_activity_view)

        stbActivityViewModel.initData(maintenanceListener)
        enableSecureScreenRecord()

        stbBgReloginProgress = findViewById(R.id.stb_bg_relogin_progress)
        mSplashScreen = findViewById(R.id.stb_splash_screen_layout)
        // The logo id depends on the current theme value, which can be null if the theme LiveData
        // has not been set yet.
        mSplashScreen?.refreshLogo(stbActivityViewModel.getAppLogoURL(), stbActivityViewModel.getAppLogoId(themeObservable.themeDataForObserve.value))

        // The splash is shown only on a fresh start; after recreation, such as a language change,
        // the screen appears at once.
        if (savedInstanceState == null) {
            showSplashScreen()
        }

        // Reads the current model directly so the menu and background can be built before
        // observers exist; the observer added in bindLiveData also receives this value once the
        // activity starts.
        val mainFrame = stbActivityViewModel.mainFrameModel.value
        SPlog.d("StbSingleActivity", "onCreate ApplicationTordanor-$application   $savedInstanceState  ${themeObservable.themeDataForObserve.value}")

        navController = Navigation.findNavController(this, R.id.nav_host_fragmentSTB)
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragmentSTB)!!
        // Registers KeepStateNavigator on the host's child fragment manager before setGraph, so
        // destinations in stb_main_graf use it instead of the default fragment navigator.
        navController.navigatorProvider.addNavigator(KeepStateNavigator(this, navHostFragment.childFragmentManager,
                                                                        R.id.nav_host_fragmentSTB, stbActivityViewModel.isDeviceTvBox))
        navController.setGraph(R.navigation.stb_main_graf)

        // The diagnostic manager does not exist yet, so its calls inside this first build are
        // skipped through safe calls.
        if (mainFrame != null) {
            SPlog.d("StbSingleActivity", "BuildActivityUI_onCreate")
            buildStbActivityUI(mainFrame)
        }

        // Created only after the first build so it gets the container, the view painters, the
        // presenter and callbacks for refresh, background lookup, menu hiding, splash hiding and
        // Wi-Fi settings; savedInstanceState != null tells it whether this is a recreation.
        mainFrameNetworkDiagnosticManager = MainFrameNetworkDiagnosticManager(mainContainer!!, savedInstanceState != null, this, viewFabric,
                                                                              getMainFramePresenter(), stbActivityViewModel.viewModelScope, ::refreshScreenData,
                                                                              { getActivityBgResourceId() }, this::hideNavigationBar, this::hideSplashScreen,
                                                                              this::showWifiSettings)
        // Adds the keyboard after the layout and the first menu, using whatever painter viewFabric
        // holds at this point.
        redrawKeyboard()
        bindLiveData()
        // Sends the user straight to the first login step; the splash is hidden as part of that
        // navigation.
        if (stbActivityViewModel.isNeedLogin()) {
            moveToNavigationItem(NavigationItems.LOGIN_BEGIN)
        }

        setupMemoryUsages()
    }

    /**
     * Runs before onCreate, so every resource and layout inflated afterwards uses the saved locale
     * and theme.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(configureContext(base))
    }

    /**
     * Builds a context whose configuration copies the base one with the saved locale replacing the
     * language, and applies the saved theme to it.
     */
    private fun configureContext(base: Context): Context {
        val appConfig = (base.applicationContext as AppTordanor).appConfig
        val selectedLanguageLocale = appConfig.getSelectedLanguageLocale()
        val selectedAppTheme = appConfig.getSelectedAppTheme()

        with(base.resources.configuration) {
            val overrideConfiguration = Configuration(this)
            // Also changes the JVM default locale, so Locale-dependent formatting elsewhere
            // follows the app language and not only resource lookup.
            Locale.setDefault(selectedLanguageLocale)
            overrideConfiguration.setLocale(selectedLanguageLocale)
            return base.createConfigurationContext(overrideConfiguration).apply { setTheme(getThemeByAppThemeItem(selectedAppTheme)) }
        }
    }

    /**
     * Checks for a new APK on every start; results come back through the VersionListener methods.
     */
    override fun onStart() {
        super.onStart()
        stbActivityViewModel.checkNewVersion(this, this)
        // isRestored is not cleared here, so onRestored is sent on each start until a screen calls
        // isActivityRestored.
        if (isRestored) {
            SPlog.d("Player", " ActivitySideEventManager onStart $outSideEventManager ")
            outSideEventManager?.onRestored()
        }
    }

    /**
     * Hiding the splash on stop means it does not reappear when the activity returns.
     */
    override fun onStop() {
        super.onStop()
        // leaving the app while the exit dialog is open terminates the process
        if (exitDialog?.isShowing == true) {
            exitProcess(0)
        }
        mSplashScreen?.visibility = View.GONE
    }

    /**
     * Used when the theme LiveData changes; views already inflated keep their old attributes,
     * which is why the keyboard and menu are rebuilt after a theme change.
     */
    private fun setThemeByAppThemeItem(appTheme: AppTheme) {
        setTheme(getThemeByAppThemeItem(appTheme))
    }

    /**
     * Maps each supported AppTheme to its style; any value without a mapping falls back to the
     * light default theme.
     */
    private fun getThemeByAppThemeItem(appTheme: AppTheme): Int {
        return when (appTheme) {
            AppTheme.ATB_LIGHT_DEFAULT_THEME -> R.style.ATBLightDefaultTheme
            AppTheme.ATB_DARK_THEME -> R.style.ATBDefaultDarkTheme
            AppTheme.ATB_SUNSET_SAPPHIRE_THEME -> R.style.ATBSunsetSapphireTheme
            AppTheme.ATB_MIDNIGHT_MOUNTAIN_THEME -> R.style.ATBMidnightMountainTheme
            AppTheme.ATB_MIDDAY_MOUNTAIN_THEME -> R.style.ATBMiddayMountainTheme
            AppTheme.ATB_FOREST_DARK -> R.style.ATBForestDark
            AppTheme.ATB_FOREST_LIGHT -> R.style.ATBForestLight
            AppTheme.ATB_TWILIGHT_SERPENTINE -> R.style.ATBTwilightSerpentineTheme
            else -> R.style.ATBLightDefaultTheme
        }
    }

    /**
     * Replaces the keyboard with a new BigKeyboardView built from the current painter and config;
     * it starts hidden, and removeView on a view that is null or not attached does nothing.
     */
    private fun redrawKeyboard() {
        mainContainer?.removeView(keyboardView)
        val layoutParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                                              FrameLayout.LayoutParams.MATCH_PARENT)
        keyboardView = BigKeyboardView(null, viewFabric?.stbBaseViewPainter, layoutParams, this, getAppConfig())
        keyboardView?.visibility = View.GONE
        mainContainer?.addView(keyboardView)
    }

    /**
     * Observers are tied to this activity's lifecycle, so they stop after onDestroy and resume
     * with the latest values after recreation.
     */
    private fun bindLiveData() {
        Log.d("BackPress", " bindLiveData ")
        // Every emitted model, including a repeat of the value read in onCreate, is applied by
        // buildStbActivityUI.
        stbActivityViewModel.mainFrameModel.observe(this, Observer<MainFrameModel> { mainFrame ->
            SPlog.d("StbSingleActivity", "BuildActivityUI_bindLiveData")
            Log.d("BackPress", " buildStbActivityUI observe ")
            buildStbActivityUI(mainFrame)
        })

        // A theme change sets the activity theme, rebuilds the keyboard with new painters, tells
        // the view model to emit a redraw, and closes the splash.
        themeObservable.themeDataForObserve.observe(this, Observer<AppTheme> { appTheme ->
            setThemeByAppThemeItem(appTheme)
            redrawKeyboard()
            stbActivityViewModel.changeTheme(appTheme)
            hideSplashScreen()
        })

        (application as AppTordanor).errorObserver.errorDataForObserve.observe(this, Observer<DataResult<Any>> { errorStatus ->

            if (mainFrameNetworkDiagnosticManager?.processInternalError(errorStatus) == true){
                return@Observer
            }

            // Only ERROR statuses carry an internal error and a throwable; other statuses give
            // null here and go to the error screen.
            val errorRequest = errorStatus.requestStatus as? RequestStatus.ERROR
            SPlog.d("ErrorProcessor", " error ${errorRequest?.internalError?.name} ${stbActivityViewModel.isNeedLogin()}")
            errorRequest?.throwable?.let {
                FirebaseCrashlytics.getInstance().recordException(it)
            }

            // NO_SESSION starts one background re-login with its progress overlay; a second
            // NO_SESSION during an ongoing login is ignored rather than queued.
            if (errorRequest?.internalError === InternalErrorResult.NO_SESSION) {
                if (!stbActivityViewModel.isLogining()) {
                    SPlog.d("ErrorProcessor", " error relogin ")
                    showReloginPreloader()
                    stbActivityViewModel.reLoginBG()
                }
            } else {
                SPlog.d("ErrorProcessor", " show error ")
                // The error screen is reached through the view model, and moveToNavigationItem
                // then reads the error again from errorDataForObserve.
                navigationItemSelectListener.onItemSelect(NavigationItems.ERROR, false)
            }
        })

        (application as AppTordanor).announcementObserver.announcementsDataForObserve.observe(this, Observer<DataResult<AnnouncementList>> { dataResult ->
            val list = dataResult.data?.announcements
            val tokens = dataResult.data?.tokens
            // A null or empty announcement list shows nothing; otherwise all announcements go into
            // one dialog together with their tokens.
            if (list != null && list.isNotEmpty()) {
                val ft = supportFragmentManager.beginTransaction()
                val dialog = AnnouncementsDialog.newInstance(true, list, tokens)
                dialog.show(ft, "dialog")
            }
        })

        (application as AppTordanor).announcementObserver.announcementsDataComesForObserve.observe(this, Observer<Boolean> { hasNewAnnoncment ->
            stbActivityViewModel.getAnnouncements()
        })
    }

    /**
     * The relogin overlay is controlled both by the error observer and by each model's
     * isReloginProgressVisible flag.
     */
    private fun hideReloginPreloader() {
        stbBgReloginProgress?.visibility = View.GONE
    }

    private fun showReloginPreloader() {
        stbBgReloginProgress?.visibility = View.VISIBLE
    }

    /**
     * Returns the media fragment already in the manager under the MEDIA_STB tag, or a new instance
     * that has not been added to any manager yet.
     */
    override fun provideMediaFragment(): MediaFragment {
        val stbMediaFragment = supportFragmentManager.findFragmentByTag("MEDIA_STB") as StbMediaFragment?
        return stbMediaFragment ?: StbMediaFragment()
    }

    override fun provideFragmentManager(): FragmentManager {
        return supportFragmentManager
    }

    @Suppress("unused")
    private fun isNeedReLoginForNoSessionCase(error: RequestStatus.ERROR): Boolean {
        if (error.internalError === InternalErrorResult.NO_SESSION) {
            return stbActivityViewModel.isNeedLogin()
        }
        return false
    }

    /**
     * Screens report their start and stop so the view model can track the current item and decide
     * whether the session needs refreshing.
     */
    override fun onStartScreen(screen: Fragment?, navigationItem: NavigationItems, isNeedRefreshSession: Boolean,
                               checkLatestRefreshSessionTime: Boolean) {
        stbActivityViewModel.onStartScreen(screen, navigationItem, isNeedRefreshSession, checkLatestRefreshSessionTime)
    }

    override fun onStopScreen(screen: Fragment, navigationItem: NavigationItems) {
        stbActivityViewModel.onStopScreen(screen, navigationItem)
    }

    /**
     * A screen registers here to be called when a model with REFRESH_DATA_ITEM arrives or when the
     * diagnostic manager asks for a refresh.
     */
    override fun addScreenDataRefresher(screenDataRefresher: ScreenDataRefresher?) {
        this.screenDataRefresher = screenDataRefresher
    }

    override fun removeScreenDataRefresher() {
        //do nothing
    }

    /**
     * Packs the error into the argument keys read by the error fragment; a null error gives a
     * bundle in which every value is null.
     */
    private fun moveToErrorScreen(errorRequest: RequestStatus.ERROR?) {
        val bundle = bundleOf()
        bundle.putString("message", errorRequest?.message)
        bundle.putSerializable("throwable", errorRequest?.throwable)
        bundle.putString("receivedHTTPErrorCode", errorRequest?.receivedHTTPErrorCode)
        bundle.putString("receivedServerErrorCode", errorRequest?.receivedServerErrorCode)

        // Only the first announcement of the error is passed, together with the tokens of the
        // whole list.
        if (errorRequest?.announcements?.announcements?.isNotEmpty() == true) {
            val announcements = errorRequest?.announcements?.announcements?.get(0)
            val tokens = errorRequest?.announcements?.tokens
            bundle.putParcelable("ERROR_KEY_ANNOUNCEMENTS", announcements)
            bundle.putSerializable("ERROR_KEY_ANNOUNCEMENTS_TOKENS", tokens)
        } else {
            // The announcement keys are written as null so the bundle always contains them.
            bundle.putParcelable("ERROR_KEY_ANNOUNCEMENTS", null)
            bundle.putSerializable("ERROR_KEY_ANNOUNCEMENTS_TOKENS", null)
        }
        bundle.putSerializable("InternalErrorResult", errorRequest?.internalError)
        bundle.putSerializable("ERROR_SPAM_BLOCK_TIME", errorRequest?.spamBlockTime)
        navController.navigate(R.id.errorFragment, bundle)
    }

    /**
     * Clears the logo and all use-case data first, then asks for the first login step with
     * isCheckErrorOrLoginIsCurrentState set to false.
     */
    override fun logoutAndClearAll() {
        stbActivityViewModel.clearLogoUrl()
        stbActivityViewModel.clearAllUseCaseData()
        moveTo(NavigationItems.LOGIN_BEGIN, false)
    }

    /**
     * Showing and hiding the menu go through the view model so the change is applied by the SHOW
     * or HIDE action with its animation.
     */
    override fun showNavigationBar() {
        stbActivityViewModel.showNavigationMenu()
    }

    override fun hideNavigationBar() {
        stbActivityViewModel.hideNavigationMenu()
    }

    /**
     * Returns false when the menu has not been built yet.
     */
    override fun isNavBarFocused(): Boolean {
        return navMenu?.hasFocus() ?: false
    }

    /**
     * Reports the restore flag once: the first caller gets true after a restore, and every later
     * call gets false.
     */
    override fun isActivityRestored(): Boolean {
        val currentState = isRestored
        isRestored = false
        return currentState
    }

    /**
     * The language is saved before recreate(), so attachBaseContext of the new instance picks it
     * up in configureContext.
     */
    override fun changeLanguage(language: String) {
        stbActivityViewModel.saveAppLanguage(language)
        recreate()
    }

    /**
     * Opens the general system settings, and shows a toast when the device has no activity for
     * that intent.
     */
    override fun showWifiSettings() {
        val intent = Intent(Settings.ACTION_SETTINGS)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Sorry, settings are not available", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Every screen-initiated move goes through navigationItemSelectListener and so through the
     * view model.
     */
    override fun moveTo(navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean) {
        navigationItemSelectListener.onItemSelect(navigationItem, isCheckErrorOrLoginIsCurrentState)
    }

    override fun getPreviousNavItem(): NavigationItems? {
        return stbActivityViewModel.getPreviousNavigationItem()
    }

    /**
     * Asks the current screen rather than the view model, so it returns null while no screen is
     * registered.
     */
    override fun getCurrentNavItem(): NavigationItems? {
        return outSideEventManager?.getCurrentNavItemFromFragment()
    }

    /**
     * Navigates directly without going through the view model, for example when a screen must be
     * attached again.
     */
    override fun reAttaching(navigationItem: NavigationItems) {
        moveToNavigationItem(navigationItem)
    }

    override fun enableNavigation(enable: Boolean) {
        stbActivityViewModel.enableNavigation(enable)
    }

    override fun setNavigationItemDirectly(fragmentNavigationItemIdentification: NavigationItems) {
        stbActivityViewModel.setNavigationItemDirectly(fragmentNavigationItemIdentification)
    }

    /**
     * Public so that views and screens can ask for navigation; the request only reaches the view
     * model, and the actual navigation happens later in moveToNavigationItem.
     */
    val navigationItemSelectListener: NavigationItemSelectListener = object : NavigationItemSelectListener {
        override fun onItemSelect(navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean) {
            stbActivityViewModel.moveToNavigationItem(navigationItem, isCheckErrorOrLoginIsCurrentState)
        }
    }

    /**
     * Performs the navigation for an item: it lets the outgoing screen clean up, forgets its event
     * manager, and then navigates to the destination that matches the item.
     */
    private fun moveToNavigationItem(navigationItem: NavigationItems) {
        QAUtils.onNewScreen(navigationItem.name)
        hideSplashScreen()
        // The clean-up choice uses the view model's previous item, not the current one: when that
        // item exists and is in a different group from the target, the external-exit clean-up
        // runs; otherwise the in-feature one runs.
        val previousItem = stbActivityViewModel.getPreviousNavigationItem()
        // When the current screen already is the target item, no stop callback is sent, but
        // navigation still happens.
        if (outSideEventManager?.getCurrentNavItemFromFragment() != navigationItem) {
            if (previousItem != null && !isSameNavigationGroup(navigationItem, previousItem)) {
                outSideEventManager?.onStopLogicForExternalMoving()
            } else {
                outSideEventManager?.onInFeatureStopLogic()
            }
        }
        // The next screen sets its own manager through setOutSideEventListener; until then, key
        // and maintenance events aimed at the screen are dropped.
        outSideEventManager = null
        SPlog.d("StbSingleActivity", "moveToNavigationItem 0 $navigationItem")
        when (navigationItem) {
            NavigationItems.MOVIE_LIST -> {
                navController.navigate(R.id.vodFragmentSTB)
            }
            NavigationItems.TV_SHOW -> {
                // TV_SHOW is the only destination that receives the previous navigation item as an
                // argument.
                navController.navigate(R.id.stbTvShowMainFragment, bundleOf("PREVIOUS_NAVIGATION_ITEM" to getPreviousNavItem()))
            }
            NavigationItems.TV_SHOW_PREVIEW -> {
                navController.navigate(R.id.stbTvShowPreviewFragment)
            }
            NavigationItems.TV_SHOW_PLAYER -> {
                navController.navigate(R.id.stbTvShowPlayerFragment)
            }
            NavigationItems.HOME -> {
                navController.navigate(R.id.stbMainFragment)
            }
            NavigationItems.CATCH_UP -> {
                navController.navigate(R.id.stbCatchupFragment)
            }
            NavigationItems.CATCH_UP_PLAYER -> {
                navController.navigate(R.id.stbCatchupPlayerFragment)
            }
            NavigationItems.EPG -> {
                navController.navigate(R.id.stbEpgFragment)
            }
            NavigationItems.LIBRARY -> {
                navController.navigate(R.id.stbLibraryFragment)
            }
            NavigationItems.LIBRARY_PLAYER -> {
                navController.navigate(R.id.stbLibraryPlayerFragment)
            }
            NavigationItems.TV_SEARCH -> {
                navController.navigate(R.id.tvLiveSearchFragment)
            }
            NavigationItems.TV_LIST -> {
                navController.navigate(R.id.stbTvFragment)
            }
            NavigationItems.LIVE_MAIN_SCREEN -> {
                navController.navigate(R.id.tvLiveMainScreen)
            }
            NavigationItems.SETTINGS -> {
                navController.navigate(R.id.stbSettingsFragment)
            }
            // Each login step goes to the same login fragment; the item itself is passed so the
            // fragment opens at that step.
            NavigationItems.LOGIN -> {
                navigateToLoginWithNavigaionInArgs(navigationItem)
            }
            NavigationItems.APPS -> {
                navController.navigate(R.id.stbAppsFragment)
            }
            // Takes the newest value of the error LiveData, which may already differ from the
            // error that started the navigation.
            NavigationItems.ERROR -> {
                val error = (application as AppTordanor).errorObserver.errorDataForObserve.value?.requestStatus as? RequestStatus.ERROR
                QAUtils.onNewScreen(error.toString())
                val announcements: AnnouncementList? =
                    ((application as AppTordanor).errorObserver.errorDataForObserve.value?.data as? LoginModelLogicResult)
                        ?.loginDomainState
                        ?.let { it as? LoginModel.LoginDomainState.ERROR }
                        ?.announcement
                moveToErrorScreen(error)
            }
            // NO_NAVIGATION and items not listed here produce no navigation, although the outgoing
            // screen has already been stopped and its manager cleared.
            NavigationItems.NO_NAVIGATION -> SPlog.e("StbSingleActivity", "moveToNavigationItem  $navigationItem")
            NavigationItems.MOVIE_PREVIEW -> {
                navController.navigate(R.id.stbMoviesPreviewFragment)
            }
            NavigationItems.MOVIE_PLAYER -> navController.navigate(R.id.stbMoviesPlayerFragment)
            NavigationItems.MOVIE_SEARCH -> navController.navigate(R.id.stbMoviesSearchFragment)
            NavigationItems.MOVIE_CATEGORY_CONTENT -> navController.navigate(R.id.stbMoviesCategoryContentFragment)
            NavigationItems.MOVIE_MAIN -> navController.navigate(R.id.stbMoviesMainFragment)
            NavigationItems.TV_PLAYER -> navController.navigate(R.id.stbTvPlayerFragment)
            NavigationItems.LOGIN_BEGIN -> {
                navigateToLoginWithNavigaionInArgs(navigationItem)
            }
            NavigationItems.LOGIN_CHANGE_PID,
            NavigationItems.LOGIN_SELECT_CREDENTIAL,
            NavigationItems.LOGIN_SECURITY_CODE -> navigateToLoginWithNavigaionInArgs(navigationItem)
            else -> {}
        }

    }

    /**
     * Passes the requested login step as a Serializable argument under KEY_LOGIN_BEGIN_STATE.
     */
    private fun navigateToLoginWithNavigaionInArgs(navigationItem: NavigationItems) {
        val bundle = bundleOf()
        bundle.putSerializable("KEY_LOGIN_BEGIN_STATE", navigationItem)
        navController.navigate(R.id.loginFragmentSTB, bundle)
    }

    /**
     * Each time the activity resumes while the update dialog is showing, the installer starts once
     * the dialog reports that the file is downloaded and an output path exists.
     */
    override fun onResume() {
        super.onResume()
        if (updateApkDialog != null && updateApkDialog!!.isShowing) {
            if (updateApkDialog != null) {
                if (updateApkDialog!!.checkIfFileDownloaded()) {
                    val path = updateApkDialog?.apkOutput?.path
                    if (path != null) {
                        UpdateUtils.installApk((applicationContext as AppTordanor), this, path, updateApkDialog)
                    }
                }
            }
        }
    }

    /**
     * Closes an open navigation menu when the activity pauses.
     */
    override fun onPause() {
        super.onPause()
        if (navMenu != null && navMenu!!.visibility == View.VISIBLE) {
            hideNavigationBar()
        }
    }

    /**
     * onKeyDown only consumes keys; most actions happen on key-up in onKeyUp.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // DPAD_DOWN is consumed while the menu is visible, so focus does not leave the menu before
        // onKeyUp hides it.
        if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
            if (navMenu!!.visibility == View.VISIBLE) {
                return true
            }
        }

        // Channel keys always go to the current screen and are always consumed, even when no
        // screen is registered.
        if (keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            outSideEventManager?.onKeyEvent(event!!, keyCode)
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Clears the saved selection of the current screen when the model item is in the TV group
     * other than LIVE_MAIN_SCREEN, or in the catch-up group.
     */
    fun resetFragmentValuesIfNeeded() {
        val currentNavItem = stbActivityViewModel.mainFrameModel.value?.navigationItem

        if (TV_GROUP.contains(currentNavItem) && currentNavItem != NavigationItems.LIVE_MAIN_SCREEN)
            outSideEventManager?.onResetLastSelectionLogic()
        else if (CATCH_UP_GROUP.contains(currentNavItem))
            outSideEventManager?.onResetLastSelectionLogic()
    }

    /**
     * Handles key-up events that views and onDispatchKey did not consume: BACK routing, menu
     * toggling and the function keys that jump between features.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        SPlog.d("StbSingleActivity", "onKeyUp keyCode $keyCode \nPreviousNavItem ${getPreviousNavItem()}")

        // First brings the model's item in line with what the current fragment reports, so the
        // BACK table below sees the screen that is actually shown.
        val currentNavItem = outSideEventManager?.getCurrentNavItemFromFragment()
        if (currentNavItem != null) {
            if (currentNavItem != stbActivityViewModel.mainFrameModel.value?.navigationItem)
                stbActivityViewModel.setNavigationItemDirectly(currentNavItem)
        }

        // Keys that switch screens or leave also close the keyboard overlay, and are then handled
        // normally below.
        if (keyboardView?.visibility == View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_F1 || keyCode == KeyEvent.KEYCODE_F2
                || keyCode == KeyEvent.KEYCODE_F6 || keyCode == KeyEvent.KEYCODE_TV
                || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
                hideKeyboard()
            }
        }
        // BACK first tries a fixed routing table keyed by the current page; any page not in the
        // table falls through to the view model's backPress.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("BackPress", " KeyEvent.KEYCODE_BACK ")

            val currentPage = stbActivityViewModel.mainFrameModel.value?.navigationItem
            if (currentPage != null) {
                when (currentPage) {
                    // These movie pages go back through the feature stack of the current screen
                    // and fall back to MOVIE_MAIN when that stack is empty or no screen is
                    // registered.
                    NavigationItems.MOVIE_LIST, NavigationItems.MOVIE_SEARCH, NavigationItems.MOVIE_PREVIEW -> {
                        val previousPage = outSideEventManager?.getPreviousNavItemFromFeatureStack()

                        if (previousPage != null) moveTo(previousPage, false) else moveTo(NavigationItems.MOVIE_MAIN, false)
                        return true
                    }

                    NavigationItems.MOVIE_CATEGORY_CONTENT -> {
                        moveTo(NavigationItems.MOVIE_MAIN, false)
                        return true
                    }

                    // A movie player opened from HOME returns to HOME; otherwise it uses the
                    // feature stack, falling back to MOVIE_PREVIEW.
                    NavigationItems.MOVIE_PLAYER -> {
                        if (stbActivityViewModel.getPreviousNavigationItem() == NavigationItems.HOME) {
                            moveTo(NavigationItems.HOME, false)
                            return true
                        }

                        val previousPage = outSideEventManager?.getPreviousNavItemFromFeatureStack()
                        if (previousPage != null) moveTo(previousPage, false) else moveTo(NavigationItems.MOVIE_PREVIEW, false)
                        return true
                    }

                    NavigationItems.TV_SHOW_PREVIEW -> {
                        moveTo(NavigationItems.TV_SHOW, false)
                        return true
                    }

                    // Example: with TV_SHOW_PREVIEW as the previous item, BACK from the player
                    // returns to the preview; with TV_SHOW it returns to the list; with any other
                    // item it goes to HOME.
                    NavigationItems.TV_SHOW_PLAYER -> {

                        if (stbActivityViewModel.getPreviousNavigationItem() == NavigationItems.TV_SHOW) {
                            moveTo(NavigationItems.TV_SHOW, false)
                        } else if (stbActivityViewModel.getPreviousNavigationItem() == NavigationItems.TV_SHOW_PREVIEW) {
                            moveTo(NavigationItems.TV_SHOW_PREVIEW, false)
                        } else {
                            moveTo(NavigationItems.HOME, false)
                        }
                        return true
                    }

                    // The TV list and TV search go back through the feature stack, falling back to
                    // LIVE_MAIN_SCREEN.
                    NavigationItems.TV_LIST, NavigationItems.TV_SEARCH -> {
                        val previousPage = outSideEventManager?.getPreviousNavItemFromFeatureStack()
                        if (previousPage != null) moveTo(previousPage, false) else moveTo(NavigationItems.LIVE_MAIN_SCREEN, false)
                        return true
                    }

                    // Checks are made in this order: HOME, then EPG, then the feature stack, with
                    // HOME as the last fallback.
                    NavigationItems.TV_PLAYER -> {
                        if (stbActivityViewModel.getPreviousNavigationItem() == NavigationItems.HOME) {
                            moveTo(NavigationItems.HOME, false)
                            return true
                        }

                        if (stbActivityViewModel.getPreviousNavigationItem() == NavigationItems.EPG) {
                            moveTo(NavigationItems.EPG, false)
                            return true
                        }

                        val previousPage = outSideEventManager?.getPreviousNavItemFromFeatureStack()
                        if (previousPage != null) moveTo(previousPage, false) else moveTo(NavigationItems.HOME, false)
                        return true
                    }

                    // The catch-up player checks HOME, then CATCH_UP, then the feature stack, and
                    // falls back to CATCH_UP.
                    NavigationItems.CATCH_UP_PLAYER -> {
                        if (stbActivityViewModel.getPreviousNavigationItem() == NavigationItems.HOME) {
                            moveTo(NavigationItems.HOME, false)
                            return true
                        }

                        if (stbActivityViewModel.getPreviousNavigationItem() == NavigationItems.CATCH_UP) {
                            moveTo(NavigationItems.CATCH_UP, false)
                            return true
                        }

                        val previousPage = outSideEventManager?.getPreviousNavItemFromFeatureStack()
                        if (previousPage != null) moveTo(previousPage, false) else moveTo(NavigationItems.CATCH_UP, false)
                        return true
                    }

                    // The library player returns to HOME when opened from there and to LIBRARY in
                    // every other case.
                    NavigationItems.LIBRARY_PLAYER -> {
                        if (stbActivityViewModel.getPreviousNavigationItem() == NavigationItems.HOME) {
                            moveTo(NavigationItems.HOME, false)
                            return true
                        }

                        moveTo(NavigationItems.LIBRARY, false)
                        return true
                    }

                    else -> {}
                }
            }
            // BACK is always consumed, so the system never finishes the activity on BACK; leaving
            // goes through the view model, for example through the exit dialog.
            Log.d("BackPress", " backPress ")
            stbActivityViewModel.backPress()
            return true
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // DPAD_DOWN key-up always hides the menu, whether or not it was open.
            stbActivityViewModel.hideNavigationMenu()
            return true
        } else if (KeyEvent.KEYCODE_F6 == keyCode) {
            stbActivityViewModel.moveToNavigationItem(NavigationItems.SETTINGS, true)
            return true
        } else if (keyCode == KeyEvent.KEYCODE_TV) {
            // The TV key is consumed even when TV is disabled; when enabled, it clears the last
            // selection for TV, catch-up or EPG screens before opening the TV player.
            if (stbActivityViewModel.isTvEnable()) {
                val currentNavItem = stbActivityViewModel.mainFrameModel.value?.navigationItem
                if (TV_GROUP.contains(currentNavItem) && currentNavItem != NavigationItems.LIVE_MAIN_SCREEN)
                    outSideEventManager?.onResetLastSelectionLogic()
                else if (CATCH_UP_GROUP.contains(currentNavItem))
                    outSideEventManager?.onResetLastSelectionLogic()
                else if (EPG_GROUP.contains(currentNavItem))
                    outSideEventManager?.onResetLastSelectionLogic()
                // Passing true asks the view model to check whether the error or login screen is
                // the current state.
                stbActivityViewModel.moveToNavigationItem(NavigationItems.TV_PLAYER, true)
            }
            return true
        } else if (keyCode == KeyEvent.KEYCODE_F2) {
            if (stbActivityViewModel.isEpgEnable()) {
                stbActivityViewModel.moveToNavigationItem(NavigationItems.EPG, true)
            }
            return true
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // MENU toggles the menu according to the visibility of the current view.
            if (navMenu?.visibility == View.VISIBLE) {
                stbActivityViewModel.hideNavigationMenu()
            } else {
                stbActivityViewModel.showNavigationMenu()
            }
            return true
        } else if (keyCode == KeyEvent.KEYCODE_F1) {
            if (stbActivityViewModel.isVodEnable()) {
                stbActivityViewModel.moveToNavigationItem(NavigationItems.MOVIE_MAIN, true)
            }
            return true
        } else if (keyCode == KeyEvent.KEYCODE_F4) {
            // F4 opens the system settings; onDispatchKey lets one key code through while keys are
            // blocked, as its existing comment notes.
            showWifiSettings()
            return true
        }

        return super.onKeyUp(keyCode, event)
    }

    /**
     * Applies one emitted model: it sets the relogin overlay, rebuilds the painters for the
     * model's theme, builds the menu once, sets the menu visibility, and then performs the model's
     * action.
     */
    private fun buildStbActivityUI(mainFrame: MainFrameModel) {
        SPlog.d("StbSingleActivity", "${mainFrame.mainFrameAction.name} ${mainFrame.newAppTheme}\n ${mainFrame.oldNavigationBarItem} ${mainFrame.newNavigationBarItem}")

        if (mainFrame.isReloginProgressVisible) {
            showReloginPreloader()
        } else {
            hideReloginPreloader()
        }

        // A new ViewsFabric is created for every model, so the painters always match newAppTheme.
        viewFabric = ViewsFabric(applicationContext, mainFrame.newAppTheme)
        // Only the first model forces a full rebuild; later ones rebuild only for the actions that
        // call rebuildStbActivityUI.
        if (!isMainFrameBuild) {
            rebuildStbActivityUI(mainFrame)
        }

        // Visibility is set directly here except for SHOW and HIDE, whose animations must start
        // from the current state.
        if (mainFrame.mainFrameAction != MainFrameDomainModel.MainFrameChange.HIDE_NAVIGATION_BAR
            && mainFrame.mainFrameAction != MainFrameDomainModel.MainFrameChange.SHOW_NAVIGATION_BAR) {
            if (mainFrame.isNavigationBarVisible) {
                navMenu?.visibility = View.VISIBLE
            } else {
                navMenu?.visibility = View.INVISIBLE
            }
        }

        when (mainFrame.mainFrameAction) {
            // The dialog is stored in exitDialog so that onStop can check whether it is showing.
            MainFrameDomainModel.MainFrameChange.EXIT -> enableExitDialog()
            MainFrameDomainModel.MainFrameChange.REDRAWING -> rebuildStbActivityUI(mainFrame)
            MainFrameDomainModel.MainFrameChange.REDRAW_THEME_DEPENDENT_VIEWS -> {
                redrawKeyboard()
                mainFrameNetworkDiagnosticManager?.reDrawWaitingConnectScreen(viewFabric)
                rebuildStbActivityUI(mainFrame)
            }
            // Navigates first, then rebuilds the menu so the new item is marked, and moves focus
            // to that item only while the menu is visible.
            MainFrameDomainModel.MainFrameChange.CHANGE_NAVIGATION_BAR_ITEM -> {
                moveToNavigationItem(mainFrame.navigationItem)
                rebuildStbActivityUI(mainFrame)
                if (mainFrame.isNavigationBarVisible) {
                    // getNavigationItemView can return null, for example when the item is not in
                    // the menu, and then focus stays where it is.
                    getNavigationItemView(mainFrame.navigationItems, mainFrame.newNavigationBarItem)?.requestFocus()
                }
            }
            MainFrameDomainModel.MainFrameChange.REFRESH_DATA_ITEM -> refreshScreenData()
            MainFrameDomainModel.MainFrameChange.HIDE_NAVIGATION_BAR -> {
                // Posting defers the animation to the message queue, after any pending layout of a
                // freshly added menu, so that menu.height holds the slide distance.
                navMenu?.post {
                    // slides the menu up out of the screen and hides it afterwards
                    yTranslationNavigationMenuExecutingAnimator?.cancel()
                    navMenu?.let { menu ->
                        val animator = ObjectAnimator.ofFloat(menu, "translationY", 0F - menu.height)
                        animator.duration = navigationMenuAnimationDuration
                        // Set before start so that onDispatchKey already blocks keys for the whole
                        // slide.
                        isNavigationAnimationExecuting = true
                        animator.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator?) {
                                isNavigationAnimationExecuting = true
                            }

                            override fun onAnimationEnd(animation: Animator?) {
                                isNavigationAnimationExecuting = false
                                // The model captured here decides: when this model says the menu
                                // stays visible, the menu is moved but not made invisible.
                                if (!mainFrame.isNavigationBarVisible) {
                                    menu.visibility = View.INVISIBLE
                                }
                                // The identity check prevents the callback of an older animator
                                // from clearing the reference to a newer running one.
                                if (yTranslationNavigationMenuExecutingAnimator === animation) {
                                    yTranslationNavigationMenuExecutingAnimator = null
                                }
                            }

                            // A cancelled animator removes its own listener, so the end callback
                            // that follows a cancel does not hide the menu.
                            override fun onAnimationCancel(animation: Animator?) {
                                isNavigationAnimationExecuting = false
                                animation?.removeListener(this)
                                if (yTranslationNavigationMenuExecutingAnimator === animation) {
                                    yTranslationNavigationMenuExecutingAnimator = null
                                }
                            }

                            override fun onAnimationStart(animation: Animator?) {
                                isNavigationAnimationExecuting = true
                            }
                        })
                        yTranslationNavigationMenuExecutingAnimator = animator
                        animator.start()
                    }
                }
            }
            // Tells the current screen first, then focuses the selected menu item, and stops any
            // running slide before sliding the menu back to 0.
            MainFrameDomainModel.MainFrameChange.SHOW_NAVIGATION_BAR -> {
                outSideEventManager?.onNavigationMenuShow()

                getNavigationItemView(mainFrame.navigationItems, mainFrame.newNavigationBarItem)?.requestFocus()
                yTranslationNavigationMenuExecutingAnimator?.cancel()

                navMenu?.apply { visibility = View.VISIBLE }
                // Throws when the menu has not been built, because SHOW assumes an earlier rebuild
                // created navMenu.
                val animator = ObjectAnimator.ofFloat(navMenu!!, "translationY", 0F)
                animator.duration = navigationMenuAnimationDuration
                // The flag is set by hand because the listener is attached after start() and does
                // not receive the start callback.
                isNavigationAnimationExecuting = true
                animator.start()
                yTranslationNavigationMenuExecutingAnimator = animator

                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                        isNavigationAnimationExecuting = true
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        isNavigationAnimationExecuting = false
                        if (yTranslationNavigationMenuExecutingAnimator === animation) {
                            yTranslationNavigationMenuExecutingAnimator = null
                        }
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                        isNavigationAnimationExecuting = false
                        animation?.removeListener(this)
                        if (yTranslationNavigationMenuExecutingAnimator === animation) {
                            yTranslationNavigationMenuExecutingAnimator = null
                        }
                    }

                    override fun onAnimationStart(animation: Animator?) {
                        isNavigationAnimationExecuting = true
                    }
                })
            }
            // Changes the screen without rebuilding the menu.
            MainFrameDomainModel.MainFrameChange.NAVIGATE_ONLY -> moveToNavigationItem(mainFrame.navigationItem)
            // Same as CHANGE_NAVIGATION_BAR_ITEM, except that focus moves to the new item even
            // when the menu is hidden.
            MainFrameDomainModel.MainFrameChange.CHANGE_NAVIGATION_BAR_ITEM_FROM_LOGIN -> {
                moveToNavigationItem(mainFrame.navigationItem)
                rebuildStbActivityUI(mainFrame)
                getNavigationItemView(mainFrame.navigationItems, mainFrame.newNavigationBarItem)?.requestFocus()
            }
            else -> return
        }
    }

    /**
     * Calls the notice hook before the reload, both on the refresher the current screen registered
     * last; nothing happens when none is registered.
     */
    private fun refreshScreenData() {
        notifyScreenAboutRefreshScreenData()
        screenDataRefresher?.refreshDataScreen()
    }

    private fun notifyScreenAboutRefreshScreenData() {
        screenDataRefresher?.onRefreshScreenData()
    }

    /**
     * Confirming the exit dialog ends the whole process and does not finish the activity through
     * the normal lifecycle.
     */
    private val exitOkClickListener: View.OnClickListener = View.OnClickListener { exitProcess(0) }

    /**
     * Needs viewFabric, which is always set by buildStbActivityUI before an EXIT action is
     * handled.
     */
    private fun enableExitDialog() {
        exitDialog = DialogFactory.createExitDialog(this, this.layoutInflater, positiveClickListener = exitOkClickListener,
                                                    viewPainter = viewFabric!!.stbBaseViewPainter)

        exitDialog?.show()
    }

    /**
     * The dialog opens only after the view model emits an EXIT action, which buildStbActivityUI
     * turns into enableExitDialog.
     */
    override fun showExitDialog() {
        SPlog.d("BackPress", " showExitDialog ")
        stbActivityViewModel.showExitDialog()
    }

    /**
     * onDispatchKey runs before any view sees the key; when it returns true, the key reaches
     * neither views nor onKeyDown or onKeyUp.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (onDispatchKey(event)) {
            SPlog.d("BaseStbActivity", " DISPATCHED dispatchKeyEvent +  event= $event\n activity name $localClassName")
            return true
        } else {
            SPlog.d("BaseStbActivity", " dispatchKeyEvent +  event= $event\n activity name $localClassName")
            return super.dispatchKeyEvent(event) // activity's onKey() will be called if all views have not handle it (return false via dispatchKeyEvent())
        }
    }

    /**
     * Returns true when a key must be consumed: all other keys while a login runs or the menu
     * slides, and whatever the diagnostic manager claims; any other result, including no manager,
     * lets the key through.
     */
    fun onDispatchKey(event: KeyEvent): Boolean {
        // keys are swallowed while logging in or animating the menu, except F4
        if (stbActivityViewModel.isLogining() || isNavigationAnimationExecuting) {
            if (134 != event.keyCode) {
                return true
            }
        }

        // The diagnostic manager receives a callback so that it can open the exit dialog through
        // the view model.
        when (mainFrameNetworkDiagnosticManager?.processOnDispatchKey(event) { showExitDialog() }) {
            MainFrameNetworkDiagnosticManager.ProcessOnDispatchKeyResult.RETURN_TRUE -> return true
            MainFrameNetworkDiagnosticManager.ProcessOnDispatchKeyResult.RETURN_FALSE -> return false
            else -> {}
        }

        return false
    }

    /**
     * Paints the window, splash and network screen backgrounds, replaces the navigation menu with
     * a newly built one and places it open or hidden, and then marks the frame as built.
     */
    internal fun rebuildStbActivityUI(mainFrame: MainFrameModel) {
        SPlog.d("StbSingleActivity", "rebuildStbActivityUI")
        // A cached background drawable is applied synchronously; otherwise Glide loads one
        // asynchronously, and the backgrounds change when it is ready.
        PictureCacheManager.get(getActivityBgResourceId())?.also { drawable ->
            val decorView = window.decorView
            ViewCompat.setBackground(decorView, drawable)
            mainFrameNetworkDiagnosticManager?.changeNetworkDetailsBG(drawable)
            mSplashScreen?.let {
                ViewCompat.setBackground(it, drawable)
            }
        } ?: run {
            // The bitmap built from the background resource with the 960 and 540 arguments is
            // blurred by BlurTransformation with radius 50 and sampling 3 before it is applied.
            GlideApp.with(this).load(decodeSampledBitmapFromResource(this.resources, getActivityBgResourceId(), 960, 540))
                .apply(RequestOptions.bitmapTransform(BlurTransformation(50, 3))).into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    val decorView = window.decorView
                    ViewCompat.setBackground(decorView, resource)
                    mainFrameNetworkDiagnosticManager?.changeNetworkDetailsBG(resource)
                    mSplashScreen?.let {
                        ViewCompat.setBackground(it, resource)
                    }
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        }

        // The height of the old menu is read before removal and used to place the new hidden menu;
        // on the first build there is no menu, so the height is 0 and a hidden menu stays at 0,
        // only invisible.
        val navMenuHeight = navMenu?.height ?: 0
        if (navMenu != null) {
            SPlog.d("Navigation", "rebuildStbActivityUI 1 navMenu?.isVisible = ${navMenu?.let { it.visibility == View.VISIBLE }}")
            // The old menu is removed so that only one menu exists in the container; the new one
            // is added last and is drawn above earlier children.
            mainContainer!!.removeView(navMenu)
        }
        navMenu = buildNavigationMenu(mainFrame.navigationItems, mainFrame.newNavigationBarItem)
        mainContainer!!.addView(navMenu)

        if (mainFrame.isNavigationBarVisible) {
            navMenu?.visibility = View.VISIBLE
            navMenu?.translationY = 0F
        } else {
            navMenu?.visibility = View.INVISIBLE
            // Example: an old menu 120 px high places the new hidden menu at translationY -120,
            // where a later SHOW slides it down to 0.
            navMenu?.translationY = 0f - navMenuHeight
        }
        SPlog.d("Navigation", "rebuildStbActivityUI 2 navMenu?.isVisible = ${navMenu?.let { it.visibility == View.VISIBLE }}")

        // From now on, buildStbActivityUI rebuilds only when the action requires it.
        isMainFrameBuild = true
        mainFrameNetworkDiagnosticManager?.paintConnectScreenButtons(viewFabric)
    }

    /**
     * Public and nullable; it is null until the first model is applied, so painter getters can
     * return null before then.
     */
    var viewFabric: ViewsFabric? = null

    override fun getStbTextViewPainter(): ViewsFabric.StbTextViewPainter? {
        return viewFabric?.stbTextViewPainter
    }

    /**
     * Version-check failures are only logged to Crashlytics and do not change the UI.
     */
    override fun onVersionCheckError(errorText: String) {
        FirebaseCrashlytics.getInstance().log(errorText)
    }

    override fun onVersionCheckIgnoreError() {
        FirebaseCrashlytics.getInstance().log("Ignore during app update")
    }

    /**
     * Keeps the returned dialog so that onResume can start the install once the download
     * completes.
     */
    override fun onAvailableNewVersionInfo(apkOutput: ApkOutput?) {
        if (apkOutput != null) {
            updateApkDialog = UpdateApkDialog.maybeShowDialog(this, this, apkOutput)
        } else {
            FirebaseCrashlytics.getInstance().log("Update app ApkOuput null")
        }
    }

    override fun getStatisticGather(): StatisticGather {
        return stbActivityViewModel.getStatisticGather()
    }

    /**
     * HOME is always the first item, and isHomeEnable always returns true, so that item cannot be
     * disabled.
     */
    override fun getFirstNavigationItem(): NavigationItems {
        return NavigationItems.HOME
    }

    override fun isTvEnable(): Boolean {
        return stbActivityViewModel.isTvEnable()
    }

    override fun isVodEnable(): Boolean {
        return stbActivityViewModel.isVodEnable()
    }

    override fun isLibraryEnable(): Boolean {
        return stbActivityViewModel.isLibraryEnable()
    }

    override fun isCatchupEnable(): Boolean {
        return stbActivityViewModel.isCatchupEnable()
    }

    override fun isEpgEnable(): Boolean {
        return stbActivityViewModel.isEpgEnable()
    }

    override fun isHomeEnable(): Boolean {
        return true
    }

    /**
     * Re-login from an announcement dialog goes through simpleLogin with this activity.
     */
    override fun onRelogin() {
        stbActivityViewModel.simpleLogin(this)
    }

    /**
     * The PIN is passed unchanged to the view model, which checks whether locked channels open
     * with it.
     */
    override fun isLockedChannelEnableWithThisPin(value: String?): Boolean {
        return stbActivityViewModel.isLockedChannelEnableWithThisPid(value)
    }


    /**
     * The early return happens only when a diagnostic manager exists and its network checking
     * state is disabled; during onCreate the manager is still null, so the splash is shown.
     */
    override fun showSplashScreen() {
        if (mainFrameNetworkDiagnosticManager?.isNetworkCheckingStateIsEnabled() == false) return

        mSplashScreen?.showSplashScreen()
        mSplashScreen?.bringToFront()
    }

    /**
     * Closing goes through the splash view's own tryCloseOutside, so this method can be called
     * when the splash is not showing.
     */
    override fun hideSplashScreen() {
        SPlog.d("SplashScreenDialog", "hideSplashScreen()")
        mSplashScreen?.tryCloseOutside()
    }

    override fun isInAppRegistration(): Boolean {
        return stbActivityViewModel.isInAppRegistration()
    }

    override fun setDefaultLockedValue() {
        stbActivityViewModel.setDefaultLockedValue()
    }

    override fun onLoginFinished() {
    }

    /**
     * Configures the shared keyboard for the caller's listener and style, then shows it and takes
     * focus so that remote keys go to it.
     */
    override fun showKeyboard(keyEventListener: BigKeyboardView.BigKeyboardKeyEventListener, defaultValue: String, keyboardType: CustomKeyboard.KeyBoardStyle,
                              isNeedShowSpacebar: Boolean, title: String, isPasswordType: Boolean) {
        keyboardView?.prepareKeyboard(keyEventListener, defaultValue, keyboardType, isNeedShowSpacebar, title, isPasswordType)
        keyboardView?.visibility = View.VISIBLE
        keyboardView?.requestFocus()
    }

    /**
     * Only hides the keyboard; the listener set in prepareKeyboard stays until the next
     * showKeyboard call.
     */
    override fun hideKeyboard() {
        keyboardView?.visibility = View.GONE
    }

    /**
     * Fragments call this after each navigation; the view model gets the same manager so it can
     * send screen events.
     */
    override fun setOutSideEventListener(outSideEventManager: OutSideEventManager?) {
        this.outSideEventManager = outSideEventManager
        stbActivityViewModel.onReceiveOutSideEventListener(outSideEventManager)
    }

    override fun onDestroy() {
        QAUtils.CrashLoggerUtils.log("--> stb activity on destroy")
        memoryInfoTimer?.cancel()
        memoryInfoTimer = null
        super.onDestroy()
        SPlog.d("StbSingleActivity", "onDestroy() ApplicationTordanor-$application")
    }

    override fun getBaseStbViewPainter(): ViewsFabric.BaseStbViewPainter? {
        return viewFabric?.stbBaseViewPainter
    }

    /**
     * FLAG_SECURE blocks screenshots and screen recording of this window when the view model
     * enables protection.
     */
    private fun enableSecureScreenRecord() {
        if (stbActivityViewModel.isScreenRecordProtectionEnable()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    override fun getMainFramePresenter(): MainFramePresenter {
        return stbActivityViewModel.getPresenter()
    }

    /**
     * Replaced in onCreate by the resource value, so the default applies only if a menu animation
     * runs before that.
     */
    internal var navigationMenuAnimationDuration: Long = NAVIGATION_MENU_ANIMATION_DURATION_DEFAULT
    /**
     * The running slide animator, kept so that a new SHOW or HIDE can cancel it; the animator
     * callbacks clear it.
     */
    internal var yTranslationNavigationMenuExecutingAnimator: Animator? = null
    /**
     * True while a menu slide runs; onDispatchKey checks it to consume other keys.
     */
    internal var isNavigationAnimationExecuting: Boolean = false

    /**
     * Reads the config held by the application, the same config used by configureContext to choose
     * the locale and theme.
     */
    override fun getAppConfig(): AppConfig {
        return (applicationContext as AppTordanor).appConfig
    }
}
