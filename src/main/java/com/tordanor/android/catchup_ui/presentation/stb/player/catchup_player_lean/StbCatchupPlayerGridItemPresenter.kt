/*
 * Declares a Leanback Presenter for catch-up player grid items, which keeps the card painter
 * handed to it at construction in a mutable property for its create, bind and unbind callbacks.
 */
package com.tordanor.android.catchup_ui.presentation.stb.player.catchup_player_lean

import android.view.ViewGroup

import androidx.leanback.widget.Presenter

import com.tordanor.android.base_ui.views_fabric.ViewsFabric

class StbCatchupPlayerGridItemPresenter(private var painter: ViewsFabric.BaseCardPainter) : Presenter() {


    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        TODO("not implemented")
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        TODO("not implemented")
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
        TODO("not implemented")
    }

}
