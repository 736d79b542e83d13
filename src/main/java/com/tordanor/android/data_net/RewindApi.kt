/*
 * Retrofit service for the rewind keep-alive: it tells the rewind server, at the continueUrl that
 * the rewind reply gave, that the rewind stream of the given id is still being watched.
 */
package com.tordanor.android.data_net

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface RewindApi {
    @GET("{rewindTVUrlId}")
    suspend fun sendContinueMessage(@Path("rewindTVUrlId") rewindTVUrlId: String): Response<ResponseBody>
}
