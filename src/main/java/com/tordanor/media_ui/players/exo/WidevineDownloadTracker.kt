/*
 * Obtains Widevine offline licenses on background AsyncTasks and hands the result to the tracker's
 * listener. There are two paths: the non-DASH path starts from a Format the caller already has,
 * and the DASH path loads the manifest and takes the DRM-bearing format of its first period. Each
 * task reads the key id from the PSSH text and asks DrmKeySetIdStorage for a stored license. It
 * reuses a stored license whose expirationTime is positive; otherwise it downloads one through
 * OfflineLicenseHelper. The DrmResult is delivered from onPostExecute, and only the DASH task also
 * builds a MediaItem around it.
 */
package com.tordanor.media_ui.players.exo

import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.util.Pair
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.drm.DrmInitData
import com.google.android.exoplayer2.drm.DrmSession.DrmSessionException
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.OfflineLicenseHelper
import com.google.android.exoplayer2.source.dash.DashUtil
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Log
import com.tordanor.android.base_core.domain.DrmPersistentLicense
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.media_ui.players.DrmKeySetIdStorage
import com.tordanor.media_ui.players.DrmResult
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.Base64
import java.util.UUID

/**
 * The tracker keeps no state apart from the factory and listener, so each start call launches its
 * own independent task. Several fetches can run at the same time.
 */
