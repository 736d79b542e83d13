/*
 * Shows a two-row Leanback grid of the device's launchable apps, excluding this app, and launches
 * the one the user clicks. onCreateView injects dependencies from the application's apps component
 * before the base class builds the view. onViewCreated then builds the grid and its adapter, and
 * only after that runs refreshData. refreshData fills the adapter with AppItemData entries whose
 * name and icon come from each package's resources. The item presenter shares topItemKeyListener,
 * so pressing up on any tile opens the navigation bar through router.
 */
package com.tordanor.android.apps

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.ViewModelProvider

import com.tordanor.android.apps.apps_lean.StbAppsSingleRowLayout
import com.tordanor.android.apps.di.AppsSubComponent
import com.tordanor.android.apps.di.StbAppsFragmentSubComponent
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment

import kotlin.TypeCastException

class StbAppsFragment : StbBaseMvvmFragment<StbAppsViewModel>() {

    /**
     * Stays null until setUpAppsGrid runs in onViewCreated.
     */
    private var appsGrid: StbAppsSingleRowLayout<ArrayObjectAdapter>? = null
    /**
     * Shared by setUpAppsGrid, which creates it, and refreshData, which refills it, so refreshData
     * must run after setup or its safe calls do nothing.
     */
    private var appsAdapter: ArrayObjectAdapter? = null

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.APPS
    }

    override fun provideViewModel(): StbAppsViewModel {
        return ViewModelProvider(this, viewModelFactory).get(StbAppsViewModel::class.java)
    }

    override fun provideLayoutId(): Int {
        return R.layout.stb_apps_fragment
    }

    /**
     * Injection runs before super.onCreateView so fields filled by inject(this), such as
     * viewModelFactory read in provideViewModel, are set before the base class uses them. A null
     * application, apps component or STB subcomponent throws TypeCastException instead of
     * continuing uninjected.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (activity?.application == null) throw TypeCastException("null cannot be cast to non-null type com.tordanor.android.base_ui.di.AppTordanor")
        if ((activity!!.application as AppTordanor).subComponents.appsComponent == null) throw TypeCastException("null cannot be cast to non-null type com.tordanor.android.apps.di.AppsSubComponent")
        val appsComponent = ((activity!!.application as AppTordanor).subComponents.appsComponent as AppsSubComponent)
            .provideStbComponent()
        if (appsComponent == null) {
            throw TypeCastException("null cannot be cast to non-null type com.tordanor.android.apps.di.StbAppsFragmentSubComponent")
        }
        (appsComponent as StbAppsFragmentSubComponent).inject(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun provideOutSideEventManager() {
        // Key events are ignored here; the manager only reports this screen as
        // NavigationItems.APPS.
        outSideEventManager = object : OutSideEventManager {
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {

            }

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }
        }
        // Registration is skipped when router is null.
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpAppsGrid()
        refreshData()
    }

    private fun setUpAppsGrid() {
        // topItemKeyListener is a property initializer declared further down, but it already holds
        // its value because initializers run at construction, before onViewCreated.
        appsAdapter = ArrayObjectAdapter(StbAppsGridItemPresenter(topItemKeyListener))
        appsGrid = getView()!!.findViewById(R.id.stb_apps_screen_apps_list)
        appsGrid?.setupRows(
            appsAdapter!!,
            0,
            resources.getDimension(R.dimen.stb_90px_dp).toInt()
        )
        // The single row layout lays its items out in two rows, and clicks are sent to
        // onITemClicked.
        appsGrid?.appsListRowPresenter?.setNumRows(2)
        appsGrid?.appsListRowPresenter?.setListRowItemViewClickedListener(onITemClicked)
    }

    /**
     * Rebuilds the list from scratch on each call. Errors are caught per package, so one failing
     * package is dropped or left without a name and icon, and the rest of the list still loads.
     */
    fun refreshData() {
        appsAdapter?.clear()
        val pm = context!!.packageManager
        val packages = pm.getInstalledApplications(PackageManager.GET_META_DATA)
        val appItems = ArrayList<AppItemData>()
        for (packageInfo in packages) {
            try {
                // Only launchable apps other than this one are listed
                if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null
                    && context!!.applicationContext.packageName != packageInfo.packageName
                ) {
                    var appItemData = AppItemData()
                    appItemData.applicationInfo = packageInfo
                    // If the package's resources can't be found, the item is still added with only
                    // applicationInfo set, so its name and icon stay at AppItemData's defaults.
                    try {
                        val resources = pm.getResourcesForApplication(packageInfo);
                        appItemData = setAppName(packageInfo, appItemData, resources)
                        appItemData = setAppIcon(resources, packageInfo, appItemData)
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                        QAUtils.CrashLoggerUtils.
                            sendNonFatalThrowable(e)
                    }
                    appItems.add(appItemData)
                }
            } catch (t: Throwable) {
                t.printStackTrace()
                QAUtils.CrashLoggerUtils.
                    sendNonFatalThrowable(t)
            }
        }
        // Inserting the whole list in one call at index 0 fills the adapter in a single batch.
        appsAdapter?.addAll(0, appItems)
    }

    private fun setAppIcon(
        resources: Resources, packageInfo: ApplicationInfo,
        appItemData: AppItemData
    ): AppItemData {
        // Only densityDpi from this configuration is used, as the density passed when loading the
        // icon.
        val config = resources.configuration
        val densityDpi = 480
        config.densityDpi = densityDpi
        // The icon id belongs to the other package, so it is resolved through that package's
        // context rather than this app's resources.
        val packageContext = context!!.createPackageContext(packageInfo.packageName, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appItemData.icon = packageContext.resources.getDrawableForDensity(
                packageInfo.icon, config.densityDpi, null
            )
        } else {
            appItemData.icon = packageContext.resources.getDrawable(packageInfo.icon)
        }
        return appItemData
    }

    private fun setAppName(
        packageInfo: ApplicationInfo,
        appItemData: AppItemData, resources: Resources
    ): AppItemData {
        // The label comes from labelRes when it is non-zero, otherwise from nonLocalizedLabel, and
        // stays empty when both are missing.
        var label = ""
        if (packageInfo.labelRes != 0) {
            label = resources.getString(packageInfo.labelRes)
        } else if (packageInfo.nonLocalizedLabel != null) {
            label = packageInfo.nonLocalizedLabel.toString()
        }
        appItemData.appName = label
        return appItemData
    }

    // Pressing up on an item opens the navigation bar
    private val topItemKeyListener = View.OnKeyListener { v, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Only the press is consumed. The matching ACTION_UP and every other key return false,
            // so normal focus movement still happens.
            if (event.action == KeyEvent.ACTION_DOWN) {
                router?.showNavigationBar()
                return@OnKeyListener true
            }
        }
        false
    }

    var onITemClicked: BaseOnItemViewClickedListener<Any> = object : BaseOnItemViewClickedListener<Any> {
        override fun onItemClicked(
            itemViewHolder: Presenter.ViewHolder?,
            item: Any?,
            rowViewHolder: RowPresenter.ViewHolder?,
            row: Any?
        ) {
            // Every item in appsAdapter is an AppItemData, so this cast holds for clicks from this
            // grid.
            val appItem = item as AppItemData
            val startApp = context!!.packageManager
                .getLaunchIntentForPackage(appItem.applicationInfo!!.packageName)
            // The launch intent is started from the application context, with no result expected
            // back.
            if (startApp != null) context!!.applicationContext.startActivity(startApp)
        }
    }
}
