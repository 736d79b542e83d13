/*
 * Declares the Retrofit service that the network layer uses for every backend call: subscriber
 * registration, login and session upkeep, profiles, the recorded library, movies, live TV and EPG,
 * TV shows, catchups, recording and statistics. Every method suspends and returns a Retrofit
 * Response around a PayloadContainerResponse. An HTTP error status therefore arrives as an
 * unsuccessful Response that the caller must check, while transport failures are thrown from the
 * suspended call. Each endpoint carries either a V3 marker or a V2 marker with a type string. All
 * paths are relative and resolve against the base URL of the Retrofit instance that creates this
 * interface.
 */
package com.tordanor.android.data_net

import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.domain.media.Stat
import com.tordanor.android.data_net.base.entity.BaseIdResponse
import com.tordanor.android.data_net.base.entity.ContentResponse
import com.tordanor.android.data_net.base.entity.PayloadContainerResponse
import com.tordanor.android.data_net.base.entity.UrlResponse
import com.tordanor.android.data_net.catchups.CatchupPayload
import com.tordanor.android.data_net.catchups.CatchupProgrammePayloadResponse
import com.tordanor.android.data_net.epg.EpgProgrammeResponse
import com.tordanor.android.data_net.epg.EpgRequest
import com.tordanor.android.data_net.library.request.LibraryRequestBody
import com.tordanor.android.data_net.library.response.LibraryContentResponse
import com.tordanor.android.data_net.library.response.LibraryRecordResponse
import com.tordanor.android.data_net.login.entity.CountriesPayloadResponse
import com.tordanor.android.data_net.login.entity.LoginPayloadResponse
import com.tordanor.android.data_net.login.entity.LoginRequestData
import com.tordanor.android.data_net.login.entity.ProfileEntityResponse
import com.tordanor.android.data_net.login.entity.SubscriberEntityResponse
import com.tordanor.android.data_net.login.entity.ToAAccept
import com.tordanor.android.data_net.login.entity.UpdateProfileRequestBody
import com.tordanor.android.data_net.tv.entity.RewindRequestChannelUrlBody
import com.tordanor.android.data_net.tv.entity.TvCategoryResponse
import com.tordanor.android.data_net.tv.entity.TvChannelsResponse
import com.tordanor.android.data_net.tv.entity.TvChannelsUpdateTimeResponse
import com.tordanor.android.data_net.tv.entity.TvRewindResponse
import com.tordanor.android.data_net.tv_shows.entity.TvShowEpisodeResponse
import com.tordanor.android.data_net.tv_shows.entity.TvShowItemResponse
import com.tordanor.android.data_net.tv_shows.entity.TvShowSeasonResponse
import com.tordanor.android.data_net.vods.category.entity.CategoryResponse
import com.tordanor.android.data_net.vods.item.entity.VodContentItemResponse

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Retrofit builds the implementation at runtime from the annotations alone, so the verb, path
 * template and parameter annotations fully define each request. Renaming a Kotlin parameter
 * changes nothing, but changing a name inside Path or Query changes what is sent.
 */
interface Api {

    /**
     * The platform string fills the first path segment, so the same call reaches a different route
     * for each platform value.
     */
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    @POST("{platform}/api/v3/subscribers/register")
    suspend fun registerSubscriber(
        @Path("platform") platform: String?,
        @Body subscriber: Subscriber?
    ): Response<PayloadContainerResponse<SubscriberEntityResponse>>

    /**
     * getAnnouncements and getToAMessage both decode into AnnouncementList and share the
     * ANNOUNCEMENTS type, although they request different paths.
     */
    @V2(type = "ANNOUNCEMENTS")
    @GET("api/device/announcements/")
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun getAnnouncements(): Response<PayloadContainerResponse<AnnouncementList>>