class WidevineDownloadTracker(private val httpDataSourceFactory: HttpDataSource.Factory,
                              val downloadListener: DownloadListener?) {

   /**
    * Called for successes and failures alike. mediaItem is null on the non-DASH path and freshly
    * built on the DASH path.
    */
   interface  DownloadListener {
        fun onDownLoaded(startPosition: Long?, mediaItem: MediaItem?, licenseResult: DrmResult)
    }

    fun startWidevineDownloadNonDash(startPosition: Long?, mediaItem: MediaItem, format: Format, drmKeySetIdStorage: DrmKeySetIdStorage?) {
        // Precondition: the item must carry playback properties and a DRM configuration, otherwise
        // !! throws on the caller's thread before any task starts.
        val licenseUri: Uri? = mediaItem.playbackProperties!!.drmConfiguration!!.licenseUri
        WidevineNonDashOfflineLicenseFetchTask(format, licenseUri, httpDataSourceFactory, this, startPosition, drmKeySetIdStorage).execute()
    }

    /**
     * The factory passed here, not the constructor's, is used for the manifest and the license.
     * headers are used only as license request headers on the MediaItem built after the fetch.
     */
    fun startWidevineDownloadDash(licenseUri: Uri?, httpDataSourceFactory: HttpDataSource.Factory, streamUri: String?, headers: Map<String, String>?, startPosition: Long?, drmKeySetIdStorage: DrmKeySetIdStorage) {
        WidevineDashOfflineLicenseFetchTask(licenseUri, httpDataSourceFactory, this, streamUri, headers, startPosition, drmKeySetIdStorage).execute()
    }

    private class WidevineNonDashOfflineLicenseFetchTask(private val format: Format,
                                                         private val licenseUri: Uri?,
                                                         private val httpDataSourceFactory: HttpDataSource.Factory,
                                                         private val widevineDownloadTracker: WidevineDownloadTracker,
                                                         private val startPosition: Long?,
                                                         private val drmKeySetIdStorage: DrmKeySetIdStorage?)
        : AsyncTask<Void?, Void?, DrmResult>() {

        override fun doInBackground(vararg params: Void?): DrmResult {
            // kid keeps this default when the format has no Widevine scheme data, and the storage
            // lookup below is then made with it.
            var kid = ""

            val schemeData: DrmInitData.SchemeData? = format.drmInitData?.let { d -> (0 until d.schemeDataCount).map { d.get(it) }.firstOrNull { it.matches(C.WIDEVINE_UUID) } }
            val psshData: ByteArray? = schemeData?.data
            if (psshData != null) {
               // The PSSH bytes are decoded as UTF-8 text so that the kid field can be found by
               // plain string search.
               kid = parseKidFromPssh(String(psshData, StandardCharsets.UTF_8), C.WIDEVINE_UUID)
                SPlog.d("DH", " schemeData " + String(psshData, StandardCharsets.UTF_8) + " ")
            }
            val drmPersistentLicense: DrmPersistentLicense? = drmKeySetIdStorage?.getDrmKeySetId(kid)
            // A stored license is reused only when its expirationTime is above zero; zero or below
            // falls through to a network download.
            if (drmPersistentLicense != null && drmPersistentLicense.expirationTime > 0) {
                return DrmResult(kid, drmPersistentLicense.keyId, drmPersistentLicense.expirationTime, false)
            }


            // The helper is created only after the storage lookup misses, and the finally block
            // releases it on every exit path.
            val helper: OfflineLicenseHelper = OfflineLicenseHelper.newWidevineInstance(licenseUri.toString(), httpDataSourceFactory, DrmSessionEventListener.EventDispatcher())
            try {
                val keySetId: ByteArray = helper.downloadLicense(format)
                // first is the remaining license duration in seconds and is what the result
                // reports; second is not used.
                val licenseDurationRemainingSec: Pair<Long, Long> = helper.getLicenseDurationRemainingSec(keySetId)

                SPlog.d("DH", " doInBackground " + keySetId + " ")
                return DrmResult(kid, keySetId, licenseDurationRemainingSec.first, false)
            } catch (e: DrmSessionException) {
                return DrmResult(null, null, 0, true, e)
            } finally {
                helper.release()
            }
        }

        override fun onPostExecute(licenseResult: DrmResult) {
            Log.d("DH", " onPostExecute " + licenseResult.keyId + " ")
            // No MediaItem is built here, so the listener must keep using its own item.
            widevineDownloadTracker.downloadListener?.onDownLoaded(startPosition, null, licenseResult)
        }
    }

    class WidevineDashOfflineLicenseFetchTask(private val licenseUri: Uri?,
                                              private val httpDataSourceFactory: HttpDataSource.Factory,
                                              private val widevineDownloadTracker: WidevineDownloadTracker,
                                              private val streamUri: String?,
                                              private val headers: Map<String, String>?,
                                              private val startPosition: Long?,
                                              private val drmKeySetIdStorage: DrmKeySetIdStorage)
        : AsyncTask<Void?, Void?, DrmResult>() {

        override fun doInBackground(vararg params: Void?): DrmResult {
            var kid = ""
            // One data source serves both the manifest request and the initialization-data
            // request.
            val dataSource: DataSource = httpDataSourceFactory.createDataSource()
            val format: Format? = try {
                val manifest: DashManifest = DashUtil.loadManifest(dataSource, Uri.parse(streamUri))
                // Only period 0 is examined. The returned format can be null, and that case is handled
                // below.
                DashUtil.loadFormatWithDrmInitData(dataSource, manifest.getPeriod(0))
            } catch (e: IOException) {
                return DrmResult(null, null, 0, true, null)
            }

            val schemeData: DrmInitData.SchemeData? = format?.drmInitData?.let { d -> (0 until d.schemeDataCount).map { d.get(it) }.firstOrNull { it.matches(C.WIDEVINE_UUID) } }
            val psshData: ByteArray? = schemeData?.data
            if (psshData != null) {
                kid = parseKidFromPssh(String(psshData, StandardCharsets.UTF_8), C.WIDEVINE_UUID)
                SPlog.d("DH", " schemeData " + String(psshData, StandardCharsets.UTF_8) + " ")
            }
            // Unlike the non-DASH task, storage is required here.
            val drmPersistentLicense: DrmPersistentLicense? = drmKeySetIdStorage.getDrmKeySetId(kid)
            SPlog.d("Lic", " drmPersistentLicense.expirationTime " + drmPersistentLicense?.expirationTime + " kid " + kid)
            if (drmPersistentLicense != null && drmPersistentLicense.expirationTime > 0) {
                return DrmResult(kid, drmPersistentLicense.keyId, drmPersistentLicense.expirationTime, false)
            }

            val helper: OfflineLicenseHelper = OfflineLicenseHelper.newWidevineInstance(licenseUri.toString(), httpDataSourceFactory, DrmSessionEventListener.EventDispatcher())
            try {
                val keySetId: ByteArray?
                if (format != null) {
                    keySetId = helper.downloadLicense(format)
                    val licenseDurationRemainingSec: Pair<Long, Long> = helper.getLicenseDurationRemainingSec(keySetId)
                    val drmLicence: ByteArray = keySetId

                    SPlog.d("Lic", " downloadLicense " + licenseDurationRemainingSec.first + " " + licenseDurationRemainingSec.second + " ")
                    // java.util.Base64 exists from API 26, hence the version check; the encoded
                    // value is only logged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val src_kid = Base64.getEncoder().encodeToString(drmLicence)
                        SPlog.d("Lic", " src_kid " + src_kid + " ")
                    }

                    Log.d("DH", " doInBackground " + keySetId + " ")
                    return DrmResult(kid, keySetId, licenseDurationRemainingSec.first, false)
                }
                SPlog.d("Lic", " format!=null ")
                return DrmResult(null, null, 0, true, null)
            } catch (e: DrmSessionException) {
                // Only this exception is mapped; manifest or network IOExceptions thrown earlier
                // are not caught here.
                return DrmResult(null, null, 0, true, e)
            } finally {
                helper.release()
            }
        }

        override fun onPostExecute(licenseResult: DrmResult) {
            Log.d("DH", " onPostExecute " + licenseResult.keyId + " ")
            // Builds a playable item for the same stream and license server, carrying the
            // downloaded or stored key set id. On failure keyId is null, so the item carries no
            // key set id.
            val mediaItem: MediaItem = MediaItem.Builder()
                    .setUri(streamUri.toString())
                    .setDrmUuid(C.WIDEVINE_UUID)
                    .setDrmLicenseUri(licenseUri.toString())
                    .setDrmKeySetId(licenseResult.keyId)
                    .setDrmLicenseRequestHeaders(headers)
                    .build()
            widevineDownloadTracker.downloadListener?.onDownLoaded(startPosition, mediaItem, licenseResult)
        }

    }

    companion object {
        /**
         * These tags mark where the key id starts in Widevine PSSH text and where it starts and
         * ends in PlayReady PSSH text.
         */
        val widevineKidStartTag = "\"kid\":\""
        val playReadyKidStartTag = "<KID>"
        val playReadyKidEndTag = "</KID>"

        // Extracts the key id from the textual PSSH data of the given DRM scheme.
        fun parseKidFromPssh(psshStr: String, drmUuid: UUID): String {
            // The Widevine value runs from just after the tag to the first "\"," found after it.
            // Example: for {"kid":"abc","x":1} the tag starts at 1, the value starts at 1+7=8, the
            // closing quote and comma sit at 11, and substring(8, 11) gives "abc".
            if (drmUuid == C.WIDEVINE_UUID) {
                val widevineKidStartTagIndex = psshStr.indexOf(widevineKidStartTag)
                val widevineKidEndTagIndex = psshStr.indexOf("\",", widevineKidStartTagIndex + 1)
                if (widevineKidStartTagIndex < 0 || widevineKidEndTagIndex < 0) {
                    return ""
                }
                return psshStr.substring(widevineKidStartTagIndex + widevineKidStartTag.length,
                        widevineKidEndTagIndex)
            } else if (drmUuid == C.PLAYREADY_UUID) {
                val playReadyKidStartTagIndex = psshStr.indexOf(playReadyKidStartTag)
                val playReadyKidEndTagIndex = psshStr.indexOf(playReadyKidEndTag)
                return psshStr.substring(playReadyKidStartTagIndex + playReadyKidStartTag.length,
                        playReadyKidEndTagIndex)
            }
            return ""
        }


        /**
         * Checks a key set id against the license server URL and reports whether it still has time
         * left.
         */
        fun isLicenseValid(
                licenseUrl: String,
                keySetId: ByteArray?,
                httpDataSourceFactory: HttpDataSource.Factory,
        ): Boolean {
            // A null key set id is reported invalid without creating a helper.
            if (keySetId == null) {
                return false
            }
            val drmHelper = OfflineLicenseHelper.newWidevineInstance(
                    licenseUrl,
                    httpDataSourceFactory,
                    DrmSessionEventListener.EventDispatcher())
            try {
                val pair = drmHelper.getLicenseDurationRemainingSec(keySetId)
                android.util.Log.d("DRM", "[LICENSE] Time remaining ${pair.first} sec")
                // A license is valid only while its remaining seconds are above zero; a remaining
                // time of 0 counts as expired.
                return pair.first > 0
            } catch (e: DrmSessionException) {
                // A DrmSessionException falls through to the false return after the finally block
                // releases the helper.
                e.printStackTrace()
            } finally {
                drmHelper.release()
            }
            return false
        }
    }


}
