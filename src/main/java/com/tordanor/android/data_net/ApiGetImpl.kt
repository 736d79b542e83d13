/*
 * Adapts a network API to the ApiGet gateway by turning each HTTP Response into a DataResult:
 * either RequestStatus.SUCCESS with domain data mapped from the payload, or an ERROR. One mutable
 * `api` instance, built by ApiProvider from the certificate provider, a base URL, announcements
 * processing and the system provider, serves every endpoint. redirect, both resetRedirect variants
 * and reCreateApiMechanism replace that instance, so all later calls go to the new server. Most
 * methods call an endpoint, accept the body only when its status is "OK", and otherwise hand the
 * Response to createRequestErrorResult, which builds the ERROR from either the HTTP code or the
 * server's errorCode.
 */
package com.tordanor.android.data_net

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.RequestStatus.ERROR
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.domain.media.Stat
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpUrl
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgrammeListWrapper
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer
import com.tordanor.android.base_core.domain.tv_core.live.TVUrl
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.AnnouncementsProcessing
import com.tordanor.android.data_net.base.entity.BaseIdResponse
import com.tordanor.android.data_net.base.entity.InternalErrorConvert
import com.tordanor.android.data_net.base.entity.PayloadContainerResponse
import com.tordanor.android.data_net.base.entity.UrlResponse
import com.tordanor.android.data_net.base.entity.transform
import com.tordanor.android.data_net.catchups.CatchupPayload
import com.tordanor.android.data_net.catchups.transform
import com.tordanor.android.data_net.catchups.transformToProgrammeMap
import com.tordanor.android.data_net.epg.EpgProgrammeResponse
import com.tordanor.android.data_net.epg.EpgRequest
import com.tordanor.android.data_net.library.response.LibraryContentResponse
import com.tordanor.android.data_net.library.response.LibraryRecordResponse
import com.tordanor.android.data_net.library.response.transform
import com.tordanor.android.data_net.login.entity.LoginRequestData
import com.tordanor.android.data_net.login.entity.ProfileEntityResponse
import com.tordanor.android.data_net.login.entity.ToAAccept
import com.tordanor.android.data_net.login.entity.UpdateProfileRequestBody
import com.tordanor.android.data_net.login.transform
import com.tordanor.android.data_net.login.transformToCode
import com.tordanor.android.data_net.login.transformToCountries
import com.tordanor.android.data_net.login.transformToProfile
import com.tordanor.android.data_net.login.transformToProfiles
import com.tordanor.android.data_net.login.transformToSubscriberId
import com.tordanor.android.data_net.ssl.AppCertificateProvider
import com.tordanor.android.data_net.tv.entity.RewindRequestChannelUrlBody
import com.tordanor.android.data_net.tv.entity.TvCategoryResponse
import com.tordanor.android.data_net.tv.entity.TvChannelsResponse
import com.tordanor.android.data_net.tv.entity.TvChannelsUpdateTimeResponse
import com.tordanor.android.data_net.tv.entity.TvRewindResponse
import com.tordanor.android.data_net.tv.entity.transform
import com.tordanor.android.data_net.tv.entity.transformToChannelAndCategorIdsDTO
import com.tordanor.android.data_net.tv.transformToCatchUpUrl
import com.tordanor.android.data_net.tv.transformToRewindTVUrlContainer
import com.tordanor.android.data_net.tv.transformToTVUrl
import com.tordanor.android.data_net.vods.category.entity.CategoryResponse
import com.tordanor.android.data_net.vods.category.transform
import com.tordanor.android.data_net.vods.item.entity.transformToMovies
import com.tordanor.android.data_net.vods.item.entity.transformToTvShow
import com.tordanor.android.data_net.vods.item.entity.transformToTvShowEpisodes
import com.tordanor.android.data_net.vods.item.entity.transformToTvShowSeasons
import com.tordanor.android.data_net.vods.transform
import com.tordanor.android.data_net.vods.transformToLibraryUrl
import com.tordanor.android.data_net.vods.transformToTvShowUrl
import com.tordanor.android.library_core.LibraryReq
import com.tordanor.android.library_core.LibraryRequestModel
import com.tordanor.android.library_core.entity.LibraryUrl
import com.tordanor.android.login_core.entity.LoginAnnouncement
import com.tordanor.android.login_core.entity.LoginNetResult
import com.tordanor.android.repository.gateways.net.ApiGet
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
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import retrofit2.Response

/**
 * The constructor values are kept as fields because every rebuild of `api` needs the same four
 * inputs. Only the URL changes between rebuilds.
 */