    /**
     * The device type fills the first path segment. Like the movie and channel calls, this one
     * sends Accept plus a separate header literally named charset, rather than a charset parameter
     * on Accept.
     */
    @V3
    @Headers("Accept: application/json", "charset: UTF-8")
    @POST("{devicetype}/auth")
    suspend fun login(
        @Path("devicetype") deviceType: String?,
        @Body user: LoginRequestData
    ): Response<PayloadContainerResponse<LoginPayloadResponse>>

    /**
     * Posts the ToAAccept answer to the same path that getToAMessage reads with GET. The reply
     * payload is kept as a raw ResponseBody, so none of its fields are parsed here.
     */
    @V2(type = "Response_Body")
    @Headers("Accept: application/json;charset=UTF-8")
    @POST("api/account/toa")
    suspend fun sendToAAnswer(@Body toAAccept: ToAAccept): Response<PayloadContainerResponse<ResponseBody>>

    @V2(type = "ANNOUNCEMENTS")
    @GET("api/account/toa")
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun getToAMessage(): Response<PayloadContainerResponse<AnnouncementList>>

    /**
     * Sends no body, path value or query, so any session identity must come from headers or
     * cookies added outside this interface.
     */
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    @POST("api/v3/session/refresh")
    suspend fun refreshSession(): Response<PayloadContainerResponse<ResponseBody>>

    /**
     * Like registerSubscriber, this route is prefixed by the platform segment, and the v3 info
     * reply is decoded as CountriesPayloadResponse.
     */
    @V3
    @GET("{platform}/api/v3/info")
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun getCountries(@Path("platform") platform: String?): Response<PayloadContainerResponse<CountriesPayloadResponse>>

    @V3
    @GET("api/v3/profiles")
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun getProfiles(): Response<PayloadContainerResponse<List<ProfileEntityResponse>>>

    @V3
    @GET("api/v3/profiles/{profileId}")
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun getProfile(@Path("profileId") profileId: String): Response<PayloadContainerResponse<ProfileEntityResponse>>

    /**
     * The request body reuses the response entity type, so every field the caller leaves set on
     * the ProfileEntityResponse is serialized and sent.
     */
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    @POST("api/v3/profiles")
    suspend fun createFirstProfile(@Body profile: ProfileEntityResponse): Response<PayloadContainerResponse<ProfileEntityResponse>>

    /**
     * Unlike createFirstProfile, the update sends the narrower UpdateProfileRequestBody. The
     * profile id travels in the path as a String.
     */
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    @PUT("api/v3/profiles/{profileId}")
    suspend fun updateProfile(
        @Path("profileId") profileId: String?,
        @Body profile: UpdateProfileRequestBody
    ): Response<PayloadContainerResponse<ProfileEntityResponse>>

    @V3
    @DELETE("api/v3/profiles/{profileId}")
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun deleteProfile(@Path("profileId") profileId: String?): Response<PayloadContainerResponse<ProfileEntityResponse>>

    /**
     * A PATCH with no body: the profile is named only by the path id, and the reply carries the
     * resulting profile entity.
     */
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    @PATCH("api/v3/profiles/{profileId}/active")
    suspend fun activateProfile(@Path("profileId") profileId: String?): Response<PayloadContainerResponse<ProfileEntityResponse>>

    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    @POST("api/v3/library/records")
    suspend fun getLibraryRecords(@Body requestBody: LibraryRequestBody): Response<PayloadContainerResponse<LibraryContentResponse>>

    /**
     * getLibraryRecordUrl and deleteLibraryRecord bind their mediaId argument to this same
     * recordId placeholder, so all three expect a library record id.
     */
    @V3
    @GET("api/v3/library/records/{recordId} ")
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun getLibraryRecord(@Path("recordId") recordId: Int): Response<PayloadContainerResponse<LibraryRecordResponse>>

    @V3
    @GET("api/v3/library/records/{recordId}/url")
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun getLibraryRecordUrl(@Path("recordId") mediaId: Int): Response<PayloadContainerResponse<UrlResponse>>

    @V3
    @DELETE("api/v3/library/records/{recordId}")
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun deleteLibraryRecord(@Path("recordId") mediaId: Int): Response<PayloadContainerResponse<ResponseBody>>

