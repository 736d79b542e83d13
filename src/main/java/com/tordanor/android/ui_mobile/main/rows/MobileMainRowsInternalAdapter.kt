/*
 * Shows the items of one home-page row, choosing a view holder by the row's type and sizing each
 * item view as a fraction of the window width or height. onCreateViewHolder picks the holder and
 * its size, and onBindViewHolder hands each entity to its holder only when its type fits.
 * onViewRecycled clears pending Glide image loads before views are reused.
 */
package com.tordanor.android.ui_mobile.main.rows

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.Target
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.MainPageRowType
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_ui.R

/**
 * A single row type drives every item, so all children share one holder kind and getItemViewType
 * is not overridden.
 */
class MobileMainRowsInternalAdapter(
    private val children: List<BaseNameEntity>,
    private var clickListener: View.OnClickListener,
    private val windowsHeight: Int,
    private val windowsWidth: Int,
    private var rowType: MainPageRowType
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // This resource flag, not the actual orientation, chooses between the PORTRAIT and
        // LANDSCAPE constants.
        val isPhone = parent.resources.getBoolean(R.bool.is_phone_less_then_600dp)

        // Zero leaves that dimension as the inflated layout sets it; each branch sets only one of
        // the two.
        var typeWidth = 0f
        var typeHeight = 0f
        val viewHolder: RecyclerView.ViewHolder = when (rowType) {
            MainPageRowType.VOD_CONTINUE_WATCHING -> {
                typeWidth =
                    if (isPhone) TYPE_TV_RECENTLY_WIDTH_SCREEN_RATION_PORTRAIT else TYPE_TV_RECENTLY_WIDTH_SCREEN_RATION_LANDSCAPE
                MobileMainRowsVodContinueWatchingHolder.create(parent)
            }
            MainPageRowType.TV_RECENTLY_WATCHED -> {
                typeWidth =
                    if (isPhone) TYPE_TV_RECENTLY_WIDTH_SCREEN_RATION_PORTRAIT else TYPE_TV_RECENTLY_WIDTH_SCREEN_RATION_LANDSCAPE
                MobileMainRowsTvRecentlyHolder.create(parent)
            }
            // These rows size items by height: with a 2000 px window height, 4.9 gives 408 px on
            // phones and 3.9 gives 512 px otherwise.
            MainPageRowType.MOVIES_LAST_ADDED,
            MainPageRowType.MOVIES_WATCHED,
            MainPageRowType.TV_SHOW_LAST_ADDED -> {
                typeHeight = if (isPhone) TYPE_VOD_HEIGHT_RATION_PORTRAIT else TYPE_VOD_HEIGHT_RATION_LANDSCAPE
                MobileMainRowsVodImageHolder.create(parent)
            }
            MainPageRowType.TV_SHOW_RECENTLY_UPDATED -> {
                typeWidth =
                    if (isPhone) TYPE_TV_SHOW_RECENTLY_UPDATED_WIDTH_SCREEN_RATION_PORTRAIT else TYPE_TV_SHOW_RECENTLY_UPDATED_WIDTH_SCREEN_RATION_LANDSCAPE
                MobileMainRowsTvShowRecentlyHolder.create(parent)
            }
            MainPageRowType.CATCHUPS_RECENTLY_WATCHED -> {
                typeWidth =
                    if (isPhone) TYPE_TV_RECENTLY_WIDTH_SCREEN_RATION_PORTRAIT else TYPE_TV_RECENTLY_WIDTH_SCREEN_RATION_LANDSCAPE
                MobileMainRowsCatchupRecentlyHolder.create(parent)
            }
            else -> {
                typeWidth =
                    if (isPhone) TYPE_TV_RECENTLY_WIDTH_SCREEN_RATION_PORTRAIT else TYPE_TV_RECENTLY_WIDTH_SCREEN_RATION_LANDSCAPE
                MobileMainRowsTvRecentlyHolder.create(parent)
            }
        }

        // Every item view shares this one listener, which receives only the clicked view.
        viewHolder.itemView.setOnClickListener(clickListener)

        val itemView = viewHolder.itemView
        val lp = itemView.layoutParams
        // The conversion truncates: 1080 / 3.18 is 339.6, stored as 339.
        if (typeWidth != 0f) lp.width =
            (windowsWidth / typeWidth).toInt()
        if (typeHeight != 0f) lp.height =
            (windowsHeight / typeHeight).toInt()
        // Assigning the params back makes the view pick up the changed size.
        itemView.layoutParams = lp

        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each holder binds only the entity type it expects; any other element is skipped without
        // error.
        val element = children[position]
        when (holder) {
            is MobileMainRowsVodContinueWatchingHolder -> {
                if (element is Vod) holder.bind(element)
            }
            is MobileMainRowsTvRecentlyHolder -> {
                if (element is ChannelItem) holder.bind(element)
            }
            is MobileMainRowsTvShowRecentlyHolder -> {
                if (element is TvShow) holder.bind(element)
            }
            is MobileMainRowsCatchupRecentlyHolder -> {
                if (element is CatchupDashboardItem) holder.bind(element)
            }
            is MobileMainRowsVodImageHolder -> {
                if (element is Vod) holder.bind(element)
            }
            else -> Unit
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Clearing a holder's Glide target cancels its pending load, so a reused view does not
        // receive an image requested for an earlier item.
        when (holder) {
            is MobileMainRowsVodContinueWatchingHolder -> {
                GlideApp.with(holder.target.view).clear(holder.target as Target<*>)
            }
            is MobileMainRowsTvRecentlyHolder -> {
                GlideApp.with(holder.target.view).clear(holder.target as Target<*>)
            }
            is MobileMainRowsTvShowRecentlyHolder -> {

            }
            is MobileMainRowsCatchupRecentlyHolder -> {
                GlideApp.with(holder.target.view).clear(holder.target as Target<*>)
            }
        }

        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int {
        // The count follows the list passed at construction, which this adapter never changes.
        return children.size
    }
}
