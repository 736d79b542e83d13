package com.tordanor.android.ui_mobile

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.google.android.gms.cast.framework.CastSession
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_core.domain.AppConfig
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.OutSideLoginListener
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.TV_GROUP
import com.tordanor.android.base_core.domain.announcement.Announcement
import com.tordanor.android.base_core.domain.isPlayerItems
import com.tordanor.android.base_core.domain.isSameNavigationGroup
import com.tordanor.android.base_core.domain.main_frame.MainFrameDomainModel
import com.tordanor.android.base_core.domain.main_frame.MainFrameModel
import com.tordanor.android.base_core.domain.main_frame.NavigationBarItems
import com.tordanor.android.base_core.domain.maintenance.MaintenanceEngine
import com.tordanor.android.base_core.domain.maintenance.MaintenanceListener
import com.tordanor.android.base_core.domain.media.StatisticGather
import com.tordanor.android.base_core.domain.media.StatisticGatherHolder
import com.tordanor.android.base_core.domain.update.ApkOutput
import com.tordanor.android.base_core.domain.update.UpdateActivity
import com.tordanor.android.base_core.domain.update.VersionListener
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.base_ui.FullScreenSetter
import com.tordanor.android.base_ui.KeepStateNavigator
import com.tordanor.android.base_ui.MediaFragment
import com.tordanor.android.base_ui.ThemeObservable
import com.tordanor.android.base_ui.common.AppConfigProvider
import com.tordanor.android.base_ui.common.MediaOutSideEventManager
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.views_helps.AbsAnnouncementsDialog
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.MobileMediaFragmentProvider
import com.tordanor.android.base_ui.mobile.MobileRouter
import com.tordanor.android.base_ui.mobile.ScreenDataRefresher
import com.tordanor.android.base_ui.stb.NavigationItemSelectListener
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.utils.getColorIdFromAttr
import com.tordanor.android.base_ui.views_fabric.NavigationBarItemWithImgAndDesc
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.base_ui.views_fabric.getTextColorStateListSelectedUnselected
import com.tordanor.android.ui_mobile.base_controls.AnnouncementsDialog
import com.tordanor.android.ui_mobile.base_controls.MobileBaseActivity
import com.tordanor.android.ui_mobile.cast.CastManager
import com.tordanor.android.ui_mobile.di.MobileMainFrameSubComponent
import com.tordanor.android.update_ftp.UpdateApkDialog
import com.tordanor.android.update_ftp.UpdateUtils
import com.tordanor.media_ui.presentation.stb.StbMediaFragment
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.util.Locale
import javax.inject.Inject

/**
 * Acts as router, media fragment provider, feature checker and full-screen setter for the screens
 * it hosts. Most of these interface methods pass straight through to mobileActivityViewModel or to
 * the registered OutSideEventManager.
 */