    /**
     * All ids travel in one ids query parameter of type String, so the caller must join them into
     * the server's expected format before calling.
     */
    @V3
    @DELETE("api/v3/library/records")
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun deleteLibraryRecords(@Query("ids") recordIds: String): Response<PayloadContainerResponse<ResponseBody>>

    //// MEDIA VOD
    @V2(type = "VOD_CATEGORY")
    @GET("api/media/vods/categories/")
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun getMovieCategories(): Response<PayloadContainerResponse<List<CategoryResponse>>>

    /**
     * getMovieList and getMoviesListIds request the same path and differ only in the query map and
     * the decoded payload. Each map entry becomes one query parameter, so which reply shape comes
     * back depends on the keys the caller puts in.
     */
    @V2(type = "VOD_PAGE")
    @GET("api/media/vods")
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun getMovieList(
        @QueryMap params: Map<String, String>
    ): Response<PayloadContainerResponse<ContentResponse<VodContentItemResponse>>>

    @V2(type = "VOD_ID")
    @GET("api/media/vods")
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun getMoviesListIds(@QueryMap params: Map<String, String>): Response<PayloadContainerResponse<List<BaseIdResponse>>>

    //// MEDIA TV
    @V2(type = "TV_CATEGORY")
    @GET("api/media/tv/categories")
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun getTvCategoryList(): Response<PayloadContainerResponse<List<TvCategoryResponse>>>

    @V2(type = "TV")
    @GET("api/media/channels/")
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun getTvChannelsList(@QueryMap params: Map<String, String>): Response<PayloadContainerResponse<List<TvChannelsResponse>>>

    /**
     * The static query is part of the path literal, so it is sent on every call. Each list entry
     * describes one channel's update state.
     */
    @V2(type = "TV_UPDATE_TIME")
    @GET("api/media/channels?idsOnly&type=TV")
    @Headers("Accept: application/json", "charset: UTF-8")
    suspend fun getUpdateInfoForChannels(): Response<PayloadContainerResponse<List<TvChannelsUpdateTimeResponse>>>

    /**
     * Posts the EpgRequest as the body and decodes the payload as a map from string keys to
     * programme lists, one list per key.
     */
    @V2(type = "EPG")
    @Headers("Accept: application/json", "charset: UTF-8")
    @POST("api/media/tv/epg")
    suspend fun getEPG(@Body epgRequestData: EpgRequest): Response<PayloadContainerResponse<Map<String, List<EpgProgrammeResponse>>>>

    /**
     * Marking a movie watched is a V2 POST, while the movie and trailer URL lookups below are V3
     * GETs returning a UrlResponse.
     */
    @V2(type = "Response_Body")
    @Headers("Accept: application/json;charset=UTF-8")
    @POST("api/media/vods/{vodId}/watched")
    suspend fun markMovieAsWatched(@Path("vodId") vodId: Int): Response<PayloadContainerResponse<ResponseBody>>

    @V3
    @Headers("Accept: application/json", "charset: UTF-8")
    @GET("api/v3/vods/{vodId}/url")
    suspend fun getMovieUrl(@Path("vodId") vodId: Int): Response<PayloadContainerResponse<UrlResponse>>

    @V3
    @Headers("Accept: application/json", "charset: UTF-8")
    @GET("api/v3/vods/{vodId}/trailer/url")
    suspend fun getMovieTrailerUrl(@Path("vodId") vodId: Int): Response<PayloadContainerResponse<UrlResponse>>

    //// MEDIA TV/TV Show/Movie
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    @GET("api/v3/tvshows/{tvShowId}/seasons")
    suspend fun getTvShowsSeasons(
        @Path("tvShowId") tvShowId: Int,
        @Query("count") count: Int,
        @Query("page") page: Int,
        @Query("q") q: String,
        @Query("sort-by") sortBy: String,
        @Query("sort-order") sortOrder: String
    ): Response<PayloadContainerResponse<ContentResponse<TvShowSeasonResponse>>>