class ApiGetImpl @Inject constructor(
    private var appCertificateProvider: AppCertificateProvider,
    private val beginServerUrl: String,
    private val announcementsProcessing: AnnouncementsProcessing,
    private val coreSystemProvider: SystemProvider
) : ApiGet {

    /**
     * Built once at construction against beginServerUrl and reassigned by the redirect and reset
     * methods. Each endpoint method reads this field when it is called. A replacement therefore
     * affects calls started afterwards, while a call already holding the old instance finishes
     * against the old server.
     */
    private var api: Api = ApiProvider.api(appCertificateProvider, beginServerUrl, announcementsProcessing, coreSystemProvider)

    /**
     * Reads ApiProvider's state on every access instead of a copy stored here. It therefore
     * reports whatever URL ApiProvider currently holds, not necessarily beginServerUrl.
     */
    override fun getCurrentServerUrl(): URL = ApiProvider.serverUrl!!

    override fun getCurrentServerHost(): String = ApiProvider.serverHost!!

    init {
        // Reports the starting URL through the same QAUtils hook that redirect and the reset
        // methods use. Every base-URL change, including the first, passes through it.
        QAUtils.onUrlWasChanged(beginServerUrl)
    }

    override suspend fun redirect(newServerUrl: String) {
        val fixedUrl = if (newServerUrl.endsWith("/")) newServerUrl else "$newServerUrl/"
        QAUtils.onUrlWasChanged(fixedUrl)
        // Here the QA hook fires before the rebuild; the reset methods rebuild first and notify
        // afterwards.
        api = ApiProvider.api(appCertificateProvider, fixedUrl, announcementsProcessing, coreSystemProvider)
    }

    override suspend fun resetRedirectSuspend() {
        // Returns to the URL given at construction, discarding any redirect. It has the same body
        // as resetRedirect but can be called from a coroutine.
        api = ApiProvider.api(appCertificateProvider, beginServerUrl, announcementsProcessing, coreSystemProvider)
        QAUtils.onUrlWasChanged(beginServerUrl)
    }

    override fun resetRedirect() {
        // Non-suspending twin of resetRedirectSuspend, for callers outside a coroutine. It returns
        // to beginServerUrl and then notifies QAUtils.
        api = ApiProvider.api(appCertificateProvider, beginServerUrl, announcementsProcessing, coreSystemProvider)
        QAUtils.onUrlWasChanged(beginServerUrl)
    }

    override fun reCreateApiMechanism() {
        // Builds a fresh api instance for the server ApiProvider currently reports, so any
        // redirect stays in effect. Unlike redirect and the resets, it does not call the QA hook,
        // because the URL is not meant to change.
        api = ApiProvider.api(appCertificateProvider, ApiProvider.serverUrl.toString(), announcementsProcessing, coreSystemProvider)
    }

    override suspend fun getToA(): DataResult<LoginAnnouncement> {
        // The whole Response is kept because the error path needs its HTTP code and message, not
        // just the body.
        val response = api.getToAMessage()
        val data = response.body()
        // Only a body whose status is "OK" counts as success. An HTTP 200 carrying another status
        // falls through to createRequestErrorResult, which then takes its error code from the
        // body.
        if (data?.status == "OK") {
            // Message and subject come from the first announcement in the payload; tokens come
            // from the payload itself. When the payload or its announcements list is null, message
            // and subject become null, but the result still reports SUCCESS.
            val announcement = data.payload?.announcements?.firstOrNull()
            val tokens = response.body()?.payload?.tokens
            return DataResult(
                RequestStatus.SUCCESS,
                LoginAnnouncement(announcement?.message, announcement?.subject, tokens)
            )
        }

        return DataResult(createRequestErrorResult(response), null)
    }

    override suspend fun acceptToA(): DataResult<Unit> {
        // Sends an acceptance flag of true. Success here is judged only by a 2xx HTTP code, and
        // the body status is not inspected, unlike getToA.
        var response = api.sendToAAnswer(ToAAccept(true))
        if (response.isSuccessful) {
            return DataResult(RequestStatus.SUCCESS, null)
        }

        return DataResult(createRequestErrorResult(response), null)
    }

    override suspend fun createFirstProfile(defaultName: String?): DataResult<IdDTO> {
        var data = api.createFirstProfile(ProfileEntityResponse(defaultName))
        // Succeeds only when the status is "OK" and the payload carries an id. An "OK" body
        // without an id falls through to the error path with HTTP 200, so the ERROR takes its
        // message and code from that body.
        if (data.body()?.status == "OK") {
            data.body()?.payload?.id?.let { return DataResult(RequestStatus.SUCCESS, IdDTO(data.body()?.payload?.id!!)) }
        }

        return DataResult(createRequestErrorResult(data), null)
    }

    override suspend fun login(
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
    ): DataResult<LoginNetResult> {
        // authCode and securityCode go into the request fields of the same names.
        val data = LoginRequestData(
            macAddress = macAddress,
            serialNumber = serialNumber,
            providerId = pid,
            userName = userName,
            password = password,
            linkCode = linkCode,
            model = deviceModel,
            authCode = authCode,
            securityCode = securityCode
        )

        val response = api.login(deviceType = deviceType, user = data)

        // The login transform decides success and builds the LoginNetResult. This method only adds
        // the cookie step and the error remapping on top.
        val resultFromData = response.transform()
        return if (resultFromData.requestStatus == RequestStatus.SUCCESS) {
            // ApiProvider.setCookie runs only after a successful login; a failed attempt never
            // reaches it.
            ApiProvider.setCookie()
            resultFromData
        } else
            DataResult(mutateIfNeededNoSessionToAuthNoSession(resultFromData.requestStatus as ERROR), resultFromData.data)
    }

    override suspend fun logout(): DataResult<Unit> {
        val response = api.logout()
        // Success is judged by a 2xx code alone. A failure goes through the same NO_SESSION remap
        // as login, so a missing session during logout is reported with its own internal error.
        return if (response.isSuccessful) {
            DataResult(RequestStatus.SUCCESS, null)
        } else {
            DataResult(mutateIfNeededNoSessionToAuthNoSession(createRequestErrorResult(response)), null)
        }
    }

    /**
     * Rebuilds the ERROR field by field, changing only internalError. For example, an ERROR with
     * NO_SESSION and HTTP code "401" comes back with CONNECTED_AUTH_LOGOUT_NO_SESSION_ERROR and
     * the same "401", message, announcements, throwable and spamBlockTime. Any other internal
     * error is returned as the same object. Only login and logout call it, so callers can tell a
     * lost session during those calls apart from one on other endpoints.
     */
    private fun mutateIfNeededNoSessionToAuthNoSession(currentRequestStatus: ERROR): ERROR {
        return if (currentRequestStatus.internalError == InternalErrorResult.NO_SESSION) {
            ERROR(
                receivedHTTPErrorCode = currentRequestStatus.receivedHTTPErrorCode,
                receivedServerErrorCode = currentRequestStatus.receivedServerErrorCode,
                message = currentRequestStatus.message,
                internalError = InternalErrorResult.CONNECTED_AUTH_LOGOUT_NO_SESSION_ERROR,
                announcements = currentRequestStatus.announcements,
                throwable = currentRequestStatus.throwable,
                spamBlockTime = currentRequestStatus.spamBlockTime
            )
        } else
            currentRequestStatus
    }

    override suspend fun getProfiles(): DataResult<List<Profile>> {
        val response = api.getProfiles()
        // Status checking and payload mapping are left entirely to transformToProfiles, and its
        // result is returned as produced.
        val transformedResult = response.transformToProfiles()

        if (transformedResult.requestStatus is ERROR) {
            val error: ERROR = transformedResult.requestStatus
            checkForRiseReloginFlagInCaseOfNoSession(error.internalError)
        }
        return transformedResult
    }

    override suspend fun updateProfile(oldProfile: Profile?, newProfile: Profile?): DataResult<String> {
        // The path uses the old profile's id, and the body pairs that id with the new profile's
        // name. Only the name is sent, so other fields of newProfile have no effect.
        val body = UpdateProfileRequestBody(oldProfile?.id, newProfile?.name)
        val response = api.updateProfile(oldProfile?.id, body)

        val transformedResult = response.transformToCode()
        if ((transformedResult.requestStatus is ERROR)) {
            val error: ERROR = transformedResult.requestStatus
            checkForRiseReloginFlagInCaseOfNoSession(error.internalError)
        }
        return transformedResult
    }

    override suspend fun activateProfile(profileId: String?): DataResult<String> {
        val response = api.activateProfile(profileId)
        // transformToCode reduces the response to a String result. The same pattern serves
        // activateProfile, deleteProfile and updateProfile.
        val transformedResult = response.transformToCode()
        if ((transformedResult.requestStatus is ERROR)) {
            val error: ERROR = transformedResult.requestStatus
            checkForRiseReloginFlagInCaseOfNoSession(error.internalError)
        }
        return transformedResult
    }

    override suspend fun deleteProfile(profileId: String?): DataResult<String> {
        val response = api.deleteProfile(profileId)
        val transformedResult = response.transformToCode()
        if ((transformedResult.requestStatus is ERROR)) {
            val error: ERROR = transformedResult.requestStatus
            checkForRiseReloginFlagInCaseOfNoSession(error.internalError)
        }
        return transformedResult
    }

    override suspend fun createProfile(name: String?): DataResult<Profile> {
        // Reuses the createFirstProfile endpoint with the given name. Here the response is mapped
        // by transformToProfile into a full Profile, whereas createFirstProfile yields only an
        // IdDTO.
        val response = api.createFirstProfile(ProfileEntityResponse(name))

        val transformedResult = response.transformToProfile()
        if ((transformedResult.requestStatus is ERROR)) {
            val error: ERROR = transformedResult.requestStatus
            checkForRiseReloginFlagInCaseOfNoSession(error.internalError)
        }

        return transformedResult
    }

    override suspend fun getMoviePage(page: String, loadSize: String, categoryId: String, searchStr: String?): DataResult<Content<Movie>> {
        // A LinkedHashMap keeps insertion order, so the query parameters always go out as page,
        // count, categoryId and then q.
        val map: LinkedHashMap<String, String> = LinkedHashMap()
        map["page"] = page
        map["count"] = loadSize
        map["categoryId"] = categoryId
        // "q" is added only for a non-empty search. For example, searchStr "" sends three
        // parameters, while "star" adds q=star as a fourth.
        searchStr?.let { if (it.isNotEmpty()) map["q"] = it }

        SPlog.d("Search", " params $map")

        var data = api.getMovieList(map)

        if (data.body()?.status == "OK") {
            // A null payload still reports SUCCESS, with null data.
            return DataResult(
                RequestStatus.SUCCESS,
                data.body()?.payload?.let { payload -> payload.transformToMovies() }
            )
        }

        return DataResult(createRequestErrorResult(data), null)
    }

    override suspend fun getMovieCategoryList(): DataResult<List<MovieCategory>> {
        val data: Response<PayloadContainerResponse<List<CategoryResponse>>> = api.getMovieCategories()

        if (data.body()?.status == "OK") {
            return DataResult(
                RequestStatus.SUCCESS,
                data.body()?.payload?.map { it.transform() } ?: emptyList()
            )
        }

        return DataResult(createRequestErrorResult(data), null)
    }

    override suspend fun getMovieUrl(id: Int): DataResult<MovieUrl> {
        val data: Response<PayloadContainerResponse<UrlResponse>> = api.getMovieUrl(id)
        if (data.body()?.status == "OK") {
            // Without a payload the caller still gets a MovieUrl that carries the requested id,
            // with a null URL.
            return DataResult(RequestStatus.SUCCESS, data.body()?.payload?.transform(id) ?: MovieUrl(null, id))
        }

        return DataResult(createRequestErrorResult(data), null)
    }

    override suspend fun getMovieTrailerUrl(id: Int): DataResult<MovieUrl> {
        val data: Response<PayloadContainerResponse<UrlResponse>> = api.getMovieTrailerUrl(id)
        if (data.body()?.status == "OK") {
            // Same mapping and fallback as getMovieUrl, against the trailer endpoint.
            return DataResult(RequestStatus.SUCCESS, data.body()?.payload?.transform(id) ?: MovieUrl(null, id))
        }

        return DataResult(createRequestErrorResult(data), null)
    }

    override suspend fun markMovieAsWatched(id: Int) {
        // The response is discarded. Callers receive no success or error signal, unlike the
        // TV-show mark-as-watched methods.
        api.markMovieAsWatched(id)
    }

    override suspend fun getMoviesIdsOnly(): DataResult<List<IdDTO>> {
        val map: LinkedHashMap<String, String> = LinkedHashMap()
        // Sends a single idsOnly query entry with an empty value.
        map["idsOnly"] = ""
        val response = api.getMoviesListIds(map)
        return if (response.body()?.status == "OK") {
            DataResult(
                RequestStatus.SUCCESS,
                response.body()?.payload?.map { it.transform() }
            )
        } else {
            DataResult(createRequestErrorResult(response), null)
        }
    }

    override suspend fun getAvailableCathupsForPackage(): DataResult<List<Catchup>> {
        val data: Response<PayloadContainerResponse<List<CatchupPayload>>> = api.getAllAvailableCathupsForPackage()

        if (data.body()?.status == "OK") {
            return DataResult(
                RequestStatus.SUCCESS,
                data.body()?.payload?.map { it.transform() } ?: emptyList()
            )
        }

        return DataResult(createRequestErrorResult(data), null)
    }

    override suspend fun getProgrammesForCatchup(channelId: Int, cathupId: Int): DataResult<Map<Long, List<CatchupProgramme>>> {
        var data = api.getProgrammesForCatchup(channelId, cathupId)
        if (data.body()?.status == "OK") {
            return DataResult(
                RequestStatus.SUCCESS,
                data.body()?.payload?.let { list -> if (list.isNotEmpty()) transformToProgrammeMap(list) else emptyMap() } ?: emptyMap()
            )
        }

        return DataResult(createRequestErrorResult(data), null)
    }

    override suspend fun getProgrammesCatchUpUrl(catchUpProgrammeId: Int, catchupId: Int, channelId: Int): DataResult<CatchUpUrl> {
        val data: Response<PayloadContainerResponse<UrlResponse>> = api.getCatchUpUrl(catchUpProgrammeId, catchupId, channelId)
        if (data.body()?.status == "OK") {
            return DataResult(
                RequestStatus.SUCCESS,
                data.body()?.payload?.transformToCatchUpUrl(catchUpProgrammeId) ?: CatchUpUrl(null, -1)
            )
        }

        return DataResult(createRequestErrorResult(data), null)
    }

    override suspend fun getTvChannelsList(categoryId: List<TvCategory>?): DataResult<TvChannelsDTO> {

        val map: LinkedHashMap<String, String> = LinkedHashMap()
        // The request always asks for categoryId "0" and type "TV". The categoryId argument never
        // reaches the server.
        map["categoryId"] = "0"
        map["type"] = "TV"

        val data: Response<PayloadContainerResponse<List<TvChannelsResponse>>> = api.getTvChannelsList(map)

        if (data.body()?.status == "OK") {
            val channelsBody = data.body()?.payload

            channelsBody?.let {
                // The category list is used only here, passed to
                // transformToChannelAndCategorIdsDTO together with the channel payload. The
                // channels themselves are mapped one by one.
                return DataResult(RequestStatus.SUCCESS, TvChannelsDTO(it.map { entity -> entity.transform() }, transformToChannelAndCategorIdsDTO(it, categoryId)))
            }
            // An "OK" body without a payload yields SUCCESS with both lists empty, never null.
            return DataResult(RequestStatus.SUCCESS, TvChannelsDTO(emptyList(), emptyList()))
        }

        return DataResult(createRequestErrorResult(data), null)
    }

    override suspend fun getTvCategoryList(allCategory: TvCategory?): DataResult<List<TvCategory>> {
        val data: Response<PayloadContainerResponse<List<TvCategoryResponse>>> = api.getTvCategoryList()

        if (data.body()?.status == "OK") {
            // Categories are sorted ascending by sortOrder before insertion. For example,
            // sortOrders [3, 1, 2] become [1, 2, 3].
            val filteredList = (data.body()?.payload?.map { it.transform() } ?: emptyList()).sortedBy { it.sortOrder }.toMutableList()
            // When allCategory is given it is inserted at index 0, so it comes first whatever its
            // own sortOrder: [all, 1, 2, 3]. A null argument leaves the sorted list as it is.
            return DataResult(RequestStatus.SUCCESS, filteredList.apply { if (allCategory != null) add(0, allCategory) })
        }

        return DataResult(createRequestErrorResult(data), null)
    }

    override suspend fun getUpdateTimeForTvChannels(): DataResult<List<TvChannelsWithUpdateTime>> {
        val data: Response<PayloadContainerResponse<List<TvChannelsUpdateTimeResponse>>> = api.getUpdateInfoForChannels()
        if (data.body()?.status == "OK") {
            return DataResult(
                RequestStatus.SUCCESS,
                data.body()?.payload?.map {
                    // A null update time is passed to the parser as an empty string, so each entry
                    // always goes through parseFromStringToZDataFormat.
                    TvChannelsWithUpdateTime(it.id, DateFormatUtils.parseFromStringToZDataFormat(it.updated ?: ""))
                } ?: emptyList()
            )
        }

        return DataResult(createRequestErrorResult(data), null)
    }

    override suspend fun getTVUrl(tvChannelId: Int): DataResult<TVUrl> {
        val data: Response<PayloadContainerResponse<UrlResponse>> = api.getTVUrl(tvChannelId)
        if (data.body()?.status == "OK") {
            // The fallback carries a null URL and -1 rather than the channel id.
            return DataResult(RequestStatus.SUCCESS, data.body()?.payload?.transformToTVUrl(tvChannelId) ?: TVUrl(null, -1))
        }

        return DataResult(createRequestErrorResult(data), null)
    }

    override suspend fun getRewindTVUrl(tvChannelId: Int, timeMillis: Long): DataResult<RewindTVUrlContainer> {

        val data: Response<PayloadContainerResponse<TvRewindResponse>> =
            api.getRewindTVUrl(tvChannelId, RewindRequestChannelUrlBody(TimeUnit.MILLISECONDS.toSeconds(timeMillis)))
        if (data.body()?.status == "OK") {
            return DataResult(
                RequestStatus.SUCCESS,
                data.body()?.payload?.transformToRewindTVUrlContainer(tvChannelId) ?: RewindTVUrlContainer(null, null, null, tvChannelId, null)
            )
        }

        return DataResult(createRequestErrorResult(data), null)
    }

    override suspend fun continueRewindTVUrlAccessibility(baseUrl: String, rewindTVUrlId: String): DataResult<Boolean> {
        // Uses a separate API that ApiProvider builds for the given baseUrl, not the shared `api`.
        // Redirects and resets therefore do not affect this call.
        val rwapi = ApiProvider.getRewindApi(baseUrl)
        val response = rwapi.sendContinueMessage(rewindTVUrlId)
        return if (response.isSuccessful)
            DataResult(RequestStatus.SUCCESS, true)
        else
            DataResult(ERROR(response.message(), null, response.code().toString(), null, InternalErrorResult.COMMON_HTTP_ERROR), false)
    }

    override suspend fun getEpgProgrammes(
        channelsEpgIdList: List<String>,
        fromDate: String,
        toDate: String
    ): DataResult<List<BaseEpgProgrammeListWrapper>> {
        // The request carries the time window and the list of channel EPG ids.
        val requestData = EpgRequest(fromDate, toDate, channelsEpgIdList)
        val dataResponse: Response<PayloadContainerResponse<Map<String, List<EpgProgrammeResponse>>>> = api.getEPG(requestData)

        // Lower bound for the filter below. If fromDate cannot be parsed it becomes 0, and then no
        // programme is dropped.
        val minActualCurrentTime = DateFormatUtils.programmeTimeFromString(fromDate) ?: 0L
        if (dataResponse.body()?.status == "OK") {
            return DataResult(
                RequestStatus.SUCCESS,
                dataResponse.body()?.payload?.map {
                    // One wrapper is built for each key in the payload map, keeping that key
                    // alongside the channel's converted programmes.
                    BaseEpgProgrammeListWrapper(
                        it.value.map {
                            BaseEpgProgramme(
                                stop = it.stop ?: "",
                                title = it.title ?: "",
                                description = it.description ?: "",
                                startMillis = DateFormatUtils.programmeTimeFromString(it.start) ?: 0L,
                                stopMillis = DateFormatUtils.programmeTimeFromString(it.stop) ?: 0L,
                                start = it.start ?: "",
                                recordStatus = InternalRecordStatus.ABSENT
                            )
                        }.filter { it.startMillis >= minActualCurrentTime },
                        it.key
                    )
                }
            )
        }

        return DataResult(createRequestErrorResult(dataResponse), null)
    }

    override suspend fun getLibraryRecords(requestBody: LibraryRequestModel): DataResult<LibraryContent> {
        val libraryContentResponse: Response<PayloadContainerResponse<LibraryContentResponse>> =
            api.getLibraryRecords(requestBody.transform())
        if (libraryContentResponse.body()?.status == "OK") {
            return DataResult(
                RequestStatus.SUCCESS,
                libraryContentResponse.body()
                    ?.payload?.transform()
            )
        }

        return DataResult(createRequestErrorResult(libraryContentResponse), null)
    }

    override suspend fun getLibraryRecord(recordId: Int): DataResult<LibraryRecord> {
        val libraryRecordResponse: Response<PayloadContainerResponse<LibraryRecordResponse>> = api.getLibraryRecord(recordId)
        if (libraryRecordResponse.body()?.status == "OK") {
            return DataResult(
                RequestStatus.SUCCESS,
                libraryRecordResponse.body()?.payload?.transform()
            )
        }

        return DataResult(createRequestErrorResult(libraryRecordResponse), null)
    }

    override suspend fun getLibraryRecordUrl(recordId: Int): DataResult<LibraryUrl> {
        val libraryUrlResponse: Response<PayloadContainerResponse<UrlResponse>> = api.getLibraryRecordUrl(recordId)
        if (libraryUrlResponse.body()?.status == "OK") {
            return DataResult(
                RequestStatus.SUCCESS,
                libraryUrlResponse.body()?.payload?.transformToLibraryUrl(recordId)
            )
        }

        return DataResult(createRequestErrorResult(libraryUrlResponse), null)
    }

    override suspend fun deleteLibraryRecords(recordIds: List<LibraryRecord>): DataResult<Any> {
        // LibraryReq builds the id list sent to the server from the given records. Success is
        // judged by a 2xx code only.
        val records = LibraryReq.createRecordsIdsList(recordIds)
        val deleteRecordsResponse = api.deleteLibraryRecords(records)
        return if (deleteRecordsResponse.isSuccessful)
            DataResult(RequestStatus.SUCCESS, null)
        else
            DataResult(createRequestErrorResult(deleteRecordsResponse), null)
    }

    override suspend fun deleteLibraryRecord(recordId: Int): DataResult<Any> {
        val deleteRecordResponse = api.deleteLibraryRecord(recordId)
        return if (deleteRecordResponse.isSuccessful)
            DataResult(RequestStatus.SUCCESS, null)
        else
            DataResult(createRequestErrorResult(deleteRecordResponse), null)
    }

    override suspend fun startProgrammeRecord(channelId: Int, startTime: Long, endTime: Long): DataResult<IdDTO> {
        val dataResponse: Response<PayloadContainerResponse<BaseIdResponse>> =
            api.startProgrammeRecord(channelId, DateFormatUtils.formatMillisToSeconds(startTime), DateFormatUtils.formatMillisToSeconds(endTime))

        if (dataResponse.body()?.status == "OK") {
            return DataResult(
                RequestStatus.SUCCESS,
                dataResponse.body()?.payload?.transform()
            )
        }

        return DataResult(createRequestErrorResult(dataResponse), null)
    }

    /**
     * The generic signature only accepts Responses wrapped in PayloadContainerResponse. Every
     * endpoint routed here, including logout and sendStatistic, therefore returns that envelope.
     */
    private fun <T> createRequestErrorResult(data: Response<PayloadContainerResponse<T>>): ERROR {

        // Any code other than exactly 200, including other 2xx codes, takes the HTTP branch. There
        // the internal error comes from converting the HTTP code text, for example "401", and the
        // message is the HTTP status message. No server error code is set.
        if (data.code() != 200) {
            val errorResult = InternalErrorConvert.convert(data.code().toString())
            checkForRiseReloginFlagInCaseOfNoSession(errorResult)
            return ERROR(
                message = data.message() ?: "",
                throwable = null,
                receivedHTTPErrorCode = data.code().toString(),
                internalError = errorResult
            )
        } else
            return ERROR(
                message = data.body()?.message ?: "",
                throwable = null,
                receivedHTTPErrorCode = data.code().toString(),
                receivedServerErrorCode = "${data.body()?.errorCode}",
                internalError = InternalErrorConvert.convert(data.body()?.errorCode)
            )
    }

    override suspend fun sendStatistic(
        collection: Collection<Stat>,
        headerRequestId: String
    ): DataResult<Unit> {
        // The header request id travels with the statistics collection. Success is judged by a 2xx
        // code only.
        val statResponse = api.sendStatistic(collection, headerRequestId)
        return if (statResponse.isSuccessful)
            DataResult(RequestStatus.SUCCESS, null)
        else
            DataResult(createRequestErrorResult(statResponse), null)
    }

    private fun checkForRiseReloginFlagInCaseOfNoSession(internalError: InternalErrorResult) {
    }

    override suspend fun continueSession(): DataResult<Unit> {
        // Success is judged by a 2xx code. Unlike login and logout, a NO_SESSION error here is not
        // remapped.
        val sessionResponse = api.continueSession()
        return if (sessionResponse.isSuccessful)
            DataResult(RequestStatus.SUCCESS, null)
        else
            DataResult(createRequestErrorResult(sessionResponse), null)
    }

    override suspend fun refreshSession(): DataResult<Unit> {
        // Same handling as continueSession, against the refresh endpoint.
        val sessionResponse = api.refreshSession()
        return if (sessionResponse.isSuccessful)
            DataResult(RequestStatus.SUCCESS, null)
        else
            DataResult(createRequestErrorResult(sessionResponse), null)
    }

    override suspend fun getAnnouncement(): DataResult<AnnouncementList> {
        val response = api.getAnnouncements()
        return if (response.body()?.status == "OK") {
            DataResult(
                RequestStatus.SUCCESS,
                response.body()?.payload
            )
        } else {
            DataResult(createRequestErrorResult(response), null)
        }
    }

    override suspend fun getTvShows(requestModel: TvShowRequestModel): DataResult<Content<TvShow>> {
        // The request model's fields are passed positionally as count, page, q, sortBy and
        // sortOrder. The season and episode calls below keep the same order after their ids.
        val tvShowsResponse = api.getTvShows(requestModel.count, requestModel.page, requestModel.q, requestModel.sort.sortBy, requestModel.sort.sortOrder)
        return if (tvShowsResponse.body()?.status == "OK") {
            DataResult(
                RequestStatus.SUCCESS,
                tvShowsResponse.body()
                    ?.payload?.transformToTvShow()
            )
        } else {
            DataResult(createRequestErrorResult(tvShowsResponse), null)
        }
    }

    override suspend fun getTvShowTrailerUrl(tvShowId: Int): DataResult<TvShowUrl> {
        val tvShowUrlResponse = api.getTvShowTrailerUrl(tvShowId)
        if (tvShowUrlResponse.body()?.status == "OK") {
            return DataResult(
                RequestStatus.SUCCESS,
                tvShowUrlResponse.body()?.payload?.transformToTvShowUrl(tvShowId) ?: TvShowUrl(null, tvShowId)
            )
        }

        return DataResult(createRequestErrorResult(tvShowUrlResponse), null)
    }

    override suspend fun getTvShowsSeasons(tvShowId: Int, requestModel: TvShowRequestModel): DataResult<Content<TvShowSeason>> {
        // Same paging and sorting arguments as getTvShows, scoped to one show.
        val tvShowSeasonsResponse = api.getTvShowsSeasons(tvShowId, requestModel.count, requestModel.page, requestModel.q, requestModel.sort.sortBy, requestModel.sort.sortOrder)
        return if (tvShowSeasonsResponse.body()?.status == "OK") {
            DataResult(
                RequestStatus.SUCCESS,
                tvShowSeasonsResponse.body()
                    ?.payload?.transformToTvShowSeasons()
            )
        } else {
            DataResult(createRequestErrorResult(tvShowSeasonsResponse), null)
        }
    }

    override suspend fun getTvShowEpisodes(requestModel: TvShowRequestModel, tvShowId: Int): DataResult<Content<TvShowEpisode>> {
        // Episodes are listed across the whole show, with no season restriction.
        val tvShowEpisodesResponse = api.getTvShowEpisodes(tvShowId, requestModel.count, requestModel.page, requestModel.q, requestModel.sort.sortBy, requestModel.sort.sortOrder)
        return if (tvShowEpisodesResponse.body()?.status == "OK") {
            DataResult(
                RequestStatus.SUCCESS,
                tvShowEpisodesResponse.body()
                    ?.payload?.transformToTvShowEpisodes()
            )
        } else {
            DataResult(createRequestErrorResult(tvShowEpisodesResponse), null)
        }
    }

    override suspend fun getTvShowEpisodesForSeason(requestModel: TvShowRequestModel, tvShowId: Int, seasonId: Int): DataResult<Content<TvShowEpisode>> {
        // Season-scoped variant. The season id follows the show id, ahead of the paging arguments.
        val tvShowEpisodesResponse = api.getTvShowEpisodesForSeason(tvShowId, seasonId, requestModel.count, requestModel.page, requestModel.q, requestModel.sort.sortBy, requestModel.sort.sortOrder)
        return if (tvShowEpisodesResponse.body()?.status == "OK") {
            DataResult(
                RequestStatus.SUCCESS,
                tvShowEpisodesResponse.body()
                    ?.payload?.transformToTvShowEpisodes()
            )
        } else {
            DataResult(createRequestErrorResult(tvShowEpisodesResponse), null)
        }
    }

    override suspend fun getTvShowEpisodeUrl(tvShowId: Int, episodeId: Int): DataResult<TvShowUrl> {
        val tvShowEpisodeUrlResponse = api.getTvShowEpisodeUrl(tvShowId, episodeId)
        if (tvShowEpisodeUrlResponse.body()?.status == "OK") {
            return DataResult(
                RequestStatus.SUCCESS,
                tvShowEpisodeUrlResponse.body()?.payload?.transformToTvShowUrl(tvShowId) ?: TvShowUrl(null, tvShowId)
            )
        }

        return DataResult(createRequestErrorResult(tvShowEpisodeUrlResponse), null)
    }

    override suspend fun getTvShowUrlForSeasonedEpisode(tvShowId: Int, episodeId: Int, seasonId: Int): DataResult<TvShowUrl> {
        // The argument order is show, episode, season, which differs from
        // markTvShowSeasonedEpisodeAsWatched, where it is show, season, episode.
        val tvShowEpisodeUrlResponse = api.getTvShowUrlForSeasonedEpisode(tvShowId, episodeId, seasonId)
        if (tvShowEpisodeUrlResponse.body()?.status == "OK") {
            return DataResult(
                RequestStatus.SUCCESS,
                tvShowEpisodeUrlResponse.body()?.payload?.transformToTvShowUrl(tvShowId) ?: TvShowUrl(null, tvShowId)
            )
        }

        return DataResult(createRequestErrorResult(tvShowEpisodeUrlResponse), null)
    }

    override suspend fun markTvShowSeasonedEpisodeAsWatched(tvShowId: Int, seasonId: Int, episodeId: Int): DataResult<Any> {
        val markResponse = api.markTvShowSeasonedEpisodeAsWatched(tvShowId, seasonId, episodeId)
        // Unlike markMovieAsWatched, the outcome is reported, with success judged by a 2xx code.
        return if (markResponse.isSuccessful)
            DataResult(RequestStatus.SUCCESS, null)
        else
            DataResult(createRequestErrorResult(markResponse), null)
    }

    override suspend fun markTvShowEpisodeAsWatched(tvShowId: Int, episodeId: Int): DataResult<Any> {
        val markResponse = api.markTvShowEpisodeAsWatched(tvShowId, episodeId)
        return if (markResponse.isSuccessful)
            DataResult(RequestStatus.SUCCESS, null)
        else
            DataResult(createRequestErrorResult(markResponse), null)
    }

    override suspend fun getCountries(platform: String?): DataResult<HashMap<String, String>> {
        val response = api.getCountries(platform)
        // Status checking and mapping into a HashMap are left to transformToCountries.
        return response.transformToCountries()
    }

    override suspend fun createSubscriber(platform: String?, subscriber: Subscriber?): DataResult<String> {
        val subscriberResponse = api.registerSubscriber(platform, subscriber)
        // transformToSubscriberId reduces the registration response to the subscriber id string or
        // an error.
        return subscriberResponse.transformToSubscriberId()
    }
}
