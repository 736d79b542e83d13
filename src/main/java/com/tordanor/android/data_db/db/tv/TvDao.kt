/*
 * Room DAO for the live TV tables: categories, channels and the assignment rows. Reads return
 * channels ordered by channel number, or by the viewing statistics stored in the channel rows
 * themselves. refreshTvContent applies a full sync inside one transaction. In that sync, new rows
 * are inserted with conflicts ignored, and existing channels are changed through updateTvChannel,
 * which leaves watch statistics intact. Large channel deletions are split into batches by
 * deleteTVChannelsByParts.
 */
package com.tordanor.android.data_db.db.tv

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.data_db.db.tv.entity.AssignedChannelsAndCategoriesIds
import com.tordanor.android.data_db.db.tv.entity.BaseChannelDb
import com.tordanor.android.data_db.db.tv.entity.TvCategoryDb

@Dao
interface TvDao {

    fun clearTvDb() {
        clearAssignedChannel()
        clearCategory()
        clearChannels()
    }

    @Transaction
    @Query("SELECT * FROM tv_categories")
    fun getCategories(): List<TvCategoryDb>

    @Transaction
    @Query("SELECT * FROM tv_channels WHERE category_id = :categoryId ORDER BY channel_number asc")
    fun getChannelsForCategory(categoryId: Int): List<BaseChannelDb>

    /**
     * LIMIT 1 yields at most one row even if several channels share a number, and null when none
     * match.
     */
    @Transaction
    @Query("SELECT * FROM tv_channels WHERE channel_number = :number ORDER BY channel_number asc LIMIT 1")
    fun getChannelByNumber(number: Int): BaseChannelDb?

    @Transaction
    @Query("SELECT * FROM tv_channels WHERE id = :id ORDER BY channel_number asc LIMIT 1")
    fun getChannelById(id: Int): BaseChannelDb?

    @Transaction
    @Query("SELECT * FROM tv_channels WHERE category_id = :categoryId AND name LIKE '%' || :searchString || '%' ORDER BY channel_number asc")
    fun getChannelsForCategoryWithSearch(categoryId: Int, searchString: String?): List<BaseChannelDb>

    /**
     * Only channels with a positive last_watch_end_time, meaning ones watched at least once,
     * appear here and in getRecentlyWatched.
     */
    @Transaction
    @Query("SELECT * FROM tv_channels WHERE last_watch_end_time > 0 ORDER BY watch_all_time desc")
    fun getMostWatched(): List<BaseChannelDb>

    @Transaction
    @Query("SELECT * FROM tv_channels WHERE last_watch_end_time > 0 ORDER BY last_watch_end_time desc")
    fun getRecentlyWatched(): List<BaseChannelDb>

    /**
     * IGNORE skips rows whose primary key already exists, so re-inserting an existing category or
     * channel keeps its old values.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertCategory(categoryDb: List<TvCategoryDb>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertChannels(channelsDb: List<BaseChannelDb>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAssignedChannel(assignedChannelsAndCategoriesIds: List<AssignedChannelsAndCategoriesIds>)

    @Query("DELETE FROM assigned_channel")
    fun clearAssignedChannel()

    @Query("DELETE FROM tv_channels")
    fun clearChannels()

    @Query("DELETE FROM tv_categories")
    fun clearCategory()

    @Query("UPDATE tv_channels SET watch_all_time = :watchAllTime, last_watch_end_time = :watchedEnd WHERE id = :id")
    fun updateChannelWatchedData(watchAllTime: Long,
                                 watchedEnd: Long,
                                 id: Int)

    /**
     * A null watchEnd writes SQL NULL, which fails the > 0 filter and drops the channel from both
     * watched lists.
     */
    @Query("UPDATE tv_channels SET last_watch_end_time = :watchEnd WHERE id = :id")
    fun updateWatchEndTime(watchEnd: Long?,
                           id: Int)

    @Query("DELETE FROM tv_categories WHERE id in (:idsForDelete)")
    fun deleteOldCategories(idsForDelete: List<Int>)

