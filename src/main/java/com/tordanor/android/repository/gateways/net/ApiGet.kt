/*
 * Declares the network gateway to the backend. It covers server address and redirect handling,
 * login and session upkeep, live TV, EPG, rewind and catch-up, library recordings, movies, TV
 * shows, profiles, statistics, and sign-up and terms data. Almost every call is a suspend function
 * returning a DataResult, so callers run them in a coroutine and branch on the wrapped outcome.
 * Only the server URL, host and rebuild or reset calls can be made outside a coroutine.
 */
package com.tordanor.android.repository.gateways.net

import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.domain.media.Stat
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpUrl
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgrammeListWrapper
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer
import com.tordanor.android.base_core.domain.tv_core.live.TVUrl
import com.tordanor.android.library_core.LibraryRequestModel
import com.tordanor.android.library_core.entity.LibraryUrl
import com.tordanor.android.login_core.entity.LoginAnnouncement
import com.tordanor.android.login_core.entity.LoginNetResult
import com.tordanor.android.repository.tv.TvChannelsDTO
import com.tordanor.android.tv_core.entity.TvChannelsWithUpdateTime
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl
import com.tordanor.android.vod_core.tv_show.TvShowRequestModel
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode
import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason
import com.tordanor.android.vod_core.tv_show.entity.TvShowUrl

import java.net.URL

interface ApiGet {
    fun getCurrentServerUrl(): URL

    fun getCurrentServerHost(): String

    fun reCreateApiMechanism()

    /**
     * The redirect reset comes in two forms: this non-suspending one and resetRedirectSuspend for
     * coroutine callers.
     */
    fun resetRedirect()

    suspend fun resetRedirectSuspend()

    suspend fun redirect(newServerUrl: String)

    /**
     * Every credential parameter is a non-null String, so callers pass a value for each field even
     * when that login path does not use it. The LoginNetResult inside the DataResult is the type
     * that SharedPreferencesGet.saveFeaturesAvailability accepts.
     */
    suspend fun login(
        macAddress: String?,
        serialNumber: String?,
        pid: String?,
        userName: String?,
        password: String?,
        linkCode: String?,
        deviceModel: String?,
        securityCode: String?,
        authCode: String?,
        deviceType: String?
    ): DataResult<LoginNetResult>

    suspend fun logout(): DataResult<Unit>

    suspend fun continueSession(): DataResult<Unit>

    suspend fun getAnnouncement(): DataResult<AnnouncementList>

    suspend fun refreshSession(): DataResult<Unit>

    /**
     * The categories argument is a nullable list of TvCategory objects, not a single id.
     */
    suspend fun getTvChannelsList(categoryId: List<TvCategory>?): DataResult<TvChannelsDTO>

    suspend fun getTVUrl(tvChannelId: Int): DataResult<TVUrl>

    suspend fun continueRewindTVUrlAccessibility(baseUrl: String, rewindTVUrlId: String): DataResult<Boolean>

    /**
     * The playback position is passed as a Long of milliseconds together with the channel id. The
     * result is a container, not a plain TVUrl.
     */
    suspend fun getRewindTVUrl(tvChannelId: Int, timeMillis: Long): DataResult<RewindTVUrlContainer>

    suspend fun getLibraryRecordUrl(recordId: Int): DataResult<LibraryUrl>

    suspend fun getLibraryRecord(recordId: Int): DataResult<LibraryRecord>

    suspend fun getLibraryRecords(requestBody: LibraryRequestModel): DataResult<LibraryContent>

    suspend fun getTvCategoryList(allCategory: TvCategory?): DataResult<List<TvCategory>>

    /**
     * The date bounds are plain Strings. This declaration does not fix their format, so callers
     * must match whatever the implementation expects.
     */
    suspend fun getEpgProgrammes(
        channelsEpgIdList: List<String>,
        fromDate: String,
        toDate: String
    ): DataResult<List<BaseEpgProgrammeListWrapper>>

    //Movies
    suspend fun getMoviePage(
        page: String,
        loadSize: String,
        categoryId: String,
        searchStr: String? = null
    ): DataResult<Content<Movie>>

    /**
     * Unlike the TV show watched calls, this returns no DataResult, so callers get no success or
     * failure value back.
     */
    suspend fun markMovieAsWatched(id: Int)

    suspend fun getMovieCategoryList(): DataResult<List<MovieCategory>>

