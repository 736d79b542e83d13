/*
 * Declares the data source behind the main frame. It covers feature switches, theme and language,
 * navigation items, server location, session refresh and continuation, statistics, announcements
 * and API rebuilding. Plain functions return values directly, while the suspending ones wrap their
 * outcome in DataResult. Statistics follow two paths: they are saved locally, or sent with an
 * optional request header id. Data left from the previous session is read and cleared separately.
 */
package com.tordanor.android.base_core.domain.main_frame

import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.domain.media.Stat
import java.net.URL

interface MainFrameRepository {

    fun isTvEnable(): Boolean
    fun isVodEnable(): Boolean
    fun isLibraryEnable(): Boolean
    fun isEpgEnable(): Boolean
    fun isCatchupEnable(): Boolean

    fun changeTheme(appTheme: AppTheme)

    fun getPreviousPackageName(): String

    fun getCurrentPackage(): String

    fun getAllNavigationBarItems(): List<NavigationBarItems>

    /**
     * When callers omit it, the apps section flag is false.
     */
    fun getDisabledFeatures(showAppsSection: Boolean = false): List<NavigationBarItems>

    fun getCurrentServerHost(): String

    fun getCurrentServerURL(): URL

    fun loginOutSide()

    fun getPinCode(): String

    /**
     * This is a Long timestamp read back after setLastSessionRefreshingTime stores one.
     */
    fun getLastSessionRefreshing(): Long

    fun setLastSessionRefreshingTime(currentTimeMillis: Long)

    suspend fun getAnnouncements(): DataResult<AnnouncementList?>

    fun getRefreshSessionPeriodMin(): Long

    suspend fun refreshSession(): DataResult<Unit>

    fun saveStatistic(stats: List<Stat>)

    suspend fun sendStatistic(stat: Collection<Stat>, headerRequestId: String): DataResult<Unit>

    fun getOldSessionStatisticData(): Collection<Stat>

    fun clearOldSessionStatisticData()

    fun saveAppLanguage(language: String)

    suspend fun continueSession(): DataResult<Unit>

    fun recreateApiMechanism()

    fun clearAppLogoUrl()
}
