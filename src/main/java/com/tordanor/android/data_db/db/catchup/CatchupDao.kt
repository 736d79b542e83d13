/*
 * Room DAO for recently watched catch-up programmes: insert or replace one, read the 36 latest,
 * delete some by id or all.
 */
package com.tordanor.android.data_db.db.catchup

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.tordanor.android.data_db.db.catchup.entity.CatchupProgrammeDb

@Dao
interface CatchupDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRecentlyWatchedCatchup(catchupProgrammeDb: CatchupProgrammeDb)

    @Query("DELETE FROM catchups_programmes ")
    fun clearAll()

    @Query("SELECT * FROM catchups_programmes ORDER BY lastWatchedTime  DESC LIMIT 36")
    fun getRecentlyWatched(): List<CatchupProgrammeDb>

    @Query("DELETE FROM catchups_programmes WHERE id IN (:ids)")
    fun deleteNotValidProgramme(ids: List<Int>)
}
