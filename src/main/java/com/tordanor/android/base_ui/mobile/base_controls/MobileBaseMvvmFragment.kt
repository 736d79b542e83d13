/*
 * Generic MVVM fragment base that ties together a view model, the app theme and a host that may
 * act as a router, across the fragment lifecycle. onCreate builds the view model after injection,
 * and onAttach caches the theme source. onViewCreated takes a snapshot of the current theme,
 * builds a ViewsFabric from it and then observes later theme changes. A theme change, or a refresh
 * request from the router, detaches and reattaches the fragment so its views are rebuilt. onStart
 * and onStop report the screen to the host when it implements MobileRouter.
 */
package com.tordanor.android.base_ui.mobile.base_controls

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.ThemeObservable
import com.tordanor.android.base_ui.common.AppConfigProvider
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.MobileMediaFragmentProvider
import com.tordanor.android.base_ui.mobile.MobileRouter
import com.tordanor.android.base_ui.mobile.ScreenDataRefresher
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

abstract class MobileBaseMvvmFragment<VM : MobileBaseViewModel> : MobileBaseFragment(), ScreenDataRefresher {
    @get:JvmName("viewModelProperty")
    lateinit var viewModel: VM
        protected set

    @get:JvmName("viewFabricProperty")
    protected lateinit var viewFabric: ViewsFabric
    /**
     * Set by subclasses in provideOutSideEventManager during onViewCreated and cleared in
     * onDestroyView, so it exists only while the view does.
     */
    @get:JvmName("outSideEventManagerProperty")
    @set:JvmName("setOutSideEventManagerProperty")
    protected var outSideEventManager: OutSideEventManager? = null
    @get:JvmName("themeObservableProperty")
    protected var themeObservable: ThemeObservable? = null
    private var inflater: LayoutInflater? = null
    private lateinit var currentTheme: AppTheme

    @set:JvmName("setGoingAnotherFeatureProperty")
    var isGoingAnotherFeature = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate has called injectComponents, so provideViewModel can rely on
        // viewModelFactory.
        viewModel = provideViewModel()
    }

    override fun onStart() {
        viewModel.setDefaultStrategy()
        super.onStart()
        onStartScreen()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only screens tied to a navigation item register with the router as its
        // ScreenDataRefresher.
        if (fragmentNavigationItemIdentification != NavigationItems.NO_NAVIGATION) {
            SPlog.d("MobileBaseMVVMFr", " onCreateView $fragmentNavigationItemIdentification")
            val router = (context as? MobileRouter)
            router?.setScreenDataRefresher(this)
        }
        return inflater.inflate(provideLayoutId(), container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (themeObservable == null) {
            themeObservable = (context.applicationContext as AppTordanor).themeObservable
        }
    }

    val router: MobileRouter?
        @JvmName("routerProperty")
        get() = context as? MobileRouter

    val appConfigProvider: AppConfigProvider?
        @JvmName("appConfigProviderProperty")
        get() = context as? AppConfigProvider

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        provideOutSideEventManager()
        viewModel.setDefaultStrategy()
        isGoingAnotherFeature = true

        // Requires onAttach to have set themeObservable and the theme LiveData to already hold a
        // value; if either is null, this line throws.
        currentTheme = themeObservable!!.getThemeDataForObserve().value!!
        viewFabric = ViewsFabric(view.context.applicationContext, currentTheme)

        themeObservable!!.getThemeDataForObserve().observe(viewLifecycleOwner, themeObserver)
    }

    // Rebuilds the fragment's views when the app theme changes
    private val themeObserver = Observer<AppTheme> { theme ->
        SPlog.d("MobileBaseMvvmFragment", "theme observe $theme")
        // LiveData delivers its current value when observing starts, and that value equals the
        // snapshot taken in onViewCreated, so only a real theme change triggers recreation.
        if (currentTheme != theme) {
            recreatingFragmentsViews()
        }
    }

    val featureChecker: FeatureEnableChecker?
        @JvmName("featureCheckerProperty")
        get() = context as? FeatureEnableChecker

    val mediaFragmentProvider: MobileMediaFragmentProvider?
        @JvmName("mediaFragmentProviderProperty")
        get() {
            return (activity as? MobileMediaFragmentProvider)
        }

    abstract fun provideLayoutId(): Int

    abstract fun provideViewModel(): VM

    override fun onStop() {
        val isLeaveFromLaunchScreen = isGoingAnotherFeature
        super.onStop()
        onStopScreen()
    }

    fun onStartScreen() {
        router?.onStartScreen(this, fragmentNavigationItemIdentification, isNeedRefreshSessionWhenScreenOnStarting)
    }

    fun onStopScreen() {
        router?.onStopScreen(this, fragmentNavigationItemIdentification)
    }

    private fun recreatingFragmentsViews() {
        reattachNavigationItemsForRecreatingFragmentsViews()
    }

    private fun reattachNavigationItemsForRecreatingFragmentsViews() {
        SPlog.d("MobileBaseFragment", "getFragmentNavigationItemIdentification() $fragmentNavigationItemIdentification")
        if (fragmentNavigationItemIdentification != NavigationItems.NO_NAVIGATION) {
            // Navigation screens are detached and the router is asked to reattach them by item.
            // Other screens are detached and attached in one transaction, which recreates the view
            // and reruns onViewCreated with the new theme. The router is asked only once the
            // queued detach has run, so it finds the screen detached and attaches it again.
            fragmentManager!!.beginTransaction().detach(this).commit()
            Handler(Looper.getMainLooper()).post { router?.reAttaching(fragmentNavigationItemIdentification) }
        } else {
            fragmentManager!!.beginTransaction().detach(this).attach(this).commit()
        }
    }

    override fun refreshDataScreen() {
        reattachNavigationItemsForRecreatingFragmentsViews()
    }

    abstract fun provideOutSideEventManager()

    abstract fun getFragmentNavigationItemIdentification(): NavigationItems

    /*
     * Property and getter forms of the members of this class, as the screens read them either way.
     * The JVM names keep each pair apart.
     */
    val fragmentNavigationItemIdentification: NavigationItems @JvmName("fragmentNavigationItemIdentificationProperty") get() = getFragmentNavigationItemIdentification()
    fun getRouter(): MobileRouter? = router
    fun getAppConfigProvider(): AppConfigProvider? = appConfigProvider
    fun getFeatureChecker(): FeatureEnableChecker? = featureChecker
    fun getMediaFragmentProvider(): MobileMediaFragmentProvider? = mediaFragmentProvider
    fun getViewModel(): VM = viewModel
    fun getViewFabric(): ViewsFabric = viewFabric
    fun getThemeObservable(): ThemeObservable? = themeObservable
    fun getOutSideEventManager(): OutSideEventManager? = outSideEventManager
    fun setOutSideEventManager(value: OutSideEventManager?) {
        outSideEventManager = value
    }
    fun setGoingAnotherFeature(value: Boolean) {
        isGoingAnotherFeature = value
    }

    /**
     * Passed to the router on every start; subclasses can override it to send false instead.
     */
    open val isNeedRefreshSessionWhenScreenOnStarting: Boolean
        get() = true

    override fun onDestroyView() {
        outSideEventManager = null
        super.onDestroyView()
    }
}
