/*
 * Serves TV categories and channels from a local DAO and keeps the last-watched channel id and the
 * content update time in shared preferences. Reads turn each DAO row into a domain TvCategory or
 * BaseChannel field by field. Every channel mapping turns a null locked flag into true, so a
 * channel whose lock state is unknown comes back as locked. Writes go the other way:
 * refreshTvContent converts domain categories, new channels and channel-category pairs into DB
 * entities and passes them to the DAO in one call. Watch statistics are written per channel.
 */
package com.tordanor.android.data_db.db.tv

import android.util.Log
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.data_db.db.tv.entity.AssignedChannelsAndCategoriesIds
import com.tordanor.android.data_db.db.tv.entity.BaseChannelDb
import com.tordanor.android.data_db.db.tv.entity.TvCategoryDb
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet
import com.tordanor.android.repository.tv.TvChannelsDTO
import com.tordanor.android.repository.tv.data_source.TvDbSource
import javax.inject.Inject

class TvDbSourceImpl @Inject constructor(
        private val dao: TvDao,
        private var sharedPreferencesGet: SharedPreferencesGet,
) : TvDbSource {

    override fun getTvCategories(): List<TvCategory> {
        return dao.getCategories().map { TvCategory(sortOrder = it.sortOrder, name = it.name, id = it.id) }
    }

    override fun getLatestTVChannelId(): Int {
        return sharedPreferencesGet.getLatestTVChannelId()
    }

    override fun saveLatestTVChannelId(channelId: Int) {
        sharedPreferencesGet.saveLatestTVChannel(channelId)
    }

    /**
     * A null or empty search string selects the unfiltered category query, so "" lists the whole
     * category. Any other string goes to the search query for the same category.
     */
    override fun getChannelsList(categoryId: Int, searchString: String?): List<BaseChannel> {
        SPlog.d("Search", " searchString " + searchString)
        return if (searchString.isNullOrEmpty()) {
            SPlog.d("Search", " dao.getChannelsForCategory ")
            // A null locked value maps to true, so a row with no lock flag is returned as a locked
            // channel.
            val list = dao.getChannelsForCategory(categoryId).map {
                BaseChannel(it.orderType, it.epgId, it.channelNumber, it.liveRewind, it.name, it.id, it.locked
                        ?: true,
                        it.resolution, it.logoUrl)
            }
            SPlog.d("Search", " dao.getChannelsForCategory size " + list.size)
            list
        } else {
            SPlog.d("Search", " dao.getChannelsForCategoryWithSearch cat " + categoryId)
            val list = dao.getChannelsForCategoryWithSearch(categoryId, searchString).map {
                BaseChannel(it.orderType, it.epgId, it.channelNumber, it.liveRewind, it.name, it.id, it.locked
                        ?: true,
                        it.resolution, it.logoUrl)
            }
            SPlog.d("Search", " dao.getChannelsForCategoryWithSearch size " + list.size)
            list
        }
    }

    override fun saveTvContentLastUpdateTime() {
        // Stores the current wall-clock time in milliseconds, which getTvContentLastUpdateTime
        // later reads back.
        sharedPreferencesGet.saveTvContentLastUpdateTime(System.currentTimeMillis())
    }

    override fun getTvContentLastUpdateTime(): Long {
        return sharedPreferencesGet.getTvContentLastUpdateTime()
    }

    /**
     * Any exception from the DAO is caught, written to the log and the crash logger, and not
     * rethrown. The caller gets no signal that the removal failed, unlike refreshTvContent, which
     * returns false.
     */
    override fun removeChannels(channelsDeleteIds: List<Int>) {
        try {
            dao.removeChannelsByIds(channelsDeleteIds)
        } catch (e: Exception) {
            val errorMessage = Log.getStackTraceString(e)
            SPlog.e("DataBaseExceptio", errorMessage)
            QAUtils.CrashLoggerUtils.log(e)
        }
    }

    /**
     * Returns true only when the whole refresh finishes without throwing. Any exception is logged
     * and reported to the crash logger, and false is returned.
     */
    override fun refreshTvContent(categoriesIdsForDelete: List<Int>, categoryForRefresh: List<TvCategory>, channelsDeleteIds: List<Int>, channelsListForUpdate: List<BaseChannel>?, channelsForInsert: List<BaseChannel>?, channelAndCategoryIDsDtoList: List<TvChannelsDTO.ChannelAndCategoryIdsDTO>): Boolean {
        return try {
            // tryRefreshTVcontent takes channelsForInsert before channelsListForUpdate, which is
            // the reverse of this method's parameter order. The call passes them by position in
            // the order the callee expects.
            tryRefreshTVcontent(categoriesIdsForDelete, categoryForRefresh, channelsDeleteIds, channelsForInsert, channelsListForUpdate, channelAndCategoryIDsDtoList)
            true
        } catch (e: Exception) {
            val errorMessage = Log.getStackTraceString(e)
            SPlog.e("DataBaseExceptio", errorMessage)
            QAUtils.CrashLoggerUtils.log(e)
            false
        }
    }

    private fun tryRefreshTVcontent(categoriesIdsForDelete: List<Int>, categoryForRefresh: List<TvCategory>, channelsDeleteIds: List<Int>, channelsForInsert: List<BaseChannel>?, channelsListForUpdate: List<BaseChannel>?, channelAndCategoryIDsDtoList: List<TvChannelsDTO.ChannelAndCategoryIdsDTO>) {
        val categoryListForInsert = categoryForRefresh.map { TvCategoryDb(it.id, it.sortOrder, it.name) }
        // A null insert list stays null instead of becoming empty. Each channel's locked value is
        // copied as it is, null included, because the null-to-true default applies only when
        // reading. The update list is passed on as BaseChannel without conversion.
        val insertForUpdate = channelsForInsert?.map {
            BaseChannelDb(it.id, it.orderType,
                    it.epgId, it.channelNumber, it.liveRewind, it.name, it.locked, it.resolution, it.logoUrl)

        }
        // Each DTO becomes an entity built with the category id first and the channel id second.
        val assignedChannelsAndCategoriesIds = channelAndCategoryIDsDtoList.map { AssignedChannelsAndCategoriesIds(it.categoryId, it.channelId) }

        dao.refreshTvContent(categoriesIdsForDelete, categoryListForInsert, channelsDeleteIds, insertForUpdate, channelsListForUpdate, assignedChannelsAndCategoriesIds)
    }

    override fun updateWatchEndTimeForChannel(watchEnd: Long, id: Int) {
        dao.updateWatchEndTime(watchEnd, id)
    }

    override fun updateChannelWatchedData(start: Long, stop: Long, id: Int) {
        // The duration is the stop time minus the start time, and the stop time is stored as the
        // watch time. For example, start 1000 and stop 4000 store a duration of 3000 with a time
        // of 4000.
        val watchDuration = stop - start
        dao.updateChannelWatchedData(watchDuration, stop, id)
    }

    override fun getRecentlyWatched(): List<BaseChannel> {
        return dao.getRecentlyWatched().map {
            BaseChannel(it.orderType, it.epgId, it.channelNumber, it.liveRewind, it.name, it.id, it.locked
                    ?: true,
                    it.resolution, it.logoUrl)
        }
    }

    override fun getMostWatched(): List<BaseChannel> {
        return dao.getMostWatched().map {
            BaseChannel(it.orderType, it.epgId, it.channelNumber, it.liveRewind, it.name, it.id, it.locked
                    ?: true,
                    it.resolution, it.logoUrl)
        }
    }

    override fun clearAll() {
        dao.clearTvDb()
    }

    /**
     * Returns null when the DAO finds no row with this id. Otherwise the row is mapped with the
     * same locked default as the list queries.
     */
    override fun getChannelById(id: Int): BaseChannel? {
        return dao.getChannelById(id)?.let {
            BaseChannel(it.orderType, it.epgId, it.channelNumber, it.liveRewind, it.name, it.id, it.locked
                    ?: true,
                    it.resolution, it.logoUrl)
        }
    }

    /**
     * Looks a channel up by its channel number rather than its id, and returns null when no row
     * matches.
     */
    override fun getChannelByNumber(number: Int): BaseChannel? {
        return dao.getChannelByNumber(number)?.let {
            BaseChannel(it.orderType, it.epgId, it.channelNumber, it.liveRewind, it.name, it.id, it.locked
                    ?: true,
                    it.resolution, it.logoUrl)
        }
    }
}
