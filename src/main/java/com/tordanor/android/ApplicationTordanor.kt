/*
 * Application subclass that builds the Dagger graph on first use, injects its own providers in
 * onCreate, and then does start-up work: it records device and login identifiers in the QA and
 * Crashlytics logs, loads the EPG range settings and sets the login-needed flag. Other app parts
 * reach the graph, sub-components, error, announcement, theme, system and dictionary objects
 * through the AppTordanor getters, which only work once onCreate has run.
 */
package com.tordanor.android

import android.app.Application
import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.ConfigValues
import com.tordanor.android.base_core.domain.AppConfig
import com.tordanor.android.base_core.domain.DictionaryProvider
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.AnnouncementsProcessing
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.ThemeObservable
import com.tordanor.android.base_ui.di.AppComponentsHolder
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.di.ApplicationComponent
import com.tordanor.android.data_net.ssl.AppCertificateProvider
import com.tordanor.android.di.AnnouncementsModule
import com.tordanor.android.di.ApplicationComponentImpl
import com.tordanor.android.di.DaggerApplicationComponentImpl
import com.tordanor.android.di.DbModule
import com.tordanor.android.di.DictionaryModule
import com.tordanor.android.di.ErrorModule
import com.tordanor.android.di.RepositoryModule
import com.tordanor.android.di.SystemModule
import com.tordanor.android.di.TimerModule
import com.tordanor.android.utils.SystemProviderImpl
import com.tordanor.android.utils.device.getHardwareInfo
import com.tordanor.android.utils.device.getAndroidId
import com.tordanor.android.utils.device.getNavigationMethodConfiguration
import com.tordanor.android.utils.device.isDeviseTVBox
import java.io.InputStream
import javax.inject.Inject

class ApplicationTordanor : Application(), AppTordanor, AppCertificateProvider {

    @Inject
    @get:JvmName("getAppConfigImpl")
    protected lateinit var appConfig: AppConfigImpl

    @Inject
    protected lateinit var errorProcessing: ErrorProcessing

    @Inject
    protected lateinit var announcementsProcessing: AnnouncementsProcessing

    @Inject
    protected lateinit var systemProvider: SystemProvider

    @Inject
    protected lateinit var dictionaryProvider: DictionaryProvider

    /**
     * The graph is built on first access with no locking, so it must only be touched from one
     * thread. getServerUrl() is read at that moment and passed to RepositoryModule, so the URL is
     * captured once per process.
     */
    private val applicationComponentImpl: ApplicationComponentImpl by lazy(LazyThreadSafetyMode.NONE) {
        DaggerApplicationComponentImpl
            .builder()
            .applicationContext(applicationContext)
            .addAnnouncementModule(AnnouncementsModule())
            .addRepositoryModule(RepositoryModule(this, getServerUrl()))
            .addSystemModule(SystemModule(this))
            .addErrorModule(ErrorModule())
            .addGlobalTimer(TimerModule())
            .addDictionaryModule(DictionaryModule(this))
            .addDbModule(DbModule(applicationContext))
            .build()
    }

    /**
     * Set only in onCreate, so calling getSubComponents before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appComponentsHolder: AppComponentsHolder

    /**
     * Reads appConfig on first use, so it needs injection to have run; the theme selected at that
     * moment seeds the observable.
     */
    private val themeDataObservable by lazy { ThemeObservable(appConfig.selectedAppTheme) }

    /**
     * The lifecycle hooks here only add entries to the crash log and the debug log, then defer to
     * the platform.
     */
    override fun onTerminate() {
        super.onTerminate()
        QAUtils.CrashLoggerUtils.log(" -->  onTerminate() ")
        SPlog.d("ApplicationTordanor", "onTerminate() $this")
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        QAUtils.CrashLoggerUtils.log(" -->  onTrimMemory($level)")
        SPlog.d("ApplicationTordanor", "onTrimMemory  \n$this")
    }

