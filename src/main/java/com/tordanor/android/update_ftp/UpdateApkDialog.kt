/*
 * Shows a dialog that offers an APK update, starts the download and reports its progress. The
 * companion first checks whether the APK at apkOutput.path is already downloaded. If it is, it
 * asks whether to install it; if not, it opens this dialog. onCreate binds the lateinit views, so
 * the UpdatePointListener callbacks only work once the dialog has been shown. Download progress is
 * summed in downloadedSize, which is reset whenever a new download starts. The start and download
 * layouts are switched by visibility, and onError uses that visibility to decide where an error
 * message goes.
 */
package com.tordanor.android.update_ftp

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.tordanor.android.R
import com.tordanor.android.base_core.domain.update.ApkOutput
import com.tordanor.android.base_core.domain.update.UpdateActivity
import com.tordanor.android.base_core.domain.update.UpdatePointListener
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.di.AppTordanor

/**
 * The dialog acts as its own UpdatePointListener, so the provider that performs the download
 * drives the UI through the overrides below.
 */
class UpdateApkDialog(var activity: Activity, context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?,
                      var apkOutput: ApkOutput) : Dialog(context, cancelable, cancelListener), UpdatePointListener {

    lateinit var noButton: Button
    lateinit var yesButton: Button
    lateinit var startLayout: View
    lateinit var downloadLayout: View
    lateinit var textViewCurrentVersion: TextView
    lateinit var textViewNewVersion: TextView
    lateinit var textViewUpdateProcess: TextView
    lateinit var textViewInstructions: TextView
    lateinit var progressBar: ProgressBar
    lateinit var textViewErrorStart: TextView
    lateinit var textViewErrorDownload: TextView

    /**
     * Running total of the chunk lengths passed to onDownloading, used as the numerator of the
     * progress percentage.
     */
    private var downloadedSize: Long = 0L

    companion object {
        /**
         * Creates a cancelable dialog with no cancel listener and a transparent window background,
         * shows it, and returns it to the caller.
         */
        fun showDialog(activity: Activity, context: Context, apkOutput: ApkOutput): UpdateApkDialog {
            val updateDialog = UpdateApkDialog(activity, context, true, null, apkOutput)
            updateDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            updateDialog.show()
            return updateDialog;
        }

        /**
         * Install calls UpdateUtils.installApk with the activity. "Again" dismisses this prompt
         * and opens the full update dialog so the APK can be downloaded again.
         */
        fun showMaybeInstallDialog(activity: Activity, context: Context, apkOutput: ApkOutput, apkName: String) {
            AlertDialog.Builder(context)
                    .setMessage(R.string.updater_downloaded_dialog)
                    .setPositiveButton(R.string.updater_downloaded_dialog_ok) { _, _ ->
                        UpdateUtils.installApk(activity.applicationContext as AppTordanor, activity, apkName, null)
                    }
                    .setNegativeButton(R.string.updater_downloaded_dialog_cancel) { innerDialog, _ ->
                        innerDialog.dismiss()
                    }
                    .setNeutralButton(R.string.updater_downloaded_dialog_again) { innerDialog, _ ->
                        innerDialog.dismiss()
                        showDialog(activity, context, apkOutput)
                    }.show()
        }

        /**
         * Returns null when the install prompt is shown and the update dialog otherwise. A null
         * path always takes the showDialog branch, even if checkIfDownloaded reports true.
         */
        fun maybeShowDialog(activity: Activity, context: Context, apkOutput: ApkOutput): UpdateApkDialog? {
            val apkName = apkOutput.path
            return if (UpdateUtils.checkIfDownloaded(context, apkOutput.path) && apkName != null) {
                showMaybeInstallDialog(activity, context, apkOutput, apkName)
                null
            } else {
                showDialog(activity, context, apkOutput)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.stb_update_layout)

        downloadLayout = findViewById(R.id.stb_update_download_layout)

        textViewCurrentVersion = findViewById(R.id.stb_update_current_version)
        // The application context must be an AppTordanor; if it is not, this cast throws.
        val appVersionName = (activity.applicationContext as AppTordanor).getAppSystemProvider().getAppVersionName()
        textViewCurrentVersion.text = context.getString(R.string.updater_versions_current, appVersionName)

        textViewNewVersion = findViewById(R.id.stb_update_new_version)
        // apkInfo must be non-null here, or the !! throws when the dialog is created.
        SPlog.d("VERSION", " version ${apkOutput.apkInfo!!.versionName}")
        textViewNewVersion.text = context.getString(R.string.updater_versions_new, apkOutput.apkInfo!!.versionName)

        progressBar = findViewById(R.id.stb_update_progress_bar)
        textViewUpdateProcess = findViewById(R.id.stb_update_progress_text)
        (activity.applicationContext as AppTordanor).getAppSystemProvider().isDeviceTVBox()

        textViewInstructions = findViewById(R.id.stb_update_instructions)
        textViewInstructions.text = UpdateUtils.formUpdateInstructions(context)

        textViewErrorStart = findViewById(R.id.stb_update_start_error)
        textViewErrorDownload = findViewById(R.id.stb_update_download_error)
        startLayout = findViewById(R.id.stb_update_start_layout)

        yesButton = findViewById(R.id.stb_update_yes_button)
        // Yes starts the download; the provider reports back through this dialog's listener
        // callbacks.
        yesButton.setOnClickListener {
            download()
        }

        noButton = findViewById(R.id.stb_update_no_button)
        noButton.setOnClickListener {
            dismiss()
        }
    }

    private fun download() {
        SPlog.d("VERSION", " onDownloadClickListener ")
        val appSystemProvider = (context.applicationContext as AppTordanor).getAppSystemProvider()
        // The activity must implement UpdateActivity. The dialog passes itself as the listener,
        // together with the target path.
        appSystemProvider.downloadAndInstallWithPermission(activity as UpdateActivity, this, apkOutput.path)
    }

    /**
     * Hiding startLayout here also makes later errors appear in the download layout. Resetting the
     * total keeps a repeated download from adding to the old count.
     */
    override fun onStartDownloadState() {
        downloadLayout.visibility = View.VISIBLE
        startLayout.visibility = View.GONE
        downloadedSize = 0L
    }

    override fun onAllowPermissionNeeded() {
    }

    /**
     * percent is one hundredth of the total size. For example, with availableForDownload 2,000,000
     * the value of percent is 20,000; once 500,000 bytes have arrived, 500,000 / 20,000 rounds to
     * 25.
     */
    override fun onDownloading(updatePartLen: Long, availableForDownload: Long) {
        val percent = availableForDownload.toFloat() / 100f
        downloadedSize += updatePartLen
        var setProgress = Math.round(downloadedSize / percent)
        SPlog.d("FTP", " setProgress $setProgress downloadedSize $downloadedSize " +
                "percent $percent updatePartLen $updatePartLen availableForDownload $availableForDownload")
        progressBar.progress = setProgress
        textViewUpdateProcess.text = context.getString(R.string.updater_downloading_percent, setProgress)
    }

    /**
     * Sets the bar to 100 directly, so it ends at exactly 100 however the last chunk rounded.
     */
    override fun onEndDownloadState() {
        progressBar.progress = 100
        textViewUpdateProcess.text = context.getString(R.string.updater_download_complete)
    }

    /**
     * If neither layout is visible, the message is not shown anywhere.
     */
    override fun onError(errorText: String) {
        if (startLayout.visibility == View.VISIBLE) {
            textViewErrorStart.text = errorText
        } else if (downloadLayout.visibility == View.VISIBLE) {
            textViewErrorDownload.text = errorText
        }
    }

    /**
     * Lets the provider ask whether the APK already exists at the same path the companion checks.
     */
    override fun checkIfFileDownloaded(): Boolean {
        return UpdateUtils.checkIfDownloaded(context, apkOutput.path)
    }
}
