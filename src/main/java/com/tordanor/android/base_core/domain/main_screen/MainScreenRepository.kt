/*
 * Supplies the rows of the main screen. Most calls wrap their list in DataResult, some with a
 * nullable list. TV recently watched and watched movies return a bare list with no result wrapper.
 */
package com.tordanor.android.base_core.domain.main_screen

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.DataResult

interface MainScreenRepository {
    suspend fun getRecentlyWatchedCatchupProgramms(): DataResult<List<BaseNameEntity>?>
    suspend fun getTvRecentlyWatched(): List<BaseNameEntity>
    suspend fun getVodContinueWatching(): DataResult<List<BaseNameEntity>>
    suspend fun getWatchedMovies(): List<BaseNameEntity>
    suspend fun getTvShowLastAdded(): DataResult<List<BaseNameEntity>?>
    suspend fun getTvShowRecentlyUpdated(): DataResult<List<BaseNameEntity>?>
    suspend fun getLastAddedMovies(): DataResult<List<BaseNameEntity>?>
}
