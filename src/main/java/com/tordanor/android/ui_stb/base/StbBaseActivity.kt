/*
 * Keeps the activity in sticky immersive full-screen mode by setting the flags that hide the
 * navigation bar on creation, then setting them again each time the window regains focus, for
 * example after a dialog closes.
 */
package com.tordanor.android.ui_stb.base

import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.tordanor.android.base_core.qa.SPlog

open class StbBaseActivity : FragmentActivity(){

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        setFullScreenDecorView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreenDecorView()
    }

    fun setFullScreenDecorView() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        SPlog.d("FundStbActivity", localClassName + "onWindowFocusChanged +  hasFocus= " + hasFocus)
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            setFullScreenDecorView()
        }
    }
}
