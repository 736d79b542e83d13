/*
 * Checks an update server for a newer build of the app, downloads its APK and hands it to the
 * system installer. checkNewVersion starts a background thread that fetches a version descriptor,
 * parses it with Gson into ApkOutput, compares its versionCode with the running app and reports
 * the result on the UI thread through VersionListener. downloadAndInstallWithPermission asks for
 * storage permissions first and returns if it had to ask; otherwise downloadAndInstall streams the
 * APK into getTargetPath on a worker thread and then calls installApk on the UI thread. installApk
 * builds an intent that depends on the SDK level and first passes checkUnknownSources, which may
 * send the user to a settings screen and return false. The caller picks things up again through
 * listener callbacks or through activity results carrying the request codes below.
 */
package com.tordanor.android.update_ftp

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.google.gson.Gson
import com.tordanor.android.R
import com.tordanor.android.base_core.MagicDevicesUtils
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.update.ApkOutput
import com.tordanor.android.base_core.domain.update.UpdateActivity
import com.tordanor.android.base_core.domain.update.UpdatePointListener
import com.tordanor.android.base_core.domain.update.VersionListener
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_ui.di.AppTordanor
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

object UpdateUtils {

    /**
     * Request code for the storage permission request. downloadAndInstallWithPermission returns
     * right after asking, so the download has to be started again once the result arrives.
     */
    private val PERMISSION_STORAGE_REQUEST = 1
    /**
     * Request code for the per-app "install unknown apps" settings screen that checkUnknownSources
     * opens for result, so callers can match it in onActivityResult.
     */
    val MANAGE_UNKNOWN_APP_SOURCES_REQUEST = 2

