/*
 * Pages of the set-top box TV show preview. StbTvShowPagerAdapter is what the preview fragment
 * holds; StbTvShowPreviewPagerAdapter pages the paged list of all shows, and
 * StbTvShowPagerAdapterNonPaging the plain last-added list. Each page is a ShowPagerViewHolder
 * whose buttons report to the VodPagerEventListener; a null (not yet loaded) item shows the
 * placeholder show. DiffUtil treats two shows as the same item when their ids match.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview

import android.graphics.Outline
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider

import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.VodPagerEventListener

val showDiffCallback = object : DiffUtil.ItemCallback<TvShow>() {
    override fun areItemsTheSame(oldItem: TvShow, newItem: TvShow): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: TvShow, newItem: TvShow): Boolean {
        return oldItem == newItem
    }
}

interface StbTvShowPagerAdapter<T> {
    fun submitList(list: List<T>?)
    fun getItem(position: Int): T?
    fun getItemCount(): Int
    fun getCurrentList(): List<T?>?
    fun setPainter(painter: ViewsFabric.BaseStbViewPainter?)
    fun notifyItemRangeChanged(positionStart: Int, itemCount: Int)
}

/**
 * Builds a page with every button wired to the listener and its corners rounded.
 */
private fun createShowPage(parent: ViewGroup, listener: VodPagerEventListener): ShowPagerViewHolder {
    val radius = parent.resources.getDimension(R.dimen.radius_card_buttons_rows_10px_10dp)
    return ShowPagerViewHolder.create(
        parent,
        View.OnClickListener { listener.playButtonClickEvent(it) },
        View.OnClickListener { listener.trailerButtonClickEvent(it) },
        View.OnClickListener { listener.addFavoriteClickEvent(it) },
        View.OnKeyListener { v, keyCode, event -> listener.parentOnKeyEvent(v, keyCode, event) },
        View.OnKeyListener { v, keyCode, event -> listener.playButtonKeyEvent(v, keyCode, event) },
        View.OnClickListener { listener.backButtonClickEvent(it) },
        object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
    )
}

class StbTvShowPreviewPagerAdapter(
    private val metrics: DisplayMetrics,
    private val listener: VodPagerEventListener,
    private val placeholder: TvShow,
    private val selectedItem: TvShow?
) : PagedListAdapter<TvShow, ShowPagerViewHolder>(showDiffCallback), StbTvShowPagerAdapter<TvShow> {

    private var painter: ViewsFabric.BaseStbViewPainter? = null

    override fun setPainter(painter: ViewsFabric.BaseStbViewPainter?) {
        this.painter = painter
    }

    override fun submitList(list: List<TvShow>?) = submitList(list as PagedList<TvShow>?)

    public override fun getItem(position: Int): TvShow? = super.getItem(position)

    override fun getItemCount(): Int = super.getItemCount()

    override fun getCurrentList(): PagedList<TvShow>? = super.getCurrentList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShowPagerViewHolder = createShowPage(parent, listener)

    override fun onBindViewHolder(holder: ShowPagerViewHolder, position: Int) {
        val item = getItem(position)
        holder.setData(item ?: placeholder, item != null && selectedItem != null && item.id == selectedItem.id, painter)
    }
}

class StbTvShowPagerAdapterNonPaging(
    private val metrics: DisplayMetrics,
    private val listener: VodPagerEventListener,
    private val placeholder: TvShow,
    private val selectedItem: TvShow?
) : ListAdapter<TvShow, ShowPagerViewHolder>(showDiffCallback), StbTvShowPagerAdapter<TvShow> {

    private var painter: ViewsFabric.BaseStbViewPainter? = null

    override fun setPainter(painter: ViewsFabric.BaseStbViewPainter?) {
        this.painter = painter
    }

    override fun submitList(list: List<TvShow>?) = super.submitList(list)

    public override fun getItem(position: Int): TvShow? = super.getItem(position)

    override fun getItemCount(): Int = super.getItemCount()

    override fun getCurrentList(): List<TvShow> = super.getCurrentList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShowPagerViewHolder = createShowPage(parent, listener)

    override fun onBindViewHolder(holder: ShowPagerViewHolder, position: Int) {
        val item = getItem(position)
        holder.setData(item ?: placeholder, item?.id == selectedItem?.id, painter)
    }
}