    // Deletes in chunks of 500 ids to stay under the SQLite bound-variable limit
    fun deleteTVChannelsByParts(idList: List<Int>) {
        // For 1,200 ids the batches are [0,500), [500,1000) and [1000,1200), after which from
        // equals the size and the loop ends; an empty list runs no batch.
        var from = 0
        var to = calculateToIndex(from, idList.size)
        while (from < idList.size) {
            deleteTvChannelsFromDbById(idList.subList(from, to))
            from = to
            to = calculateToIndex(to, idList.size)

        }
    }

    /**
     * Clamps the next end index to the list size so subList never reads past the last id.
     */
    private fun calculateToIndex(fromIndex: Int, idListSize: Int): Int {
        val nextSize = fromIndex + 500
        return if (nextSize > idListSize) idListSize else nextSize
    }

    @Query("DELETE FROM tv_channels WHERE id in (:idList)")
    fun deleteTvChannelsFromDbById(idList: List<Int>)

    @Transaction
    fun refreshTvContent(categoriesIdsForDelete: List<Int>,
                         categoryForRefresh: List<TvCategoryDb>,
                         deleteChannelsIds: List<Int>,
                         channelsForInsert: List<BaseChannelDb>?,
                         channelsListForUpdate: List<BaseChannel>?,
                         assignedChannelsAndCategoriesIds: List<AssignedChannelsAndCategoriesIds>) {
        // Runs as one transaction, so a failure rolls back every step. Assignments are cleared
        // first and rebuilt from the argument at the end, so none from the previous sync survive.
        clearAssignedChannel()
        if (categoriesIdsForDelete.isNotEmpty()) {
            deleteOldCategories(categoriesIdsForDelete)
        }

        // Called even for an empty list, and existing categories keep their old values because of
        // the IGNORE strategy.
        insertCategory(categoryForRefresh)

        if (deleteChannelsIds.isNotEmpty()) {
            SPlog.d("TVDao", "Start delete deleteChannelsIds count ${deleteChannelsIds.size}")
            val startTime = System.currentTimeMillis()
            deleteTVChannelsByParts(deleteChannelsIds)
            val stopTime = System.currentTimeMillis() - startTime
            SPlog.d("TVDao", "Stop delete time $stopTime ")
        }

        // Updates run before inserts, with one statement per channel.
        if (channelsListForUpdate != null && channelsListForUpdate.isNotEmpty()) {
            channelsListForUpdate.forEach {
                updateTvChannel(it.orderType, it.epgId, it.channelNumber, it.liveRewind, it.name, it.locked, it.resolution, it.logoUrl, it.id)
            }
        }

        if (channelsForInsert != null && channelsForInsert.isNotEmpty()) {
            insertChannels(channelsForInsert)
        }

        if (assignedChannelsAndCategoriesIds.isNotEmpty()) {
            insertAssignedChannel(assignedChannelsAndCategoriesIds)
        }
    }

    @Query("DELETE FROM tv_channels WHERE id = :channelId")
    fun removeChannelById(channelId: Int)

    /**
     * Issues one delete per id, without batching or a transaction of its own, unlike
     * deleteTVChannelsByParts.
     */
    fun removeChannelsByIds(deleteChannelsIds: List<Int>) {
        deleteChannelsIds.forEach { removeChannelById(it) }
    }

    /**
     * Leaves category_id, watch_all_time and last_watch_end_time unchanged, so a refresh keeps
     * viewing history. Null arguments write NULL into their columns.
     */
    @Query("UPDATE tv_channels SET order_type = :orderType, epg_id = :epgId, channel_number = :channelNumber, live_rewind = :liveRewind, name = :name, locked = :locked, resolution = :resolution, logo_url = :logoUrl WHERE id = :id")
    fun updateTvChannel(orderType: String?,
                        epgId: String?,
                        channelNumber: Int?,
                        liveRewind: Boolean?,
                        name: String?,
                        locked: Boolean?,
                        resolution: String?,
                        logoUrl: String?,
                        id: Int)

}
