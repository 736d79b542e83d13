/*
 * Serves the main frame's settings, feature flags and session calls by delegating to three
 * injected sources. Theme, package names, pin code, language, feature availability and statistics
 * are read from or written to SharedPreferencesGet. Statistic upload, session continue and
 * refresh, and announcements go through MainFrameNetSource. The server host and URL come from
 * LoginNetDataSource. The class keeps no state of its own, so each call reads or writes those
 * sources at the moment it runs.
 */
package com.tordanor.android.repository.main_frame

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.domain.main_frame.MainFrameRepository
import com.tordanor.android.base_core.domain.main_frame.NavigationBarItems
import com.tordanor.android.base_core.domain.media.Stat
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet
import com.tordanor.android.repository.login.data_source.LoginNetDataSource
import com.tordanor.android.repository.main_frame.data_source.MainFrameNetSource
import java.net.URL
import javax.inject.Inject

class MainFrameRepositoryImpl @Inject constructor(
    private val sharedPreferencesGet: SharedPreferencesGet,
    private val mainFrameNetSource: MainFrameNetSource,
    private val netDataSource: LoginNetDataSource,
) : MainFrameRepository {

    override fun changeTheme(appTheme: AppTheme) {
        sharedPreferencesGet.saveAppTheme(appTheme)
    }

    override fun getCurrentPackage(): String {
        return sharedPreferencesGet.getCurrentPackage()
    }

    /**
     * Returns every enum constant in declaration order, whatever the stored availability flags
     * say; getDisabledFeatures gives the items that are switched off.
     */
    override fun getAllNavigationBarItems(): List<NavigationBarItems> = NavigationBarItems.values().asList()

    override fun getDisabledFeatures(
        showAppsSection: Boolean
    ): List<NavigationBarItems> {
        // A new list is built on each call, so it always reflects the flags stored at that moment.
        // Items are added in the order of the checks below. For example, VOD off, everything else
        // on and showAppsSection false gives [VOD, TV_SHOWS, APPS]. With every flag on and
        // showAppsSection true the list is empty.
        val disabledFeatures = mutableListOf<NavigationBarItems>()
        if (!sharedPreferencesGet.isCatchUpAvailability()) {
            disabledFeatures.add(NavigationBarItems.CATCH_UP)
        }
        if (!sharedPreferencesGet.isVodAvailability()) {
            // The single VOD flag turns off TV_SHOWS as well, because no separate TV-shows flag is
            // checked here.
            disabledFeatures.add(NavigationBarItems.VOD)
            disabledFeatures.add(NavigationBarItems.TV_SHOWS)
        }
        if (!sharedPreferencesGet.isTVAvailability()) {
            disabledFeatures.add(NavigationBarItems.TV)
        }
        if (!sharedPreferencesGet.isEPGAvailability()) {
            disabledFeatures.add(NavigationBarItems.EPG)
        }
        if (!sharedPreferencesGet.isLibraryAvailability()) {
            disabledFeatures.add(NavigationBarItems.LIBRARY)
        }
        // APPS depends only on the caller's argument, never on stored preferences.
        if (!showAppsSection) {
            disabledFeatures.add(NavigationBarItems.APPS)
        }
        return disabledFeatures
    }

    override fun saveStatistic(stats: List<Stat>) {
        sharedPreferencesGet.saveStatistic(stats)
    }

    /**
     * Returns statistics saved earlier with saveStatistic; they stay stored until
     * clearOldSessionStatisticData is called.
     */
    override fun getOldSessionStatisticData(): Collection<Stat> {
        return sharedPreferencesGet.getOldSessionStatisticData()
    }

    override fun clearOldSessionStatisticData() {
        sharedPreferencesGet.clearOldSessionStatisticData()
    }

    override suspend fun sendStatistic(
        data: Collection<Stat>,
        headerRequestId: String
    ): DataResult<Unit> {
        // Sending does not clear the stored statistics, because clearing is a separate call. The
        // DataResult status comes unchanged from the network source.
        return mainFrameNetSource.sendStatistic(data, headerRequestId)
    }

    override fun isTvEnable(): Boolean = sharedPreferencesGet.isTVAvailability()

    override fun isEpgEnable(): Boolean = sharedPreferencesGet.isEPGAvailability()

    override fun isLibraryEnable(): Boolean = sharedPreferencesGet.isLibraryAvailability()

    override fun isCatchupEnable(): Boolean = sharedPreferencesGet.isCatchUpAvailability()

    override fun isVodEnable(): Boolean = sharedPreferencesGet.isVodAvailability()

    override fun getPinCode(): String = sharedPreferencesGet.getPinCode()

    override suspend fun continueSession(): DataResult<Unit> {
        return mainFrameNetSource.continueSession()
    }

    override fun getRefreshSessionPeriodMin(): Long {
        // Returns a fixed constant whatever the stored settings or server values are.
        return DateFormatUtils.ONE_HOUR
    }

    override fun loginOutSide() { }

    override suspend fun getAnnouncements(): DataResult<AnnouncementList> {
        return mainFrameNetSource.getAnnouncements()
    }

    override fun getPreviousPackageName(): String {
        return sharedPreferencesGet.getPreviousPackage()
    }

    override fun clearAppLogoUrl() {
        sharedPreferencesGet.clearAppLogoUrl()
    }

    /**
     * Stores the timestamp only; nothing here compares it with the current time. The caller reads
     * it back through getLastSessionRefreshing to decide when refreshSession is due.
     */
    override fun setLastSessionRefreshingTime(currentTimeMillis: Long) {
        sharedPreferencesGet.setLastSessionRefreshingTime(currentTimeMillis)
    }

    override fun getLastSessionRefreshing(): Long {
        return sharedPreferencesGet.getLastSessionRefreshing()
    }

    override suspend fun refreshSession(): DataResult<Unit> {
        return mainFrameNetSource.refreshSession()
    }

    /**
     * Host and URL are read from the login network source rather than from preferences, so they
     * follow whichever server that source currently holds.
     */
    override fun getCurrentServerHost(): String = netDataSource.getCurrentServerHost()

    override fun getCurrentServerURL(): URL = netDataSource.getCurrentServerURL()

    override fun recreateApiMechanism() = mainFrameNetSource.recreateApiMechanism()

    override fun saveAppLanguage(language: String) {
        sharedPreferencesGet.saveAppLanguage(language)
    }
}