    /**
     * This call, the per-season episode call and getTvShows share the count, page, q, sort-by and
     * sort-order query set. All five are non-null, so each is always sent, even when q is an empty
     * string.
     */
    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    @GET("api/v3/tvshows/{tvShowId}/episodes")
    suspend fun getTvShowEpisodes(
        @Path("tvShowId") tvShowId: Int,
        @Query("count") count: Int,
        @Query("page") page: Int,
        @Query("q") q: String,
        @Query("sort-by") sortBy: String,
        @Query("sort-order") sortOrder: String
    ): Response<PayloadContainerResponse<ContentResponse<TvShowEpisodeResponse>>>

    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    @GET("api/v3/tvshows/{tvShowId}/seasons/{seasonId}/episodes")
    suspend fun getTvShowEpisodesForSeason(
        @Path("tvShowId") tvShowId: Int,
        @Path("seasonId") seasonId: Int,
        @Query("count") count: Int,
        @Query("page") page: Int,
        @Query("q") q: String,
        @Query("sort-by") sortBy: String,
        @Query("sort-order") sortOrder: String
    ): Response<PayloadContainerResponse<ContentResponse<TvShowEpisodeResponse>>>

    @V3
    @Headers("Accept: application/json;charset=UTF-8")
    @GET("api/v3/tvshows")
    suspend fun getTvShows(
        @Query("count") count: Int,
        @Query("page") page: Int,
        @Query("q") q: String,
        @Query("sort-by") sortBy: String,
        @Query("sort-order") sortOrder: String
    ): Response<PayloadContainerResponse<ContentResponse<TvShowItemResponse>>>

    @V3
    @Headers("Accept: application/json", "charset: UTF-8")
    @GET("api/v3/tvshows/{tvShowId}/trailer/url")
    suspend fun getTvShowTrailerUrl(@Path("tvShowId") tvShowId: Int): Response<PayloadContainerResponse<UrlResponse>>

    @V3
    @Headers("Accept: application/json", "charset: UTF-8")
    @GET("api/v3/tvshows/{tvShowId}/episodes/{episodeId}/url")
    suspend fun getTvShowEpisodeUrl(
        @Path("tvShowId") tvShowId: Int,
        @Path("episodeId") episodeId: Int
    ): Response<PayloadContainerResponse<UrlResponse>>

    /**
     * Retrofit fills Path placeholders by name, not by position. The episodeId-before-seasonId
     * argument order therefore still builds the right URL, but callers must pass arguments in this
     * declared order.
     */
    @V3
    @Headers("Accept: application/json", "charset: UTF-8")
    @GET("api/v3/tvshows/{tvShowId}/seasons/{seasonId}/episodes/{episodeId}/url")
    suspend fun getTvShowUrlForSeasonedEpisode(
        @Path("tvShowId") tvShowId: Int,
        @Path("episodeId") episodeId: Int,
        @Path("seasonId") seasonId: Int
    ): Response<PayloadContainerResponse<UrlResponse>>

    /**
     * Both episode watched markers use GET, unlike the POST in markMovieAsWatched, and keep only a
     * raw ResponseBody payload.
     */
    @V3
    @Headers("Accept: application/json", "charset: UTF-8")
    @GET("api/v3/tvshows/{tvShowId}/episodes/{episodeId}/watched")
    suspend fun markTvShowEpisodeAsWatched(
        @Path("tvShowId") tvShowId: Int,
        @Path("episodeId") episodeId: Int
    ): Response<PayloadContainerResponse<ResponseBody>>

    @V3
    @Headers("Accept: application/json", "charset: UTF-8")
    @GET("api/v3/tvshows/{tvShowId}/seasons/{seasonId}/episodes/{episodeId}/watched")
    suspend fun markTvShowSeasonedEpisodeAsWatched(
        @Path("tvShowId") tvShowId: Int,
        @Path("seasonId") seasonId: Int,
        @Path("episodeId") episodeId: Int,
    ): Response<PayloadContainerResponse<ResponseBody>>