    /**
     * Returns true when an install may go ahead. On O and later, if this app may not request
     * installs, it opens the per-app settings screen and returns false at once. Otherwise the
     * legacy INSTALL_NON_MARKET_APPS flag decides, and a value of 1 means allowed. If that setting
     * is missing or no activity handles the intent, the caught exception returns true.
     */
    private fun checkUnknownSources(appContext: Context, activity: Activity): Boolean {
        val isUnknownSourcesEnabled = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!appContext.getPackageManager().canRequestPackageInstalls()) {
                    // The Uri names this app's own package, so the settings screen opens on its
                    // entry. The cast needs the application context to be an AppTordanor, and a
                    // ClassCastException here is not caught.
                    val packageURI = Uri.parse("package:" + (appContext as AppTordanor).appSystemProvider.getApplicationID())
                    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
                    activity.startActivityForResult(intent, MANAGE_UNKNOWN_APP_SOURCES_REQUEST)
                    return false
                }
            }
            // On O and later this line is reached only when this app is already allowed to request
            // installs, yet the legacy global flag still decides the value.
            Settings.Secure.getInt(appContext.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) == 1
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
            return true
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            return true
        }

        if (isUnknownSourcesEnabled) {
            return true
        }

        // Unknown sources are disabled: allow the install only if the security settings screen can be opened
        try {
            if (Intent(Settings.ACTION_SECURITY_SETTINGS).resolveActivity(appContext.getPackageManager()) != null) {
                return true
            }
            // Reached only when no activity resolves the security settings intent. The dialog is
            // shown and the method returns false.
            showUnableToSwitchUnknownSourcesMessage(activity)
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Looks for apkName directly inside getTargetPath, so it reports any file left there, whether
     * complete or not. A null name gives false.
     */
    fun checkIfDownloaded(context: Context, apkName: String?): Boolean {
        if (apkName != null) {
            val file = File(getTargetPath(context).toString() + "/" + apkName)
            return file.exists()
        }
        return false
    }

    /**
     * The APK must already be in getTargetPath under apkName. From Q on, the unknown-sources check
     * runs first and a FileProvider content Uri is built only if it passes. From N to P the Uri
     * and grants are made before the check. Below N a file Uri goes to ACTION_VIEW. A failed check
     * calls onAllowPermissionNeeded when a listener is given.
     */
    fun installApk(appTordanor: AppTordanor, activity: Activity, apkName: String, updatePoint: UpdatePointListener?) {
        val context = appTordanor as Context
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (checkUnknownSources(context, activity = activity)) {
                // FileProvider.getUriForFile throws IllegalArgumentException when no provider with
                // this authority covers the folder of the file.
                val uri = FileProvider.getUriForFile(context, appTordanor.appSystemProvider.getApplicationID() + ".UpdateFileProvider", File(getTargetPath(context).toString() + "/" + apkName))

                // Explicit read grants to the two installer package names let whichever of them
                // handles the intent open the content Uri. The intent flag below grants access to
                // the receiving activity too.
                context.grantUriPermission("com.android.packageinstaller", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.grantUriPermission("com.google.android.packageinstaller", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)


                val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                intent.setDataAndType(uri, "application/vnd.android.package-archive")

                intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // The application context starts the activity here, not the Activity, and starting
                // an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else {
                updatePoint?.onAllowPermissionNeeded()
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // In this branch the Uri is built and the grants are made even when
            // checkUnknownSources later refuses the install.
            val uri = FileProvider.getUriForFile(context, appTordanor.appSystemProvider.getApplicationID() + ".UpdateFileProvider", File(getTargetPath(context).toString() + "/" + apkName))

            context.grantUriPermission("com.android.packageinstaller", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.grantUriPermission("com.google.android.packageinstaller", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)

            if (checkUnknownSources(context, activity = activity)) {
                val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)

                intent.setDataAndType(uri, "application/vnd.android.package-archive")
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                // Names this app as the installing package in the install request.
                intent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, context.applicationInfo.packageName)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                context.startActivity(intent)
            } else {
                updatePoint?.onAllowPermissionNeeded()
            }
        } else {
            if (checkUnknownSources(context, activity = activity)) {
                val intent = Intent(Intent.ACTION_VIEW)

                // A file Uri is used only below N, because from N on passing a file Uri to another
                // app throws FileUriExposedException.
                intent.setDataAndType(Uri.fromFile(File(getTargetPath(context).toString() + "/" + apkName)), "application/vnd.android.package-archive")
                intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else {
                updatePoint?.onAllowPermissionNeeded()
            }
        }

        // Logs the expected APK path in every branch, including when no install was started.
        Log.d("phone path", getTargetPath(context).toString() + "/" + apkName)
    }

    /**
     * Runtime permissions exist only from API 23, so on 22 and below this returns false and the
     * download starts directly.
     */
    private fun shouldAskPermissions(activity: Activity): Boolean {
        Log.d("Init", " shouldAskPermissions " + isPermissionGranted(activity) + " " + (Build.VERSION.SDK_INT > 22))
        return Build.VERSION.SDK_INT > 22 && !isPermissionGranted(activity)
    }

    private fun isPermissionGranted(activity: Activity): Boolean {
        // Both read and write storage must be granted, and either missing makes the caller ask for
        // both.
        Log.d("Init", " isPermissionGranted " + ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) + " ")
        Log.d("Init", " isPermissionGranted " + ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) + " ")
        return (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
    }

    private fun askPermissions(activity: Activity) {
        val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Log.d("Init", " requestPermissions ")
        // Activity.requestPermissions exists from API 23. This method is reached only through
        // shouldAskPermissions, which requires a level above 22.
        activity.requestPermissions(permissions, PERMISSION_STORAGE_REQUEST)
    }

    /**
     * Entry point for a download the user starts. When a permission is missing it only asks and
     * returns, and nothing reports back through updatePoint in that case.
     */
    fun downloadAndInstallWithPermission(appTordanor: AppTordanor, activity: Activity, updatePoint: UpdatePointListener, apkName: String) {
        if (shouldAskPermissions(activity)) {
            askPermissions(activity)
            return
        }
        downloadAndInstall(appTordanor, activity, updatePoint, apkName)
    }

    /**
     * A thin Gson wrapper. Malformed JSON throws JsonSyntaxException, and empty input makes Gson
     * return null even though T is declared non-null.
     */
    fun <T> parseJson(json: String, tClass: Class<T>): T {
        return Gson().fromJson(json, tClass)
    }

    /**
     * Builds the URL as server path, update path and descriptor name joined by slashes. For
     * example, an update path of "beta" ends in "/beta/version.json". It reads the whole body on a
     * new thread and reports on the UI thread only.
     */
    private fun getAvailableVersion(systemProvider: SystemProvider, activity: Activity, updatePoint: VersionListener) {
        val thread = Thread(object : Runnable {
            override fun run() {
                try {
                    val updateUrl = SERVER_PATH + "/" + systemProvider.getUpdatePath() + "/" + OUTPUTPATH
                    val urlConnection = URL(updateUrl).openConnection() as HttpURLConnection
                    val total = StringBuilder()
                    try {
                        val `is` = BufferedInputStream(urlConnection.inputStream)
                        val r = BufferedReader(InputStreamReader(`is`))
                        r.use {
                            var line: String?
                            while (r.readLine().also { line = it } != null) {
                                total.append(line)
                            }
                        }
                    } finally {
                        // The connection is closed even when reading throws, and the exception
                        // then goes on to the outer catch.
                        urlConnection.disconnect()
                    }

                    Log.d("FTP", " Json $total")

                    // If the body is empty, Gson returns null and the apkInfo access throws. The
                    // outer catch then reports onVersionCheckIgnoreError.
                    val apkOutput = parseJson(total.toString(), ApkOutput::class.java)
                    val apkInfo = apkOutput.apkInfo
                    if (apkInfo != null) {
                        // Only a strictly higher server versionCode triggers a callback. With 41
                        // installed, a server value of 42 calls onAvailableNewVersionInfo, while
                        // 41 or lower makes no callback at all.
                        if (systemProvider.getAppVersionCode() < apkInfo.versionCode) {
                            activity.runOnUiThread(object : Runnable {
                                override fun run() {
                                    updatePoint.onAvailableNewVersionInfo(apkOutput)
                                }
                            })
                        }
                    } else {
                        // A descriptor without apkInfo counts as a failed check and is also logged
                        // with the URL.
                        activity.runOnUiThread(object : Runnable {
                            override fun run() {
                                updatePoint.onVersionCheckIgnoreError()

                                QAUtils.CrashLoggerUtils.log("UPDATER: error during get version info $updateUrl")
                            }
                        })
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    // Every exception, whether from the network or from parsing, ends in a
                    // non-fatal report and onVersionCheckIgnoreError on the UI thread.
                    activity.runOnUiThread(object : Runnable {
                        override fun run() {
                            if (ex is FileNotFoundException) {
                                QAUtils.CrashLoggerUtils.sendNonFatalThrowable(ex)
                                updatePoint.onVersionCheckIgnoreError()
                            } else {
                                QAUtils.CrashLoggerUtils.sendNonFatalThrowable(ex)
                                updatePoint.onVersionCheckIgnoreError()
                            }
                        }
                    })
                }
            }
        })
        thread.start()
    }

    /**
     * onStartDownloadState fires on the calling thread, then a worker downloads the APK in chunks,
     * posts progress, and on success calls onEndDownloadState and installApk on the UI thread. A
     * failure deletes the partial file. A missing file calls onError, and any other failure goes
     * to the app-wide error observer.
     */
    fun downloadAndInstall(appTordanor: AppTordanor, activity: Activity, updatePoint: UpdatePointListener, apkName: String) {
        val updateFilePath = "/" + appTordanor.appSystemProvider.getUpdatePath() + "/" + apkName
        val updateUrl = SERVER_PATH + updateFilePath

        val thread1 = Thread(object : Runnable {
            override fun run() {
                var output: FileOutputStream? = null
                var outputFile: File? = null
                var `is`: InputStream? = null
                var totalLen: Long

                try {
                    val url = URL(updateUrl)
                    Log.d("FTP", " $url")
                    val connection = url.openConnection()
                    connection.connect()
                    val path = getTargetPath(activity).toString()
                    Log.d("FTP", " $path")
                    val file = File(path)
                    outputFile = File(file, apkName)

                    // The size is read before FileOutputStream truncates the file, so a leftover
                    // file from an earlier download sets the progress total. For example, a 15 MB
                    // leftover gives a total of 15 MB.
                    totalLen = outputFile.length()
                    if (totalLen == 0L) {
                        totalLen = FAKE_FILE_SIZE
                    }

                    // Opening without append truncates any existing file to zero bytes.
                    output = FileOutputStream(outputFile)

                    `is` = connection.getInputStream()

                    val buffer = ByteArray(UPDATE_PART_LEN.toInt())
                    var read: Int

                    val runnable = object : Runnable {
                        override fun run() {
                            // Each post passes the fixed chunk length and the estimated total,
                            // whatever the size of the read that triggered it.
                            updatePoint.onDownloading(UPDATE_PART_LEN, totalLen)
                        }
                    }

                    while (true) {
                        read = `is`!!.read(buffer)
                        // read returns -1 only at the end of the stream, and otherwise up to 1024
                        // bytes.
                        if (read == -1) break
                        output.write(buffer, 0, read)
                        // There is one UI post per read. Reads return at most 1024 bytes, so a 20
                        // MB APK makes at least 20480 posts.
                        activity.runOnUiThread(runnable)
                    }

                    activity.runOnUiThread(object : Runnable {
                        override fun run() {
                            updatePoint.onEndDownloadState()
                            Log.d("FTP", " installApk ")
                            installApk(appTordanor, activity, apkName, updatePoint)
                        }
                    })
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    // Deleting the partial file stops checkIfDownloaded from reporting a broken
                    // APK as present.
                    outputFile?.delete()

                    // HttpURLConnection throws FileNotFoundException when the server answers 404,
                    // so this branch covers an APK that is missing on the server.
                    if (ex is FileNotFoundException) {
                        activity.runOnUiThread(object : Runnable {
                            override fun run() {
                                updatePoint.onError("file not found: $updateFilePath")
                                QAUtils.CrashLoggerUtils.log("UPDATER: file not found: $updateFilePath")
                            }
                        })
                    } else {
                        activity.runOnUiThread(object : Runnable {

                            override fun run() {
                                val result = DataResult.error(activity.getString(R.string.updater_error_during_app_update), null,
                                        ex)
                                // This path calls no updatePoint callback. The error reaches the
                                // UI only through the app-wide error observer.
                                appTordanor.errorObserver.errorDataForPost.postValue(result)
                            }
                        })
                    }
                } finally {
                    // Each stream is closed in its own try, so a failure closing the output still
                    // lets the input be closed.
                    if (output != null) {

                        try {
                            output.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                            QAUtils.CrashLoggerUtils.log("downloadAndInstall(...) from UpdateUtils, FileOutputStream wasn't closed")
                            QAUtils.CrashLoggerUtils.sendNonFatalThrowable(e)
                        }

                    }

                    if (`is` != null) {
                        try {
                            `is`.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                            QAUtils.CrashLoggerUtils.log("downloadAndInstall(...) from UpdateUtils, InputStream wasn't closed")
                            QAUtils.CrashLoggerUtils.sendNonFatalThrowable(e)
                        }

                    }
                }
            }
        })
        // Called before the worker starts, so this callback always comes before any onDownloading.
        updatePoint.onStartDownloadState()
        thread1.start()
    }

    /**
     * Public dialog using a theme the caller supplies. Nothing is shown if the activity is already
     * finishing.
     */
    fun showUnableToAllowSwitchUnknownSourcesMessage(activity: Activity, dialogThemeId: Int) {
        if (!activity.isFinishing) {
            val builder = AlertDialog.Builder(activity, dialogThemeId)
            builder.setTitle(R.string.updater_allow_install_unknown_apps)
            builder.setMessage(R.string.updater_allow_install_unknown_apps_message)
            builder.setPositiveButton("OK") { dialog, which -> dialog.dismiss() }
            val dialog = builder.create()
            dialog.show()
        }
    }

    /**
     * Fixed-style dialog that checkUnknownSources shows when no security settings screen can be
     * found.
     */
    private fun showUnableToSwitchUnknownSourcesMessage(activity: Activity) {
        if (!activity.isFinishing) {
            val builder = AlertDialog.Builder(activity,
                    R.style.UpdateDialog)
            builder.setTitle(R.string.updater_allow_instaling_from_unknown_sources)
            builder.setMessage(R.string.updater_allow_installing_from_unknown_sources_message)
            builder.setPositiveButton("OK") { dialog, which -> dialog.dismiss() }
            val dialog = builder.create()
            dialog.show()
        }
    }

    fun checkNewVersion(systemProvider: SystemProvider, activity: UpdateActivity, updatePointListener: VersionListener) {
        // The cast requires the UpdateActivity to be an Activity at runtime, otherwise a
        // ClassCastException is thrown.
        getAvailableVersion(systemProvider, activity as Activity, updatePointListener)
    }

    /**
     * The getter reads the system property again on every access and falls back to the built-in
     * default when it is unset.
     */
    private val SERVER_PATH: String get() = System.getProperty("tordanor.update.url") ?: "https://cdn.apkupdates.example/android/apks"
    private val OUTPUTPATH = "version.json"
    /**
     * The chunk size sets both the download buffer length and the value passed to each progress
     * report.
     */
    private val UPDATE_PART_LEN = 1024L
    // Used as the total size for download progress when the target file is empty
    private val FAKE_FILE_SIZE = 20 * 1024 * 1024L

    // The app's own folder: from N on its private files folder, which other apps can't reach; before N the installer
    // gets a file:// Uri and reads only external storage, so the app's external folder there
    internal fun getTargetPath(context: Context): File? {
        // The folder is chosen by the same N boundary as the Uri kind in installApk, so the
        // installer can read the file from the place it was written.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) context.filesDir else context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
    }

    val UPDATE_INTENT_APK_NAME = "app_update_apk_name"
    val UPDATE_INTENT_APK_VERSION = "app_update_apk_version"

    fun formUpdateInstructions(context: Context): String {
        // Picks one of two instruction strings depending on the device check in MagicDevicesUtils.
        val placeIdRes: Int = if (!MagicDevicesUtils.isAmazon()) R.string.updater_instructions_normal else R.string.updater_instructions_amazon

        val instructions = context.getString(placeIdRes)

        // The chosen instructions fill the first format placeholder of the list template.
        return String.format(context.getString(R.string.updater_instructions_list), instructions)
    }


    /**
     * Four update stages whose names match the callbacks made above: new version info, download
     * start, download end and error.
     */
    enum class UpdateState {
        AVAILABLE_VERSION_INFO, START_DOWNLOAD, END_DOWNLOAD, ERROR
    }
}