    suspend fun getMovieUrl(id: Int): DataResult<MovieUrl>

    suspend fun getMovieTrailerUrl(id: Int): DataResult<MovieUrl>

    suspend fun getMoviesIdsOnly(): DataResult<List<IdDTO>>

    //TvShows
    suspend fun markTvShowSeasonedEpisodeAsWatched(tvShowId: Int, seasonId: Int, episodeId: Int): DataResult<Any>

    /**
     * DataResult<Any> leaves the payload type open. Callers can branch on the outcome, but they
     * cannot use the result body without a cast.
     */
    suspend fun markTvShowEpisodeAsWatched(tvShowId: Int, episodeId: Int): DataResult<Any>

    suspend fun getTvShowTrailerUrl(tvShowId: Int): DataResult<TvShowUrl>

    /**
     * Parameter order here is tvShowId, episodeId, seasonId. markTvShowSeasonedEpisodeAsWatched
     * takes seasonId before episodeId, so swapped Int arguments would still compile. Named
     * arguments avoid that.
     */
    suspend fun getTvShowUrlForSeasonedEpisode(tvShowId: Int, episodeId: Int, seasonId: Int): DataResult<TvShowUrl>

    suspend fun getTvShowEpisodeUrl(tvShowId: Int, episodeId: Int): DataResult<TvShowUrl>

    suspend fun getTvShowEpisodesForSeason(requestModel: TvShowRequestModel, tvShowId: Int, seasonId: Int): DataResult<Content<TvShowEpisode>>

    suspend fun getTvShowEpisodes(requestModel: TvShowRequestModel, tvShowId: Int): DataResult<Content<TvShowEpisode>>

    suspend fun getTvShowsSeasons(tvShowId: Int, requestModel: TvShowRequestModel): DataResult<Content<TvShowSeason>>

    suspend fun getTvShows(requestModel: TvShowRequestModel): DataResult<Content<TvShow>>

    //catch-up
    suspend fun getProgrammesCatchUpUrl(catchUpProgrammeId: Int, catchupId: Int, channelId: Int): DataResult<CatchUpUrl>

    /**
     * Programmes are grouped in a map keyed by nullable Long. The whole map may also be null.
     */
    suspend fun getProgrammesForCatchup(channelId: Int, cathupId: Int): DataResult<Map<Long, List<CatchupProgramme>>>

    suspend fun getAvailableCathupsForPackage(): DataResult<List<Catchup>>

    //Library
    suspend fun startProgrammeRecord(channelId: Int, startTime: Long, endTime: Long): DataResult<IdDTO>

    suspend fun deleteLibraryRecord(recordId: Int): DataResult<Any>

    /**
     * Takes whole LibraryRecord objects, while deleteLibraryRecord takes a single Int id.
     */
    suspend fun deleteLibraryRecords(recordIds: List<LibraryRecord>): DataResult<Any>

    //Multiprofile
    suspend fun getProfiles(): DataResult<List<Profile>>

    suspend fun activateProfile(profileId: String?): DataResult<String>

    suspend fun createProfile(name: String?): DataResult<Profile>

    /**
     * Returns only an IdDTO, whereas createProfile returns the full Profile.
     */
    suspend fun createFirstProfile(defaultName: String?): DataResult<IdDTO>

    /**
     * Receives both the old and the new Profile, not an id plus changes.
     */
    suspend fun updateProfile(oldProfile: Profile?, newProfile: Profile?): DataResult<String>

    suspend fun deleteProfile(profileId: String?): DataResult<String>

    //Statistics
    suspend fun sendStatistic(collection: Collection<Stat>, headerRequestId: String): DataResult<Unit>

    //Login screen info
    suspend fun getCountries(platform: String?): DataResult<HashMap<String, String>>

    /**
     * Returns a String on success, as activateProfile and deleteProfile do.
     */
    suspend fun createSubscriber(platform: String?, subscriber: Subscriber?): DataResult<String>

    suspend fun getUpdateTimeForTvChannels(): DataResult<List<TvChannelsWithUpdateTime>>

    suspend fun getToA(): DataResult<LoginAnnouncement>

    /**
     * Pairs with getToA, which returns the nullable LoginAnnouncement. This call reports only
     * success or failure.
     */
    suspend fun acceptToA(): DataResult<Unit>
}