    /**
     * Returns a UrlResponse for one live channel through V3. The rewind call below instead uses V2
     * and a request body.
     */
    @V3
    @Headers("Accept: application/json", "charset: UTF-8")
    @GET("api/v3/channels/tv/{channelId}/url ")
    suspend fun getTVUrl(@Path("channelId") tvChannelId: Int): Response<PayloadContainerResponse<UrlResponse>>

    /**
     * The channel is named in the path and the rewind parameters go in the body. The reply decodes
     * to TvRewindResponse rather than UrlResponse.
     */
    @V2(type = "TV_URL_REWIND_RESPONSE")
    @Headers("Accept: application/json", "charset: UTF-8")
    @POST("api/media/channels/{channelId}/rewind")
    suspend fun getRewindTVUrl(
        @Path("channelId") tvChannelId: Int,
        @Body rewindRequestChannelUrlBody: RewindRequestChannelUrlBody
    ): Response<PayloadContainerResponse<TvRewindResponse>>

    /**
     * Sends the whole stats collection as one request body. headerRequestId goes out as the
     * X-Request-ID header, so each batch carries the id the caller chose.
     */
    @V2(type = "Response_Body")
    @Headers("Accept: application/json;charset=UTF-8")
    @POST("api/v2/stats")
    suspend fun sendStatistic(
        @Body collection: Collection<Stat>,
        @Header("X-Request-ID") headerRequestId: String
    ): Response<PayloadContainerResponse<ResponseBody>>

    /**
     * This path has no api prefix, unlike the other calls, so it resolves directly under the base
     * URL.
     */
    @V2(type = "Response_Body")
    @POST("logout")
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun logout(): Response<PayloadContainerResponse<ResponseBody>>

    /**
     * Reads the screensaver endpoint and keeps only the raw body.
     */
    @V2(type = "Response_Body")
    @GET("api/media/screensaver")
    @Headers("Accept: application/json;charset=UTF-8")
    suspend fun continueSession(): Response<PayloadContainerResponse<ResponseBody>>


    /**
     * The channel and catchup ids from this list are the inputs for getProgrammesForCatchup and
     * getCatchUpUrl.
     */
    @V3
    @Headers("Accept: application/json", "charset: UTF-8")
    @GET("api/v3/channels/tv/catchups")
    suspend fun getAllAvailableCathupsForPackage(): Response<PayloadContainerResponse<List<CatchupPayload>>>

    @V3
    @Headers("Accept: application/json", "charset: UTF-8")
    @GET("api/v3/channels/tv/{channelId}/catchups/{catchupId}/programmes")
    suspend fun getProgrammesForCatchup(
        @Path("channelId") channelId: Int,
        @Path("catchupId") catchupId: Int
    ): Response<PayloadContainerResponse<List<CatchupProgrammePayloadResponse>>>

    /**
     * Path values match by name, so the programme, catchup, channel argument order still fills the
     * channel, catchup, programme template correctly.
     */
    @V3
    @Headers("Accept: application/json", "charset: UTF-8")
    @GET("api/v3/channels/tv/{channelId}/catchups/{catchupId}/programmes/{programmeId}/url")
    suspend fun getCatchUpUrl(
        @Path("programmeId") catchUpProgrammeId: Int,
        @Path("catchupId") catchupId: Int,
        @Path("channelId") channelId: Int,
    ): Response<PayloadContainerResponse<UrlResponse>>

    /**
     * start and stop are sent as Long query values, and the reply carries the id of the created
     * record as a BaseIdResponse.
     */
    @V3
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("api/v3/channels/tv/{channelId}/record")
    suspend fun startProgrammeRecord(
        @Path("channelId") channelId: Int,
        @Query("start") startTime: Long,
        @Query("stop") endTime: Long
    ): Response<PayloadContainerResponse<BaseIdResponse>>
}
