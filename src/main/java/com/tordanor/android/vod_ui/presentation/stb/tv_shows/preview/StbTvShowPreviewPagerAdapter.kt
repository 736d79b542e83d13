/*
 * DiffUtil callback for TvShow pager items: two items are the same when their ids match, and their
 * contents are unchanged when they are equal by equals.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview

import androidx.recyclerview.widget.DiffUtil
import com.tordanor.android.vod_core.tv_show.entity.TvShow

val showDiffCallback = object : DiffUtil.ItemCallback<TvShow>() {
    override fun areItemsTheSame(oldItem: TvShow, newItem: TvShow): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: TvShow, newItem: TvShow): Boolean {
        return oldItem == newItem
    }
}