class MobileSingleActivity : MobileBaseActivity(),
        MobileRouter, Target, MobileMediaFragmentProvider, StatisticGatherHolder,
        FeatureEnableChecker, FullScreenSetter, AbsAnnouncementsDialog.ReloginListener,
        OutSideLoginListener, AppConfigProvider, UpdateActivity, VersionListener {

    /**
     * Filled by the sub-component inject call in onCreate, which runs before the ViewModelProvider
     * lookup that needs it.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Public and reassigned on every rebuildActivityUI from the new app theme, so it stays
     * uninitialized until the first rebuild.
     */
    lateinit var viewFabric: ViewsFabric
    /**
     * Obtained through ViewModelProvider with this activity as owner, so the same instance and its
     * MainFrameModel outlive a configuration-change recreation.
     */
    private lateinit var mobileActivityViewModel: MobileMainFrameViewModel
    private lateinit var navController: NavController
    /**
     * Created in onCreate; the lifecycle callbacks use safe calls, so they do nothing while it is
     * null.
     */
    private var castManager: CastManager? = null

    /**
     * Lazy because the application context is only usable once the activity is attached; the first
     * access happens in the onCreate observer setup.
     */
    private val themeObservable: ThemeObservable by lazy { (applicationContext as AppTordanor).getThemeObservable() }
    /**
     * The seven bar views are bound in initViews; reading any of them earlier throws
     * UninitializedPropertyAccessException, which is why initViews runs before the first rebuild.
     */
    private lateinit var homeNavigationView: AppCompatTextView
    private lateinit var vodNavigationView: AppCompatTextView
    private lateinit var tvNavigationView: AppCompatTextView
    private lateinit var catchupNavigationView: AppCompatTextView
    private lateinit var epgNavigationView: AppCompatTextView
    private lateinit var libraryNavigationView: AppCompatTextView
    private lateinit var settingsNavigationView: AppCompatTextView
    /**
     * The bar view returned by the last buildNavigationMenu. Visibility updates before the first
     * rebuild are skipped through the safe calls.
     */
    private var navMenu: View? = null
    private var mobileBgReloginProgress: View? = null
    private var viewThemeFabric: ViewsFabric? = null
    /**
     * Set by the current screen through setOutSideEventListener and reset to null on every
     * moveToNavigationItem, so it only ever belongs to the screen most recently registered.
     */
    private var outSideEventManager: OutSideEventManager? = null
    private var screenDataRefresher: ScreenDataRefresher? = null
    private var mainContentContainer: ViewGroup? = null
    /**
     * Read-and-clear flag consumed by isColdStart.
     */
    private var coldStart: Boolean = false
    /**
     * True when onCreate received saved state; onStart then tells the registered screen manager
     * that it was restored.
     */
    private var isRestored = false
    /**
     * Kept after the update prompt appears so that onResume can start the install once the APK is
     * on disk.
     */
    private var updateApkDialog: UpdateApkDialog? = null


    /**
     * Resumes the cast manager, then checks whether an update is ready to install.
     */
    override fun onResume() {
        super.onResume()
        castManager?.onResume()
        // Install runs only while the dialog is still showing and its file is downloaded. A null
        // APK output or path skips it. The check repeats on every resume, so the install is
        // started again each time the activity comes back under those conditions.
        updateApkDialog?.let {
            if (it.isShowing) {
                if (it.checkIfFileDownloaded()) {
                    it.apkOutput.path?.let { path ->
                        UpdateUtils.installApk(applicationContext as AppTordanor,
                                this, path, it)
                    }
                }
            }
        }
    }

    /**
     * The cast manager is paused before super.onPause, the reverse of the order used in onResume.
     */
    override fun onPause() {
        castManager?.onPause()
        super.onPause()
    }

    /**
     * Returns null when there is no cast manager or it has no session.
     */
    override fun getRemoteSession(): CastSession? {
        return castManager?.getRemoteSession()
    }


    /**
     * Applies the style resource to the activity. Only views inflated after this call pick it up;
     * views that already exist are redrawn through the view model's changeTheme.
     */
    private fun setupTheme(themeName: AppTheme?) {
        SPlog.d("SetTheme", themeName?.name.toString())
        setTheme(getRessThemeByAppThemeItem(themeName))
    }

    /**
     * Maps an AppTheme to its style, with a null or unlisted theme falling back to the light
     * default. For example, MOBILE_GRAY_MINT_THEME gives R.style.MobileGrayMintTheme, and null
     * gives R.style.MobileLightDefaultTheme.
     */
    private fun getRessThemeByAppThemeItem(themeName: AppTheme?): Int {
        return when (themeName) {
            AppTheme.MOBILE_LIGHT_DEFAULT_THEME -> R.style.MobileLightDefaultTheme
            AppTheme.MOBILE_DARK_DEFAULT_THEME -> R.style.MobileDarkDefaultTheme
            AppTheme.MOBILE_GRAY_MINT_THEME -> R.style.MobileGrayMintTheme
            AppTheme.MOBILE_RED_SPARK_THEME -> R.style.MobileRedSparkTheme
            else -> R.style.MobileLightDefaultTheme
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ((applicationContext as AppTordanor).getSubComponents()
                .getMainFrameComponents().provideMobileComponent() as MobileMainFrameSubComponent).inject(this)
        // A non-null bundle means this is a recreation, such as after rotation or recreate() from
        // changeLanguage.
        isRestored = savedInstanceState != null
        // viewModelFactory was injected just above; building the view model any earlier would read
        // an uninitialized lateinit.
        mobileActivityViewModel = ViewModelProvider(this, viewModelFactory).get(MobileMainFrameViewModel::class.java)
        // maintenanceListener is a property initializer, so it already exists when onCreate passes
        // it here.
        mobileActivityViewModel.initMaindata(maintenanceListener)
        // FLAG_SECURE depends on a view model setting, so it can only be applied after the view
        // model exists.
        enableSecureScreenRecord()
        // Narrow phones (the is_phone_less_then_600dp resource) get back the orientation saved in
        // onSaveInstanceState, or portrait when nothing was saved. Larger devices are always
        // locked to landscape.
        requestedOrientation = if (resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
            savedInstanceState?.getInt(KEY_INSTANCE_STATE_BUNDLE_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    ?: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        setContentView(R.layout.mobile_activity)
        castManager = CastManager(this, (applicationContext as AppTordanor).getAppSystemProvider())
        castManager?.initCast()
        mainContentContainer = findViewById(R.id.mobile_activity_main_content_container)
        // Must come before rebuildActivityUI, because building the bar changes the lateinit bar
        // views.
        initViews()
        SPlog.d(TAG, mobileActivityViewModel.toString())
        // When the view model survived a recreation it already holds a model, so the bar is
        // rebuilt at once whatever the model's last action was.
        if (mobileActivityViewModel.getMainFrameModel().value != null) {
            rebuildActivityUI(mobileActivityViewModel.getMainFrameModel().value!!)
        }
        // LiveData hands the latest value to a new observer once it becomes active, so the last
        // MainFrameModel action is replayed after a recreation as well.
        mobileActivityViewModel.getMainFrameModel().observe(this, Observer { mainFrame ->
            changeMobileActivityUI(mainFrame)
        })
        // A theme change first sets the activity theme for later inflation, then hands the theme
        // to the view model, which decides how to redraw.
        themeObservable.themeDataForObserve.observe(this, Observer<AppTheme> { theme ->
            SPlog.d(TAG, "theme observe $theme")
            setupTheme(theme)
            mobileActivityViewModel.changeTheme(theme)
        })
        // The KeepStateNavigator has to be added to the navigator provider before setGraph so the
        // graph can use it. The !! expects the nav host fragment to be in mobile_activity.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment_mobile)
        navController.navigatorProvider.addNavigator(KeepStateNavigator(this,
                supportFragmentManager.findFragmentById(R.id.nav_host_fragment_mobile)!!.childFragmentManager,
                R.id.nav_host_fragment_mobile, mobileActivityViewModel.isDeviceTvBox()))
        navController.setGraph(R.navigation.mobile_main_graf)

        (application as AppTordanor).getErrorObserver().getErrorDataForObserve().observe(this, Observer { error ->
            (error.requestStatus as RequestStatus.ERROR).let {
                // The cast just above expects every posted error result to carry
                // RequestStatus.ERROR; any other status type throws ClassCastException here.
                SPlog.d("ErrorProcessor", " error ${it.internalError.name}")

                // Only errors that carry a throwable are recorded as non-fatal reports in
                // Crashlytics.
                it.throwable?.let {
                    FirebaseCrashlytics.getInstance().recordException(it)
                }

                // A lost session starts a background relogin with the preloader instead of opening
                // the error screen. The isLogining guard keeps later NO_SESSION errors from
                // starting a second relogin while one is already running.
                if (it.internalError == InternalErrorResult.NO_SESSION) {

                    if (!mobileActivityViewModel.isLogining()) {
                        SPlog.d("ErrorProcessor", " error relogin ")
                        showReloginPreloader()
                        mobileActivityViewModel.reLoginInBG()
                    }

                } else {
                    SPlog.d("ErrorProcessor", " show error ")
                    // Any other error is routed through the view model as NavigationItems.ERROR
                    // with the check flag false. When it arrives, moveToNavigationItem reads the
                    // same error LiveData to fill the error screen's arguments.
                    navigationItemSelectListener.onItemSelect(NavigationItems.ERROR, false)
                }
            }
        })
        // When login is needed, the activity navigates straight to LOGIN_BEGIN here without going
        // through the view model.
        if (mobileActivityViewModel.isNeedLogin()) {
            moveToNavigationItem(NavigationItems.LOGIN_BEGIN)
        }

        (application as AppTordanor).getAnnouncementObserver().getAnnouncementsDataForObserve().observe(this, Observer { result ->
            val announcements: List<Announcement>? = result.data?.announcements
            // The tokens may be null; they are passed to the dialog as they are.
            val tokens: HashMap<String, String>? = result.data?.tokens
            // A null or empty announcement list shows nothing.
            if (announcements == null || announcements.isEmpty()) return@Observer
            // Each non-empty result opens a new dialog under the tag "dialog", with the first
            // argument set to true.
            supportFragmentManager.beginTransaction().let { ft ->
                AnnouncementsDialog.newInstance(true, announcements, tokens).show(ft, "dialog")
            }
        })

        (application as AppTordanor).getAnnouncementObserver().getAnnouncementsDataComesForObserve().observe(this, Observer {
            // This second LiveData only signals that announcements came in; the view model then
            // fetches them, and the list reaches the observer above.
            mobileActivityViewModel.getAnnouncements()
        })
    }

    private fun initViews() {
        homeNavigationView = findViewById(R.id.mobile_navigation_home_view)
        vodNavigationView = findViewById(R.id.mobile_navigation_vod_view)
        tvNavigationView = findViewById(R.id.mobile_navigation_tv_view)
        catchupNavigationView = findViewById(R.id.mobile_navigation_catchup_view)
        epgNavigationView = findViewById(R.id.mobile_navigation_epg_view)
        libraryNavigationView = findViewById(R.id.mobile_navigation_library_view)
        settingsNavigationView = findViewById(R.id.mobile_navigation_settings_view)
        mobileBgReloginProgress = findViewById(R.id.mobile_bg_relogin_progress)
    }

    /**
     * The language is saved before recreate(), so the new instance's attachBaseContext reads it
     * through applySelectedAppLanguage.
     */
    override fun changeLanguage(lang: String) {
        mobileActivityViewModel.saveAppLanguage(lang)
        recreate()
    }

    /**
     * Every instance starts from a context that already carries the selected locale and theme.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(applySelectedAppLanguage(base))
    }

    /**
     * True only while the view model's maintenance state is IN_PROGRESS.
     */
    override fun isMaintenanceInProgress(): Boolean {
        return mobileActivityViewModel.getMaintenanceState() == MaintenanceEngine.MaintenanceState.IN_PROGRESS
    }

    // Reports the cold start flag once, then clears it
    override fun isColdStart(): Boolean {
        // For example, if coldStart is true, the first call returns true and any later call
        // returns false.
        val res = coldStart
        coldStart = false
        return res
    }

    /**
     * Works on the passed context because the activity's own base context is not attached yet. The
     * configuration is copied before setLocale so the shared resources configuration stays
     * unchanged. Locale.setDefault changes the default for the whole process, not just this
     * context.
     */
    private fun applySelectedAppLanguage(context: Context): Context {
        val appConfig = (context.applicationContext as AppTordanor).getAppConfig()
        val locale = appConfig.getSelectedLanguageLocale()
        val appTheme = appConfig.getSelectedAppTheme()
        val resources = context.resources
        val configuration = resources.configuration
        val newConfig = Configuration(configuration)
        Locale.setDefault(locale)
        newConfig.setLocale(locale)
        val newContext = context.createConfigurationContext(newConfig)
        newContext.setTheme(getRessThemeByAppThemeItem(appTheme))
        return newContext
    }

    /**
     * Reuses the media fragment found under MEDIA_TAG, and otherwise adds a new StbMediaFragment
     * with no container. commitNow makes it findable right away, so a second call returns the same
     * instance instead of adding another.
     */
    override fun provideMediaFragment(): MediaFragment {
        return supportFragmentManager.findFragmentByTag(MEDIA_TAG) as? MediaFragment
                ?: StbMediaFragment().apply {
                    supportFragmentManager.beginTransaction()
                            .add(this, MEDIA_TAG)
                            .commitNow()
                }
    }

    override fun provideFragmentManager(): FragmentManager {
        return supportFragmentManager
    }

    /**
     * Every plain navigation request passes through the view model, which decides the resulting
     * MainFrameModel.
     */
    override fun moveTo(navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean) {
        navigationItemSelectListener.onItemSelect(navigationItem, isCheckErrorOrLoginIsCurrentState)
    }

    /**
     * Only three items use args; any other item is dropped without navigating.
     */
    override fun moveTo(navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean, args: Bundle) {
        when (navigationItem) {
            NavigationItems.LOGIN_CHOOSE_PROFILE -> {
                navController.navigate(R.id.mobileLoginChooseProfileFragment, args)
            }
            NavigationItems.LOGIN_CREATE_PROFILE -> {
                navController.navigate(R.id.mobileLoginCreateProfileFragment, args)
            }
            NavigationItems.SETTINGS_EDIT_PROFILE -> {
                // The view model path carries no Bundle, so the args are stored here.
                // moveToNavigationItem picks them up when SETTINGS_EDIT_PROFILE is emitted back.
                editProfileArgs = args
                moveTo(navigationItem, isCheckErrorOrLoginIsCurrentState)
            }
            else -> {
            }
        }
    }

    /**
     * The relogin preloader's visibility is also reset on every MainFrameModel emission from
     * isReloginProgressVisible.
     */
    private fun hideReloginPreloader() {
        mobileBgReloginProgress?.visibility = View.GONE
    }

    private fun showReloginPreloader() {
        mobileBgReloginProgress?.visibility = View.VISIBLE
    }

    /**
     * Holds the last edit-profile args until they are overwritten; a later edit navigation without
     * new args reuses them.
     */
    private var editProfileArgs: Bundle? = null
    /**
     * Performs the actual NavController navigation for one item. Callers are the model observer,
     * reAttaching and the needs-login path in onCreate.
     */
    private fun moveToNavigationItem(navigationItem: NavigationItems) {
        SPlog.d(TAG, "moveToNavigationItem 0 $navigationItem")
        QAUtils.onNewScreen(navigationItem.name)
        // On narrow phones, leaving any non-player item forces portrait back. For example, going
        // from TV_PLAYER in landscape to HOME sets portrait, while moving between player items
        // keeps the current orientation.
        if (!isPlayerItems(navigationItem) && resources.getBoolean(R.bool.is_phone_less_then_600dp)
                && requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // The previous screen's manager is dropped; until the new screen registers its own, back
        // presses fall through to the default handling.
        outSideEventManager = null
        when (navigationItem) {
            NavigationItems.LOGIN -> {
                navController.navigate(R.id.mobileLoginFragment)
            }
            NavigationItems.ERROR -> {
                // The safe cast gives null when no error was posted or the status is not ERROR;
                // the error screen then gets null fields.
                val errorRequest = (application as AppTordanor)
                        .getErrorObserver().getErrorDataForObserve().value?.requestStatus as? RequestStatus.ERROR
                moveToErrorScreen(errorRequest)
            }
            NavigationItems.MOVIE_MAIN -> {
                navController.navigate(R.id.mobileVodFragment)
            }
            NavigationItems.MOVIE_LIST -> {
                navController.navigate(R.id.mobileMoviesListFragment)
            }
            NavigationItems.MOVIE_CATEGORY_CONTENT -> {
                navController.navigate(R.id.mobileMoviesCategoryContentFragment)
            }
            NavigationItems.HOME -> {
                navController.navigate(R.id.mobileMainFragment)
            }
            NavigationItems.CATCH_UP -> {
                navController.navigate(R.id.mobileCatchupFragment)
            }
            NavigationItems.CATCH_UP_CONTENT -> {
                navController.navigate(R.id.mobileCatchupProgrammesFragment)
            }
            NavigationItems.CATCH_UP_PLAYER -> {
                navController.navigate(R.id.mobileCatchupPlayFragment)
            }
            NavigationItems.EPG -> {
                navController.navigate(R.id.mobileEpgFragment)
            }
            NavigationItems.LIBRARY -> {
                navController.navigate(R.id.mobileLibraryFragment)
            }
            NavigationItems.LIBRARY_PLAYER -> {
                navController.navigate(R.id.mobileLibraryPlayerFragment)
            }
            NavigationItems.LIVE_MAIN_SCREEN -> {
                navController.navigate(R.id.mobileTvMainFragment)
            }
            NavigationItems.TV_LIST -> {
                navController.navigate(R.id.mobileTvFragment)
            }
            NavigationItems.TV_PLAYER -> {
                navController.navigate(R.id.mobileTvPlayerFragment)
            }
            NavigationItems.SETTINGS -> {
                navController.navigate(R.id.mobileSettingsFragment)
            }
            NavigationItems.GLOBAL_SETTINGS -> {
                navController.navigate(R.id.mobileSettingsGlobalSettingsFragment)
            }
            NavigationItems.ACCOUNT_INFO -> {
                navController.navigate(R.id.mobileSettingsAccountInformationFragment)
            }

            NavigationItems.DEVICE_INFO -> {
                navController.navigate(R.id.mobileSettingsDeviceInformationFragment)
            }
            NavigationItems.THEMES -> {
                navController.navigate(R.id.mobileSettingsThemesFragment)
            }
            NavigationItems.SETTINGS_PROFILE -> {
                navController.navigate(R.id.mobileSettingsProfilesFragment)
            }
            NavigationItems.SETTINGS_CREATE_PROFILE -> {
                navController.navigate(R.id.mobileSettingsCreateUserProfileFragment)
            }
            NavigationItems.SETTINGS_EDIT_PROFILE -> {
                navController.navigate(R.id.mobileSettingsEditUserProfileFragment, editProfileArgs)
            }
            NavigationItems.NO_NAVIGATION -> {
                // NO_NAVIGATION is only logged, and the current screen stays.
                SPlog.e(TAG, "moveToNavigationItem 1 $navigationItem")
            }
            NavigationItems.TV_SHOW_PREVIEW -> {
                navController.navigate(R.id.mobileTvShowPreviewFragment)

            }
            // On the phone the movie and the episode play inside their preview screens, and TV shows
            // are a tab of the VOD hub.
            NavigationItems.MOVIE_PREVIEW, NavigationItems.MOVIE_PLAYER -> {
                navController.navigate(R.id.mobileVodPreviewFragment)
            }
            NavigationItems.TV_SHOW_PLAYER -> {
                navController.navigate(R.id.mobileTvShowPreviewFragment)
            }
            NavigationItems.TV_SHOW -> {
                navController.navigate(R.id.mobileVodFragment)
            }
            // The login states, and any item not listed above, open the login fragment with the
            // item in its args so the login flow knows which state to start from.
            NavigationItems.LOGIN_BEGIN,
            NavigationItems.LOGIN_CHANGE_PID,
            NavigationItems.LOGIN_SELECT_CREDENTIAL, -> {
                navigateToLoginWithNavigaionInArgs(navigationItem)
            }
            else -> {
                navigateToLoginWithNavigaionInArgs(navigationItem)
            }
        }
    }

    private fun navigateToLoginWithNavigaionInArgs(navigationItem: NavigationItems) {
        val bundle = Bundle()
        // Stored under KEY_LOGIN_BEGIN_STATE as a Serializable enum.
        bundle.putSerializable(KEY_LOGIN_BEGIN_STATE, navigationItem)
        navController.navigate(R.id.mobileLoginFragment, bundle)
    }

    /**
     * Copies every error field into the error fragment's args under the companion keys; each field
     * is null when the request is null.
     */
    private fun moveToErrorScreen(errorRequest: RequestStatus.ERROR?) {
        val bundle = Bundle()
        bundle.putString(ERROR_MESSAGE, errorRequest?.message)
        bundle.putSerializable(ERROR_THROWABLE, errorRequest?.throwable)
        bundle.putString(ERROR_RECIVED_CODE, errorRequest?.receivedHTTPErrorCode)
        bundle.putString(ERROR_RECIVED_SRV_CODE, errorRequest?.receivedServerErrorCode)
        bundle.putSerializable(ERROR_RECIVED_INTERNAL_CODE, errorRequest?.internalError)
        bundle.putSerializable(ERROR_SPAM_BLOCK_TIME, errorRequest?.spamBlockTime)
        navController.navigate(R.id.mobileErrorFragment, bundle)
    }

    /**
     * Resets the view model's locked value on every stop, before super.onStop.
     */
    override fun onStop() {
        setDefaultLockedValue()
        super.onStop()
    }

    /**
     * Returns the first enabled section in a fixed order. isHomeEnable always returns false here,
     * so the result starts at LIVE_MAIN_SCREEN. For example, with TV disabled and VOD enabled it
     * returns MOVIE_MAIN, and with nothing enabled it returns SETTINGS.
     */
    override fun getFirstNavigationItem(): NavigationItems {
        return when {
            isHomeEnable() -> NavigationItems.HOME
            isTvEnable() -> NavigationItems.LIVE_MAIN_SCREEN
            isVodEnable() -> NavigationItems.MOVIE_MAIN
            isCatchupEnable() -> NavigationItems.CATCH_UP
            isEpgEnable() -> NavigationItems.EPG
            isLibraryEnable() -> NavigationItems.LIBRARY
            else -> {
                NavigationItems.SETTINGS
            }
        }
    }

    /**
     * onStart clears data through crutchFuncForCleaDataForMaintenance, and onFinished tells the
     * current screen. onFailed posts the result to the shared error LiveData, so it reaches the
     * error observer registered in onCreate.
     */
    private val maintenanceListener = object : MaintenanceListener {
        override fun onFinished() {
            outSideEventManager?.onMaintenanceFinished()
        }

        override fun onStart() {
            mobileActivityViewModel.crutchFuncForCleaDataForMaintenance()
        }

        override fun onFailed(result: DataResult<Any>) {
            (application as AppTordanor).getErrorObserver().getErrorDataForPost().postValue(result)
        }
    }

    /**
     * All bar clicks and error routing pass through here to the view model and never navigate
     * directly.
     */
    private val navigationItemSelectListener = object : NavigationItemSelectListener {
        override fun onItemSelect(navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean) {
            mobileActivityViewModel.moveToNavigationItem(navigationItem, isCheckErrorOrLoginIsCurrentState)
        }
    }

    /**
     * Applies one MainFrameModel emission. Relogin preloader visibility is synced first on every
     * emission, then the action picks what changes.
     */
    private fun changeMobileActivityUI(mainFrame: MainFrameModel) {
        SPlog.d("Navigation", "changeMobileActivityUI " + mainFrame.mainFrameAction + "\n" +
                mainFrame.newNavigationBarItem + " " + mainFrame.oldNavigationBarItem +
                " mainFrame.isNavigationBarVisible " + mainFrame.isNavigationBarVisible)
        if (mainFrame.isReloginProgressVisible) showReloginPreloader()
        else hideReloginPreloader()
        when (mainFrame.mainFrameAction) {
            // A full rebuild re-creates the view fabrics, the background and the bar, but does not
            // navigate.
            MainFrameDomainModel.MainFrameChange.REDRAWING -> {
                rebuildActivityUI(mainFrame)
            }
            MainFrameDomainModel.MainFrameChange.REFRESH_DATA_ITEM -> {
                // Reaches only the screen that last called setScreenDataRefresher; with none set,
                // nothing happens.
                refreshScreenData()
            }
            MainFrameDomainModel.MainFrameChange.NAVIGATE_ONLY -> {
                // Navigates, then applies the model's bar visibility without changing the bar
                // selection.
                moveToNavigationItem(mainFrame.navigationItem)
                if (mainFrame.isNavigationBarVisible) {
                    navMenu?.visibility = View.VISIBLE
                } else navMenu?.visibility = View.GONE
            }
            MainFrameDomainModel.MainFrameChange.HIDE_NAVIGATION_BAR -> {
                SPlog.d("Navigation", "HIDE_NAVIGATION_BAR  ")
                navMenu?.visibility = View.GONE
            }
            MainFrameDomainModel.MainFrameChange.SHOW_NAVIGATION_BAR -> {
                SPlog.d("Navigation", "SHOW_NAVIGATION_BAR ")
                navMenu?.visibility = View.VISIBLE
            }
            MainFrameDomainModel.MainFrameChange.REDRAW_THEME_DEPENDENT_VIEWS -> {
                rebuildActivityUI(mainFrame)
            }
            MainFrameDomainModel.MainFrameChange.CHANGE_NAVIGATION_BAR_ITEM -> {
                SPlog.d("Navigation", " CHANGE_NAVIGATION_BAR_ITEM " + mainFrame.navigationItem
                        + " old " + mainFrame.oldNavigationBarItem +
                        " new " + mainFrame.newNavigationBarItem)

                // Navigates first, then moves the selection highlight. removeNavigationSelection
                // needs a bar that was already built.
                moveToNavigationItem(mainFrame.navigationItem)

                removeNavigationSelection()
                // VOD and TV_SHOWS resolve to the same view; APPS and SEARCH give null, which
                // leaves no item selected.
                val newNaavigationItem =
                        getNavigationItemView(mainFrame.navigationItems, mainFrame.newNavigationBarItem)
                newNaavigationItem?.isSelected = true

                SPlog.d("Navigation", " CHANGE_NAVIGATION_BAR_ITEM new $newNaavigationItem")
            }
            MainFrameDomainModel.MainFrameChange.CHANGE_NAVIGATION_BAR_ITEM_FROM_LOGIN -> {
                // The bar is rebuilt before navigating so that its items match the state after
                // login. showNavigationMenu then asks the view model to show it, which leads to a
                // further emission.
                rebuildActivityUI(mainFrame)
                moveToNavigationItem(mainFrame.navigationItem)
                val newNaavigationItem =
                        getNavigationItemView(mainFrame.navigationItems, mainFrame.newNavigationBarItem)
                newNaavigationItem?.isSelected = true
                showNavigationMenu()
            }
            else -> {
            }
        }
    }

    private fun refreshScreenData() {
        screenDataRefresher?.refreshDataScreen()
    }

    /**
     * Clears the selected state on every child of the built bar. Reading a null navMenu here
     * throws, so this needs a prior rebuild.
     */
    private fun removeNavigationSelection() {
        (navMenu as ConstraintLayout).let { viewGroup ->
            viewGroup.children.forEach {
                it.isSelected = false
            }
        }
    }

    /**
     * Returns the bar view for a bar item. The loop body returns on the first child, so the result
     * depends only on navigationBarItem once the bar has any child. A null or empty bar gives
     * null.
     */
    private fun getNavigationItemView(allNavigationBarItems: List<NavigationBarItems>, navigationBarItem: NavigationBarItems): View? {
        navMenu?.let { navigationMenu ->
            (navigationMenu as ConstraintLayout).children.forEachIndexed { _, _ ->
                when (navigationBarItem) {
                    NavigationBarItems.HOME -> return homeNavigationView
                    NavigationBarItems.TV -> return tvNavigationView
                    NavigationBarItems.VOD,
                    NavigationBarItems.TV_SHOWS -> return vodNavigationView
                    NavigationBarItems.EPG -> return epgNavigationView
                    NavigationBarItems.LIBRARY -> return libraryNavigationView
                    NavigationBarItems.SETTINGS -> return settingsNavigationView
                    NavigationBarItems.CATCH_UP -> return catchupNavigationView
                    NavigationBarItems.APPS -> return null
                    NavigationBarItems.SEARCH -> return null
                }
            }
        }
        return null
    }

    /**
     * Both fabrics are made from the same new theme: viewFabric is public, and viewThemeFabric
     * builds the bar. The activity background is refreshed before the bar so both follow the
     * theme.
     */
    private fun rebuildActivityUI(mainFrame: MainFrameModel) {
        SPlog.d("Navigation", "rebuildActivityUI ${mainFrame.isNavigationBarVisible} ${mainFrame.navigationItem}")
        val appContext = applicationContext
        viewFabric = ViewsFabric(appContext, mainFrame.newAppTheme)
        viewThemeFabric = ViewsFabric(appContext, mainFrame.newAppTheme)
        AppPainter.refreshActivityBackground(this, this, getActivityBgResourceId(),
                getActivityBgResourceId())
        // The !! holds because viewThemeFabric was assigned two lines above.
        navMenu = buildNavigationMenu(viewThemeFabric!!, mainFrame.navigationItems, mainFrame.navigationItem)
        if (mainFrame.isNavigationBarVisible) {
            navMenu?.visibility = View.VISIBLE
        } else {
            navMenu?.visibility = View.GONE
        }
    }

    /**
     * Reuses the layout's existing bar instead of inflating a new one. The layoutParams built here
     * are not passed on.
     */
    private fun buildNavigationMenu(viewFabric: ViewsFabric, navigationItems: List<NavigationBarItems>,
                                    newNavigationItem: NavigationItems): View {
        val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.BOTTOM
        SPlog.d(TAG, "mobileActivityUiBuilder ${themeObservable.themeDataForObserve.value}")

        val navigationBar = findViewById<ConstraintLayout>(R.id.mobile_navigation_bar)
        navigationBar?.let {
            // The tint comes from the theme attribute custom_theme_card_body_color, so it follows
            // the activity's current theme.
            it.backgroundTintList =
                    ContextCompat.getColorStateList(applicationContext, getColorIdFromAttr(this,
                            R.attr.custom_theme_card_body_color))
        }
        val builder = viewFabric.getMobileNavigationBarBuilder(navigationBar)
        // Consume touches on the bar so they don't pass to the content below
        navigationBar.setOnTouchListener { _, _ -> true }
        // All items are hidden first, and only items in navigationItems are made visible again. A
        // feature removed from the list therefore disappears on the next rebuild.
        disableNavigationBarItems()
        for (navigationItem in navigationItems) {
            val navigationItemImpl = createNavigationBarItemWithImgAndDesc(navigationItem)
            navigationItemImpl?.let {
                builder.addNavigationItemWithImgAndDesc(it)
                // An item is selected when isSameNavigationGroup matches its navigation item with
                // the target; items with no navigation item keep their current state.
                navigationItem.getNavigationItem()?.let { item ->
                    it.textView.isSelected = isSameNavigationGroup(item, newNavigationItem)
                }
            }
        }
        return builder.buildMobile()
    }

    /**
     * Home is hidden as well, so it only shows when the list contains HOME.
     */
    private fun disableNavigationBarItems() {
        vodNavigationView.visibility = View.GONE
        tvNavigationView.visibility = View.GONE
        catchupNavigationView.visibility = View.GONE
        epgNavigationView.visibility = View.GONE
        libraryNavigationView.visibility = View.GONE
        settingsNavigationView.visibility = View.GONE
        homeNavigationView.visibility = View.GONE
    }

    /**
     * Each supported bar item gets its label, click handler and visibility set on its fixed view,
     * then is wrapped with its selector icon. APPS, TV_SHOWS and SEARCH return null and are never
     * added to the bar.
     */
    private fun createNavigationBarItemWithImgAndDesc(navigationBarItem: NavigationBarItems): NavigationBarItemWithImgAndDesc? {
        var item: NavigationBarItemWithImgAndDesc?

        when (navigationBarItem) {
            NavigationBarItems.HOME -> {
                homeNavigationView.text = this.getString(R.string.navigation_home_header)
                homeNavigationView.setOnClickListener { navigationItemSelectListener.onItemSelect(NavigationItems.HOME, true) }
                homeNavigationView.visibility = View.VISIBLE
                item = NavigationBarItemWithImgAndDesc(
                        homeNavigationView,
                        getDrawable(R.drawable.mobile_ic_home_selector))
            }
            NavigationBarItems.VOD -> {
                vodNavigationView.text = this.getString(R.string.mobile_navigation_vod_header)
                vodNavigationView.setOnClickListener { navigationItemSelectListener.onItemSelect(NavigationItems.MOVIE_MAIN, true) }
                vodNavigationView.visibility = View.VISIBLE
                item = NavigationBarItemWithImgAndDesc(
                        vodNavigationView,
                        getDrawable(R.drawable.ic_vod_selector))
            }
            NavigationBarItems.TV -> {
                tvNavigationView.text = this.getString(R.string.mobile_navigation_tv_header)
                // TV and EPG clicks first reset the current TV screen's last selection when
                // needed, then request navigation.
                tvNavigationView.setOnClickListener {
                    resetFragmentValuesIfNeeded()
                    navigationItemSelectListener.onItemSelect(NavigationItems.LIVE_MAIN_SCREEN, true)
                }
                tvNavigationView.visibility = View.VISIBLE
                item = NavigationBarItemWithImgAndDesc(
                        tvNavigationView,
                        getDrawable(R.drawable.ic_tv_selector))
            }
            NavigationBarItems.CATCH_UP -> {
                catchupNavigationView.text = this.getString(R.string.mobile_navigation_catchup_header)
                catchupNavigationView.setOnClickListener { navigationItemSelectListener.onItemSelect(NavigationItems.CATCH_UP, true) }
                catchupNavigationView.visibility = View.VISIBLE
                item = NavigationBarItemWithImgAndDesc(
                        catchupNavigationView,
                        getDrawable(R.drawable.ic_catchup_selector))
            }
            NavigationBarItems.EPG -> {
                epgNavigationView.text = this.getString(R.string.mobile_navigation_epg_header)
                epgNavigationView.setOnClickListener {
                    resetFragmentValuesIfNeeded()
                    navigationItemSelectListener.onItemSelect(NavigationItems.EPG, true)
                }
                epgNavigationView.visibility = View.VISIBLE
                item = NavigationBarItemWithImgAndDesc(
                        epgNavigationView,
                        getDrawable(R.drawable.ic_epg_selector))
            }
            NavigationBarItems.LIBRARY -> {
                libraryNavigationView.text = this.getString(R.string.mobile_navigation_library_header)
                libraryNavigationView.setOnClickListener { navigationItemSelectListener.onItemSelect(NavigationItems.LIBRARY, true) }
                libraryNavigationView.visibility = View.VISIBLE
                item = NavigationBarItemWithImgAndDesc(
                        libraryNavigationView,
                        getDrawable(R.drawable.ic_library_selector))
            }
            NavigationBarItems.SETTINGS -> {
                settingsNavigationView.text = this.getString(R.string.mobile_navigation_settings_header)
                settingsNavigationView.setOnClickListener { navigationItemSelectListener.onItemSelect(NavigationItems.SETTINGS, true) }
                settingsNavigationView.visibility = View.VISIBLE
                item = NavigationBarItemWithImgAndDesc(
                        settingsNavigationView,
                        getDrawable(R.drawable.ic_settings_selector))
            }
            NavigationBarItems.APPS,
            NavigationBarItems.TV_SHOWS,
            NavigationBarItems.SEARCH -> {
                item = null
            }
        }
        // Shared styling for every created item: the text is centered on one line, with the accent
        // color when selected and the body text color otherwise.
        item?.let {
            it.textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
            it.textView.setTextColor(
                    getTextColorStateListSelectedUnselected(
                            getColorFromAttr(this, R.attr.custom_theme_accent_color),
                            getColorFromAttr(this, R.attr.custom_theme_body_text_color)))
            it.textView.gravity = Gravity.CENTER
            it.textView.setSingleLine()
            // API 23 and above use the single-argument setTextAppearance; older versions need the
            // context overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                it.textView.setTextAppearance(R.style.TextStyle_12px_6sp)
            } else {
                it.textView.setTextAppearance(this.applicationContext, R.style.TextStyle_12px_6sp)
            }
            it.textView.isFocusable = true
            it.textView.isClickable = true
        }
        return item
    }


    override fun getStatisticGather(): StatisticGather {
        return mobileActivityViewModel.getStatisticGather()
    }

    /**
     * Picasso Target callbacks set the window background from the loaded image; nothing is shown
     * while loading.
     */
    override fun onPrepareLoad(placeHolderDrawable: Drawable) {
    }

    override fun onBitmapFailed(e: java.lang.Exception?, errorDrawable: Drawable?) {
        // A null error drawable removes the window background.
        window.setBackgroundDrawable(errorDrawable)
    }

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        val background = BitmapDrawable(resources, bitmap)
        window.setBackgroundDrawable(background)
    }


    /**
     * Navigates directly, without going through the view model.
     */
    override fun reAttaching(navigationItem: NavigationItems) {
        moveToNavigationItem(navigationItem)
    }

    override fun enableNavigation(enable: Boolean) {
        mobileActivityViewModel.enableNavigation(enable)
    }

    override fun showNavigationMenu() {
        mobileActivityViewModel.showNavigationMenu()
    }

    override fun hideNavigationMenu() {
        mobileActivityViewModel.hideNavigationMenu()
    }

    /**
     * Always false here, so HOME is never the first navigation item.
     */
    override fun isHomeEnable(): Boolean {
        return false
    }

    override fun onBackPressed() {
        SPlog.d(TAG_BSL, " onBackPressed ")
        // The current screen gets the first chance; only a manager that returns true stops the
        // default back handling, and no manager means the default always runs.
        if (outSideEventManager?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

    /**
     * Only acts while the current item is in TV_GROUP and is not LIVE_MAIN_SCREEN. For example,
     * tapping TV while on TV_PLAYER tells the screen manager to reset its last selection, while
     * tapping it on LIVE_MAIN_SCREEN does nothing.
     */
    fun resetFragmentValuesIfNeeded() {
        mobileActivityViewModel.getMainFrameModel().value?.navigationItem?.let { currentNavItem ->
            if (TV_GROUP.contains(currentNavItem)) {
                if (currentNavItem != NavigationItems.LIVE_MAIN_SCREEN) {
                    outSideEventManager?.onResetLastSelectionLogic()
                }
            }
        }
    }

    override fun isTvEnable(): Boolean {
        return mobileActivityViewModel.isTvEnable()
    }

    override fun isVodEnable(): Boolean {
        return mobileActivityViewModel.isVodEnable()
    }

    override fun isLibraryEnable(): Boolean {
        return mobileActivityViewModel.isLibraryEnable()
    }

    override fun isCatchupEnable(): Boolean {
        return mobileActivityViewModel.isCatchupEnable()
    }

    override fun isEpgEnable(): Boolean {
        return mobileActivityViewModel.isEpgEnable()
    }

    override fun isLockedChannelEnableWithThisPin(pin: String?): Boolean {
        // The pin is passed on unchanged, including null.
        return mobileActivityViewModel.isLockedChannelEnableWithThisPid(pin)
    }

    override fun isInAppRegistration(): Boolean {
        return mobileActivityViewModel.isInAppRegistration()
    }

    override fun setDefaultLockedValue() {
        mobileActivityViewModel.setDefaultLockedValue()
    }

    override fun getPreviousNavItem(): NavigationItems? {
        return mobileActivityViewModel.getPreviousNavigaionItem()
    }

    override fun getCurrentNavItem(): NavigationItems? {
        // Null when no screen manager is registered, for example right after a navigation.
        return outSideEventManager?.getCurrentNavItemFromFragment()
    }

    override fun showExitDialog() {
        mobileActivityViewModel.showExitDialog()
    }

    /**
     * Clears all use-case data before asking the view model for LOGIN_BEGIN, so the login screen
     * starts with nothing left over.
     */
    override fun logoutAndClearAll() {
        mobileActivityViewModel.clearAllUseCaseData()
        moveTo(NavigationItems.LOGIN_BEGIN, isCheckErrorOrLoginIsCurrentState = true)
    }

    override fun onStartScreen(screen: Fragment, navigationItem: NavigationItems, isNeedRefreshSession: Boolean) {
        mobileActivityViewModel.onStartScreen(screen, navigationItem, isNeedRefreshSession)
    }

    override fun onStopScreen(screen: Fragment, navigationItem: NavigationItems) {
        mobileActivityViewModel.onStopScreen(screen, navigationItem)
    }

    /**
     * A screen can pass null to unregister itself.
     */
    override fun setScreenDataRefresher(screenDataRefresher: ScreenDataRefresher?) {
        this.screenDataRefresher = screenDataRefresher
    }

    override fun setOutSideEventListener(eventManager: OutSideEventManager?) {
        outSideEventManager = eventManager
        // Media managers are also handed to the cast manager; other managers only receive the
        // activity's events.
        if (eventManager is MediaOutSideEventManager) {
            castManager?.setOutSideEventManager(eventManager)
        }
    }

    override fun onStart() {
        super.onStart()
        // The new-version check runs on every start, with this activity as both caller and
        // listener.
        mobileActivityViewModel.checkNewVersion(this, this)
        // isRestored stays true for the instance's lifetime, so every onStart of a recreated
        // activity calls onRestored.
        if (isRestored) {
            SPlog.d("Player",  " ActivitySideEventManager onStart $outSideEventManager ")
            outSideEventManager?.onRestored()
        }
        startBgCheckConnectionIfNeeded()
    }

    override fun setFullScreen() {
        // Hides the status and navigation bars with sticky immersive mode; the layout flags keep
        // content laid out as if the bars were hidden.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    override fun clearFullScreen() {
        // Resets all system UI flags, which brings both bars back.
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }

    override fun onDestroy() {
        QAUtils.CrashLoggerUtils.log("--> mobile activity on destroy")
        super.onDestroy()
    }

    override fun onRelogin() {
        // Triggered from the announcements dialog and handled by the view model with this activity
        // passed in.
        mobileActivityViewModel.simpleLogin(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate, but only narrow phones use it.
        outState.putInt(KEY_INSTANCE_STATE_BUNDLE_ORIENTATION, requestedOrientation)
    }

    private fun startBgCheckConnectionIfNeeded() {
        // An empty observer keeps the connection state LiveData active
        mobileActivityViewModel.getNetworkConnectionStateObservable().observe(this, Observer { })
        // Runs on every onStart; the guard stops a second background checker from starting while
        // one is running.
        if (!mobileActivityViewModel.isConnectChecking()) {
            mobileActivityViewModel.startBackgroundInternetChecking()
        }
    }

    private fun enableSecureScreenRecord() {
        // When enabled, FLAG_SECURE blocks screenshots and screen recording of this window.
        if (mobileActivityViewModel.isScreenRecordProtectionEnable()) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    override fun getAppConfig(): AppConfig {
        return (applicationContext as AppTordanor).getAppConfig()
    }

    override fun onAvailableNewVersionInfo(apkOutput: ApkOutput?) {
        // A null output means no dialog; it is only logged to Crashlytics.
        if (apkOutput != null) {
            Log.d("Update", "Show update dialog")
            // Keeps whatever maybeShowDialog returns, which may be null, so onResume can check it.
            updateApkDialog = UpdateApkDialog.maybeShowDialog(this, this, apkOutput)
        } else {
            FirebaseCrashlytics.getInstance().log("Update app ApkOuput null")
        }
    }

    override fun onVersionCheckIgnoreError() {
        FirebaseCrashlytics.getInstance().log("Ignore during app update")
    }

    override fun onVersionCheckError(errorText: String) {
        FirebaseCrashlytics.getInstance().log(errorText)
    }

    override fun onLoginFinished() {
    }

    /**
     * Bundle keys shared between this activity and the login and error fragments, plus the media
     * fragment tag and the saved-orientation key.
     */
    companion object {

        private const val TAG = "MobileSingleActivity"
        private const val TAG_BSL = "MobSingleActivity"
        private const val MEDIA_TAG = "MEDIA_MOBILE"
        private const val KEY_INSTANCE_STATE_BUNDLE_ORIENTATION = "KEY_INSTANCE_STATE_BUNDLE_ORIENTATION"
        private const val KEY_LOGIN_BEGIN_STATE = "KEY_LOGIN_BEGIN_STATE"
        private const val ERROR_MESSAGE = "message"
        private const val ERROR_THROWABLE = "throwable"
        private const val ERROR_RECIVED_CODE = "receivedHTTPErrorCode"
        private const val ERROR_RECIVED_SRV_CODE = "receivedServerErrorCode"
        private const val ERROR_RECIVED_INTERNAL_CODE = "InternalErrorResult"
        private const val ERROR_SPAM_BLOCK_TIME = "ERROR_SPAM_BLOCK_TIME"

        /**
         * Starts the activity with a plain explicit intent and no extra flags.
         */
        fun startInit(context: Context) {
            context.startActivity(Intent(context, MobileSingleActivity::class.java))
        }
    }
}
