/*
 * Declares the callbacks that a set-top-box VOD pager sends to whatever implements them: button
 * clicks, key events from views, a holder and Vod item for building an animation view, an image
 * view to set up, and a request to refresh the UI.
 */
package com.tordanor.android.vod_ui.presentation.stb

import android.view.KeyEvent
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.vod_core.Vod

interface VodPagerEventListener {
    fun formFakeViewForAnim(item: Vod?, holder: RecyclerView.ViewHolder?)
    fun backButtonClickEvent(view: View)
    fun formBackStageImageView(layoutParams: AppCompatImageView?)
    fun playButtonClickEvent(view: View)
    fun trailerButtonClickEvent(view: View)
    fun addFavoriteClickEvent(view: View)
    fun playButtonKeyEvent(v: View, keyCode: Int, event: KeyEvent): Boolean
    fun updateUI()
    fun parentOnKeyEvent(v: View, keyCode: Int, event: KeyEvent): Boolean
}
