/*
 * Base for set-top-box screens that pair a layout with a view model. onCreateView gets the view
 * model from the subclass and inflates its layout. onViewCreated resets the view model to its
 * default strategy, builds the view factory for the current theme and observes theme changes. A
 * real theme change detaches the fragment so its views are rebuilt. Host services such as the
 * router are found by safe casts of the context, so every call through them is skipped when the
 * host lacks that interface.
 */
package com.tordanor.android.base_ui.stb.base_controls

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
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
import com.tordanor.android.base_ui.stb.KeyboardControl
import com.tordanor.android.base_ui.stb.ScreenDataRefresher
import com.tordanor.android.base_ui.stb.StbMediaFragmentProvider
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

abstract class StbBaseMvvmFragment<VM : StbBaseViewModel> : StbBaseFragment(), ScreenDataRefresher {

    @get:JvmName("viewModelProperty")
    lateinit var viewModel: VM
        protected set

    protected var isActivityRestored = false
    private var inflater: LayoutInflater? = null

    @get:JvmName("viewFabricProperty")
    protected lateinit var viewFabric: ViewsFabric
    @get:JvmName("themeObservableProperty")
    protected var themeObservable: ThemeObservable? = null

    private lateinit var currentTheme: AppTheme

    @get:JvmName("outSideEventManagerProperty")
    @set:JvmName("setOutSideEventManagerProperty")
    protected var outSideEventManager: OutSideEventManager? = null

    @set:JvmName("setGoingAnotherFeatureProperty")
    protected var isGoingAnotherFeature = true

    private val themeObserver = object : Observer<AppTheme> {
        override fun onChanged(theme: AppTheme) {
            SPlog.d("StbBaseMvvmFragment", "theme observe $theme")
            // currentTheme is the theme the views were built with. An equal emission, such as the
            // current value LiveData delivers on observe, does nothing, so only a real change
            // rebuilds.
            if (currentTheme != theme) {
                recreatingFragmentsViews()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewModel = provideViewModel()

        // Only screens tied to a navigation item register with the router as data refreshers,
        // which is how refreshDataScreen can later reach them.
        if (getFragmentNavigationItemIdentification() != NavigationItems.NO_NAVIGATION) {
            SPlog.d("StbBaseMVVMFr", " onCreateView " + getFragmentNavigationItemIdentification())
            (context as? StbRouter)?.addScreenDataRefresher(this)
        }

        return inflater.inflate(provideLayoutId(), container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Filled once from the application; later attaches keep the existing instance.
        if (themeObservable == null) themeObservable = (context.applicationContext as AppTordanor).themeObservable
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        provideOutSideEventManager()

        // Counts as false when the host is not a StbRouter.
        isActivityRestored = (getRouter()?.isActivityRestored() == true)
        SPlog.d("StbBaseMvvmFr", "fragment $this${"\n"}onViewCreated")

        viewModel.setDefaultStrategy()

        isGoingAnotherFeature = true

        // Both !! require the theme LiveData to already hold a value when the view exists. The
        // captured theme seeds both the view factory and the change check in themeObserver, so it
        // must be set before observing.
        currentTheme = themeObservable!!.getThemeDataForObserve().value!!
        viewFabric = ViewsFabric(view.context.applicationContext, currentTheme)
        themeObservable!!.getThemeDataForObserve().observe(viewLifecycleOwner, themeObserver)
    }

    private fun recreatingFragmentsViews() {
        reattachNavigationItemsForRecreatingFragmentsViews()
    }

    private fun reattachNavigationItemsForRecreatingFragmentsViews() {
        // Navigation screens are detached and handed to the router to re-attach by their item,
        // once the queued detach has run. Others detach and attach themselves in one transaction,
        // which recreates the view and, through onViewCreated, re-reads the theme. Neither commits
        // synchronously, as a change delivered while the screen starts would throw.
        if(getFragmentNavigationItemIdentification() != NavigationItems.NO_NAVIGATION) {
            SPlog.d("StbBaseFragment", "getFragmentNavigationItemIdentification() " + getFragmentNavigationItemIdentification())
            fragmentManager!!.beginTransaction().detach(this).commit()
            Handler(Looper.getMainLooper()).post { getRouter()?.reAttaching(getFragmentNavigationItemIdentification()) }
        } else {
            fragmentManager!!.beginTransaction().detach(this).attach(this).commit()
        }
    }

    override fun onStop() {
        super.onStop()

        onStopScreen()
    }

    override fun onStart() {
        super.onStart()

        onStartScreen()
    }

    override fun onResume() {
        super.onResume()

        Log.i("app", " onResume ${this::class.java.name} ")
    }

    fun onStartScreen() {
        // The two overridable flags let a subclass change what is passed to the router on every
        // start; both default to true.
        val isNeedToCheckSessionCheckTime = isNeedToCheckLatestRefreshSessionTime()
        getRouter()?.onStartScreen(this, getFragmentNavigationItemIdentification(), isNeedRefreshSessionWhenScreenOnStarting(), isNeedToCheckSessionCheckTime)
    }

    fun onStopScreen() {
        getRouter()?.onStopScreen(this, getFragmentNavigationItemIdentification())
    }

    fun getRouter() = (context as? StbRouter)

    fun getAppConfigProvider() = (context as? AppConfigProvider)

    fun getFeatureChecker() = (context as? FeatureEnableChecker)

    fun getKeyboardControl() = (context as? KeyboardControl)

    fun getMediaFragmentProvider() = (activity as? StbMediaFragmentProvider)

    /*
     * Property and getter forms of the members above, as the screens read them either way. The JVM
     * names keep each pair apart.
     */
    val router: StbRouter? @JvmName("routerProperty") get() = getRouter()
    val appConfigProvider: AppConfigProvider? @JvmName("appConfigProviderProperty") get() = getAppConfigProvider()
    val featureChecker: FeatureEnableChecker? @JvmName("featureCheckerProperty") get() = getFeatureChecker()
    val keyboardControl: KeyboardControl? @JvmName("keyboardControlProperty") get() = getKeyboardControl()
    val mediaFragmentProvider: StbMediaFragmentProvider? @JvmName("mediaFragmentProviderProperty") get() = getMediaFragmentProvider()
    val fragmentNavigationItemIdentification: NavigationItems @JvmName("fragmentNavigationItemIdentificationProperty") get() = getFragmentNavigationItemIdentification()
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

    protected open fun isNeedToCheckLatestRefreshSessionTime(): Boolean = true

    open fun isNeedRefreshSessionWhenScreenOnStarting() = true

    override fun onRefreshScreenData() {
        // do nothing
    }

    /**
     * A refresh request from the router rebuilds this fragment's views the same way a theme change
     * does.
     */
    override fun refreshDataScreen() {
        reattachNavigationItemsForRecreatingFragmentsViews()
    }

    abstract fun provideViewModel(): VM

    abstract fun getFragmentNavigationItemIdentification(): NavigationItems

    abstract fun provideLayoutId(): Int

    abstract fun provideOutSideEventManager()

    override fun onDestroyView() {
        // Drops the event manager tied to this view and unregisters from the router before the
        // view is torn down.
        outSideEventManager = null
        (context as? StbRouter)?.removeScreenDataRefresher()
        super.onDestroyView()
    }

}
