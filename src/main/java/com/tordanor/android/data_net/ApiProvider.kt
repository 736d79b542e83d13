/*
 * Builds and holds the app's single OkHttp client and Retrofit instance that create Api objects,
 * and keeps a cache of separate RewindApi objects per base URL. Every request on the main client
 * goes through an interceptor that adds the stored cookie string and a composed User-Agent, then
 * checks the reply for an announcement header. A network interceptor copies any Set-Cookie values
 * into latestCookieStr and strips them from the response. Captured cookies reach outgoing requests
 * only after setCookie copies them into cookieStr. api must run first, since it sets the
 * announcement handler and system provider that the interceptors read.
 */
package com.tordanor.android.data_net

import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.AnnouncementsProcessing
import com.tordanor.android.data_net.converter.CustomGsonConverterFactory
import com.tordanor.android.data_net.ssl.AppCertificateProvider
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.JavaNetCookieJar
import okhttp3.internal.Version
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

object ApiProvider {
    private var client: OkHttpClient? = null
    private var retrofit: Retrofit? = null
    private var mAnnouncementsProcessing: AnnouncementsProcessing? = null

    /**
     * Keyed by base URL and filled lazily by getRewindApi, so each URL is built once and then
     * reused.
     */
    private val pullRewindApis = hashMapOf<String, RewindApi>()

    internal var systemProvider: SystemProvider? = null
    /**
     * Sent as the Cookie header on every main-client request; it stays empty until setCookie
     * copies latestCookieStr into it.
     */
    internal var cookieStr: kotlin.String = ""
    private val cookieManager = CookieManager()

    internal var USER_AGENT = "User-Agent"
    /**
     * Holds the latest Set-Cookie values joined with ";", and is overwritten only when a response
     * carries at least one such header.
     */
    internal var latestCookieStr: String = ""

    /**
     * General request interceptor. Add all required headers for a request.
     */
    private val requestInterceptor = object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            val requestBuilder = originalRequest.newBuilder()
            requestBuilder
                .addHeader("Cookie", cookieStr)
                .addHeader(USER_AGENT, formUserAgent(systemProvider))

            val newRequest = requestBuilder.build()
            // Any exception from the rest of the chain becomes a synthetic response instead of
            // being thrown: code 489 for a socket timeout and 488 for anything else, with the
            // exception message or a fixed text as both message and body. Callers therefore see an
            // unsuccessful HTTP result rather than an error.
            try {
                val response = chain.proceed(newRequest)
                // Only real server responses reach the announcement check; synthetic error
                // responses skip it.
                checkAnnouncements(response)
                return response
            } catch (e: Exception) {
                Log.d("ErrorProcessor", " catched ${newRequest.url()}")
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                val myResponse = Response.Builder()
                    .code(if (e is SocketTimeoutException) 489 else 488)
                    .message(e.message ?: " Network exception ")
                    .protocol(Protocol.HTTP_1_1)
                    .request(originalRequest)
                    .body(ResponseBody.create(null, e.message ?: " Network exception "))
                    .build()
                return myResponse
            }
        }
    }

    /**
     * Error interceptor.
     */
    private val requestErrorInterceptor = object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val response = chain.proceed(request)
            if (response.code() == 400) {
            }
            return response
        }
    }

    fun api(
        appCertificateProvider: AppCertificateProvider,
        serverUrl: String,
        announcementsProcessing: AnnouncementsProcessing,
        systemProvider: SystemProvider
    ): Api {
        this.mAnnouncementsProcessing = announcementsProcessing
        this.systemProvider = systemProvider

        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.NONE

        // Lets the JavaNetCookieJar below accept every cookie the server sets.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)

        // Application interceptors run in the order they are added: logging (set to NONE), header
        // adding, then the error interceptor. The network interceptor runs last, next to the
        // actual connection.
        client = OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .addInterceptor(requestInterceptor)
            .addInterceptor(requestErrorInterceptor)
            .addNetworkInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    return chain.request().let { request ->
                        // cookie values are kept out of the log
                        val headers = request.headers().newBuilder().removeAll("Cookie").build()
                        SPlog.d("okhttp", " RequestHeaders $headers ")
                        val orig = chain.proceed(request)
                        // For example, two headers "a=1" and "b=2" give latestCookieStr "a=1;b=2".
                        if (!orig.headers("set-cookie").isNullOrEmpty()) {
                            val cookieResponse = TextUtils.join(";", orig.headers("set-cookie"))
                            latestCookieStr = cookieResponse
                        }
                        orig.newBuilder()
                            .removeHeader("set-cookie")
                            .build()
                    }
                }
            })
            .cookieJar(JavaNetCookieJar(cookieManager))

            .connectTimeout(30, TimeUnit.SECONDS)
            .build()

        retrofit = Retrofit.Builder()
            .client(client!!)
            .addConverterFactory(CustomGsonConverterFactory.create())
            .baseUrl(serverUrl)
            .build()

        // client and retrofit were assigned just above, so the non-null assertions hold here.
        return retrofit!!.create(Api::class.java)
    }

    /**
     * Null until api has built retrofit; serverHost below behaves the same way.
     */
    val serverUrl: URL?
        get() = retrofit?.baseUrl()?.url()

    val serverHost: String?
        get() = retrofit?.baseUrl()?.host()

    internal fun formUserAgent(systemProvider: SystemProvider?): String {

        // The result has the form "<http.agent> <okhttp agent>
        // device/model(manufacturer,board,brand) Android/sdk(codename) NoraGO/flavour(version)".
        // Fields read through a null systemProvider appear as the text "null".
        val deviceProductInfo = Build.DEVICE + "/" + Build.MODEL +
                "(" + Build.MANUFACTURER +
                "," + Build.BOARD +
                "," + Build.BRAND + ")"
        val deviceSystemInfo =
            "Android" + "/" + Build.VERSION.SDK_INT + "(" + Build.VERSION.CODENAME + ")"
        val deviceAppInfo = "NoraGO" + "/" + systemProvider?.getFlavourName() + "(" + systemProvider?.getAppVersionName() + ")"
        val userAgent = Version.userAgent() // returns okhttp version
        // System.getProperty returns null when the property is unset, and string concatenation
        // then writes "null".
        val userAgentProperty = System.getProperty("http.agent")

        return userAgentProperty + " " + userAgent + " " + deviceProductInfo + " " + deviceSystemInfo + " " + deviceAppInfo
    }

    fun setCookie() {
        // Requests keep sending the previous cookie value until this is called.
        cookieStr = latestCookieStr
    }

    fun getRewindApi(baseUrl: String): RewindApi {
        // The first call for a URL builds a Retrofit without the shared client or converter; later
        // calls return the cached instance.
        if (!pullRewindApis.containsKey(baseUrl)) {
            pullRewindApis[baseUrl] = createRetrofit(baseUrl).create(RewindApi::class.java)
        }
        return pullRewindApis[baseUrl]!!
    }

    private fun createRetrofit(baseUrl: String): Retrofit {
        return Retrofit.Builder().baseUrl(baseUrl).build()
    }

    private fun showHeaders(request: Request) {
        // Removes the Cookie values before logging, as the network interceptor does.
        val headers = request.headers().newBuilder().removeAll("Cookie").build()
        SPlog.d("okhttp", " Request headers: $headers ")
    }

    internal fun checkAnnouncements(response: Response) {
        // The header must equal "true" exactly, and a missing header yields null, which never
        // matches. The non-null assertion relies on api having set the handler.
        if (response.header("X-Announcement").equals("true")) {
            mAnnouncementsProcessing!!.announcementsDataComesForPost.postValue(true)
        }
    }

}
