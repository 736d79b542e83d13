/*
 * Feeds paged Movie items into a RecyclerView and appends one footer row while a page is loading
 * or has failed. getItemViewType separates real items from the extra trailing position.
 * onCreateViewHolder and onBindViewHolder pick the matching holder from that. Clicks on movie rows
 * go through one shared listener to the EventListener set by the caller. Glide loads are cleared
 * when movie rows are recycled.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies

import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.movies.entity.Movie

class MobileMoviesListAdapter : PagedListAdapter<Movie, RecyclerView.ViewHolder>(NewsDiffCallback) {

    private val DATA_VIEW_TYPE = 1
    private val FOOTER_VIEW_TYPE = 2

    /**
     * Starts as LOADING, so a non-empty list shows the footer until setState changes this.
     */
    private var state: VodLoadingState = VodLoadingState.LOADING
    private var movieEventListener: EventListener? = null

    interface EventListener {
        fun chooseMovie(view: View)
    }

    fun setEventListener(eventListener: EventListener) {
        this.movieEventListener = eventListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every movie row gets the same click listener. Any view type other than DATA_VIEW_TYPE
        // gets a footer.
        if (viewType == DATA_VIEW_TYPE) {
            val holder = MobileMoviesViewHolder.create(parent)
            holder.itemView.setOnClickListener(clickListener)
            return holder
        } else {
            return MobileListFooterViewHolder.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Choosing the branch by view type means the casts match the holders made in
        // onCreateViewHolder.
        if (getItemViewType(position) == DATA_VIEW_TYPE) {
            (holder as MobileMoviesViewHolder).bind(getItem(position))
        } else {
            (holder as MobileListFooterViewHolder).bind(state)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is MobileMoviesViewHolder) {
            val viewHolder: MobileMoviesViewHolder = holder
            // Cancels the row's pending poster load so that a late image does not land in a
            // recycled row.
            GlideApp.with(viewHolder.target.view).clear(viewHolder.target)
        }
        super.onViewRecycled(holder)
    }

    override fun getItemViewType(position: Int): Int {
        // Positions past the paged items are the footer. With 20 loaded movies, position 20 is
        // FOOTER_VIEW_TYPE.
        return if (position < super.getItemCount()) DATA_VIEW_TYPE else FOOTER_VIEW_TYPE
    }

    override fun getItemCount(): Int {
        // With 20 movies and state LOADING or ERROR, this returns 21. For any other state it
        // returns 20.
        return super.getItemCount() + if (hasFooter()) 1 else 0
    }

    private fun hasFooter(): Boolean {
        // An empty list never shows a footer, whatever the state.
        return (super.getItemCount() != 0
                && (state === VodLoadingState.LOADING || state === VodLoadingState.ERROR))
    }

    /**
     * Stores the state and tells the list that the footer row has appeared, gone or changed, as
     * the item count follows it.
     */
    fun setState(state: VodLoadingState) {
        val hadFooter = hasFooter()
        this.state = state
        if (hadFooter && !hasFooter()) notifyItemRemoved(super.getItemCount())
        else if (!hadFooter && hasFooter()) notifyItemInserted(super.getItemCount())
        else if (hasFooter()) notifyItemChanged(super.getItemCount())
    }

    companion object {
        /**
         * Items match by id, and contents are compared with Movie's equals.
         */
        val NewsDiffCallback: DiffUtil.ItemCallback<Movie> = object : DiffUtil.ItemCallback<Movie>() {
            override fun areItemsTheSame(oldItem: Movie, newItem: Movie): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: Movie, newItem: Movie): Boolean {
                return oldItem == newItem
            }
        }
    }

    /**
     * Ignores clicks until setEventListener has been called.
     */
    private val clickListener = View.OnClickListener { view -> movieEventListener?.chooseMovie(view) }
}
