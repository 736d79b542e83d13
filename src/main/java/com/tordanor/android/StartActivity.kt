/*
 * Launch entry point that turns on Firebase analytics collection and then hands off to the
 * set-top-box UI or the mobile UI, depending on device detection.
 */
package com.tordanor.android

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.tordanor.android.ui_mobile.MobileSingleActivity
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity
import com.tordanor.android.utils.device.isDeviseTVBox

class StartActivity : AppCompatActivity() {
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.setAnalyticsCollectionEnabled(true)

        if (isDeviseTVBox(applicationContext)) {
            StbSingleActivity.startInit(this)
        } else {
            // Devices where the is_phone_less_then_600dp resource is true are locked to portrait
            // and all others to landscape, before the mobile activity starts.
            requestedOrientation = if (resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
            MobileSingleActivity.startInit(this)
        }
    }
}
