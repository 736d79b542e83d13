/*
 * Splash overlay that stays visible for at least 1500 ms. showSplashScreen makes it visible and
 * starts the timer. tryCloseOutside asks for it to be hidden: this happens at once if the timer
 * has already elapsed. Otherwise the request is remembered and the view is hidden when a timer
 * fires.
 */
package com.tordanor.android.ui_stb.mainframe

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.ui_stb.R

class SplashScreenDialog @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private var stbSplashScreenLogo: ImageView? = null

    init {
        inflate(context, R.layout.dialog_splash_screen, this)
        stbSplashScreenLogo = findViewById(R.id.stb_splash_screen_logo)
    }

    fun refreshLogo(url: String?, appLogoId: Int) {
        AppPainter.refreshLogo(url, stbSplashScreenLogo, appLogoId)
    }

    private val TAG = "SplashScreenDialog"

    /**
     * mCloseFromOutside records a pending close request, and mTimeToClosed marks that the minimum
     * display time has passed. Both flags are reset each time the splash is shown.
     */
    private var mCloseFromOutside = false
    private var mTimeToClosed = false

    fun showSplashScreen() {
        mCloseFromOutside = false
        mTimeToClosed = false
        visibility = View.VISIBLE
        SPlog.d(TAG, "showSplashScreen()")
        postClose()
    }

    private fun postClose() {
        postDelayed({
            mTimeToClosed = true
            SPlog.d(TAG, "Handler() postDelay mCloseFromOutside = $mCloseFromOutside")
            if (mCloseFromOutside) {
                try {
                    visibility = View.GONE
                } catch (e: IllegalStateException) {
                    SPlog.d(TAG, "Exception : $e")
                }
            }
        }, 1500L)
    }

    /**
     * For example, a call 500 ms after show sets the flag and posts another 1500 ms timer. The
     * view is then hidden when the first timer fires, at 1500 ms.
     */
    fun tryCloseOutside() {
        if (mTimeToClosed) {
            SPlog.d(TAG, "true")
            visibility = View.GONE
        } else {
            SPlog.d(TAG, "false")
            mCloseFromOutside = true
            postClose()
        }
    }
}