    override fun onLowMemory() {
        super.onLowMemory()
        QAUtils.CrashLoggerUtils.log(" -->  onLowMemory() ")
        SPlog.d("ApplicationTordanor", "onLowMemory  $this")
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        SPlog.d("ApplicationTordanor", "attachBaseContext  \n$this")
    }

    override fun onCreate() {
        super.onCreate()
        SPlog.d("ApplicationTordanor", "onCreate()  \n$this")

        // Must run before any injected field is used below; systemProvider is lateinit and would
        // throw otherwise.
        injectApplication()
        appComponentsHolder = ApplicationComponentsHolder(applicationComponentImpl)
        val drmInfo = systemProvider.getDrmInfo(this)

        // Only SystemProviderImpl exposes login data; with any other provider the cast gives null,
        // and both the hardware key data and the Crashlytics identifiers are skipped.
        val loginSystemDTO = (systemProvider as? SystemProviderImpl)?.getLoginSystemData()
        loginSystemDTO?.let {
            QAUtils.addHWDataToKey(
                getHardwareInfo(getAndroidId(this), loginSystemDTO.macAddress),
                getNavigationMethodConfiguration(this), isDeviseTVBox(this),
                3.toString(), it.macAddress, it.serialNumber, it.macAddressType,
                it.serialNumberType, it.versionSerialNumberType, drmInfo,
            )
            // MAC address and serial number become custom keys, and the serial also becomes the
            // user id, so crash reports can be grouped per device.
            setFirebaseCrashlyticsData(it.macAddress, loginSystemDTO.serialNumber)
        }

        initConfigValues()

        // Forces the login flag on at every process start.
        systemProvider.setNeedLogin(true)
        SPlog.d("ApplicationTordanor", "onCreate()  " + systemProvider.isNeedLogin() + " \n" + this)
        SPlog.i("DRM", " Available DRM engines: $drmInfo")

        preloadBGImages(this, resources)
    }

    private fun injectApplication() {
        applicationComponentImpl.inject(this)
    }

    override fun getApplicationComponent(): ApplicationComponent {
        return applicationComponentImpl
    }

    override fun getSubComponents(): AppComponentsHolder {
        return appComponentsHolder
    }

    /**
     * Each call opens a new stream on the bundled raw certificate resource, which the caller has
     * to close.
     */
    override fun getCertificate(): InputStream {
        return applicationContext.resources.openRawResource(R.raw.lets_encrypt_x3_cross_signed)
    }

    override fun getErrorObserver(): ErrorProcessing {
        return errorProcessing
    }

    override fun getThemeObservable(): ThemeObservable {
        return themeDataObservable
    }

    override fun getAppSystemProvider(): SystemProvider {
        return systemProvider
    }

    override fun getAppDictionaryProvider(): DictionaryProvider {
        return dictionaryProvider
    }

    override fun getAnnouncementObserver(): AnnouncementsProcessing {
        return announcementsProcessing
    }

    override fun getAppConfig(): AppConfig {
        return appConfig
    }

    private fun initConfigValues() {
        // The EPG day ranges come from integer resources and are copied into the global
        // ConfigValues once at start-up, so resource qualifiers decide the values for the whole
        // process.
        ConfigValues.EPG_RANGE_BEFORE_DAYS = applicationContext.resources.getInteger(R.integer.EPG_RANGE_BEFORE_IN_DAYS)
        ConfigValues.EPG_RANGE_AFTER_DAYS = applicationContext.resources.getInteger(R.integer.EPG_RANGE_AFTER_IN_DAYS)
    }

    private fun setFirebaseCrashlyticsData(macAddress: String, serialNumber: String) {
        FirebaseCrashlytics.getInstance().setCustomKey("mac_address", macAddress)
        FirebaseCrashlytics.getInstance().setCustomKey("serieal_number", serialNumber)
        FirebaseCrashlytics.getInstance().setUserId(serialNumber)
    }
}
