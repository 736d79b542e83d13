/*
 * Turns clicks and D-pad presses on the TV show preview pager into actions on the owning fragment
 * and its view model. It also resizes the fragment's shared background and fake poster views to
 * match the current page before a MotionLayout transition. Each method looks up the current page's
 * ShowPagerViewHolder by treating the pager's first child as its RecyclerView. Key handlers
 * consume ACTION_UP for the keys they handle. A DPAD_DOWN moves into the pager state through
 * changePagerState only while the pager is idle.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview

import android.view.FocusFinder
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.VodPagerEventListener

class StbTvShowPreviewEventListener constructor(private val fragment: StbTvShowPreviewFragment) : VodPagerEventListener {
    /**
     * Copies the given image view's current width and height into the R.id.start constraint set
     * for backgroundParent. A null argument leaves sizes unchanged but still requests layout and
     * insets.
     */
    override fun formBackStageImageView(layoutParams: AppCompatImageView?) {
        val layout = fragment.view
        if (layout is MotionLayout) {
            val constraintSet = layout.getConstraintSet(R.id.start)
            if (constraintSet != null) {
                layoutParams?.let {
                    constraintSet.constrainWidth(fragment.backgroundParent!!.id, it.width)
                    constraintSet.constrainHeight(fragment.backgroundParent!!.id, it.height)
                }
                fragment.backgroundParent?.requestLayout()
                fragment.backgroundParent?.requestApplyInsets()
            }
        }
    }

    /**
     * Fills the pager_state constraint set before a transition. Background and fake poster take
     * the holder's image sizes, and the episode container's anchor depends on whether the show has
     * seasons. Holders of any other type are ignored.
     */
    override fun formFakeViewForAnim(item: Vod?, holder: RecyclerView.ViewHolder?) {
        if (holder is ShowPagerViewHolder) {

            val isTvShowItem = item is TvShow
            if (isTvShowItem) {
                fragment.setupFakeView(item)
            }

            val layout = fragment.view
            if (layout is MotionLayout) {
                val constraintSet = layout.getConstraintSet(R.id.pager_state)
                if (constraintSet != null) {
                    holder.backgroundImageView?.let {
                        constraintSet.constrainWidth(fragment.backgroundParent!!.id, it.width)
                        constraintSet.constrainHeight(fragment.backgroundParent!!.id, it.height)
                    }
                    holder.tvShowPoster?.let {
                        constraintSet.constrainWidth(fragment.fakePoster!!.id, it.width)
                        constraintSet.constrainHeight(fragment.fakePoster!!.id, it.height)
                    }

                    if (isTvShowItem) {
                        val constraintSet = if ((item as TvShow).isWithSeason == true) {
                            val layout = fragment.view
                            if (layout is MotionLayout) {
                                layout.getConstraintSet(R.id.pager_state)
                            } else null
                        } else {
                            val layout = fragment.view
                            if (layout is MotionLayout) {
                                layout.getConstraintSet(R.id.pager_state)
                            } else null
                        }
                        if (constraintSet != null) {
                            // With seasons, the episode container's top sits at the parent's
                            // bottom, outside the visible area. Otherwise it hangs directly under
                            // the fake poster.
                            if (item.isWithSeason == true) {
                                constraintSet.connect(fragment.episodePartContainer!!.id, ConstraintSet.TOP,
                                        ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                            } else {
                                constraintSet.connect(fragment.episodePartContainer!!.id, ConstraintSet.TOP,
                                        fragment.fakePoster!!.id, ConstraintSet.BOTTOM)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * DOWN enters the pager state only when scrolling is idle and the play button is GONE. The
     * result then reports whether the key was consumed. LEFT and RIGHT switch pages on key down
     * but return false.
     */
    override fun parentOnKeyEvent(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Consuming key-up keeps one press from acting twice.
            if (KeyEvent.ACTION_UP == event.action) return true

            val selectedTvShow: TvShow? = if (fragment.pager?.currentItem != null) fragment.pagerAdapter?.getItem(fragment.pager?.currentItem
                    ?: 0) as TvShow? else null

            val currentItem = fragment.pager?.currentItem ?: -1
            if (currentItem != -1) {

                // Null when the current page is not laid out, which skips the DOWN handling and
                // returns false.
                val vh = (fragment.pager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(currentItem)

                var moveToState2 = false
                if (vh != null && vh is ShowPagerViewHolder) {
                    if (null != fragment.pager && fragment.pager!!.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (vh.playTvShowButton != null && vh.playTvShowButton!!.visibility == View.GONE) {
                            moveToState2 = true
                        }
                    }

                    if (moveToState2 && selectedTvShow != null) fragment.changePagerState(selectedTvShow)

                    // Returned only when a ShowPagerViewHolder is found. Otherwise control falls
                    // through to the LEFT/RIGHT checks, which fail for DOWN, so the result is
                    // false.
                    return moveToState2
                }
            }

        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.action == KeyEvent.ACTION_UP) return true
            fragment.switchPageSmoothTypePageRIGHT()
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (event.action == KeyEvent.ACTION_UP) return true
            fragment.switchPageSmoothTypePageLEFT()
        }
        return false
    }

    override fun playButtonKeyEvent(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (KeyEvent.ACTION_UP == event.action) return true

            val selectedTvShow = if (fragment.pager?.currentItem != null)
                fragment.pagerAdapter?.getItem(fragment.pager!!.currentItem) as TvShow? else null

            // The pager state is entered only when focus can't move further down from a button
            var canMove2State = false
            fragment.pager?.currentItem?.let { position ->
                val rv = fragment.pager?.get(0) as RecyclerView

                val vh = rv.findViewHolderForAdapterPosition(position)
                if (vh != null && vh is ShowPagerViewHolder) {
                    // Only direct children of buttonsLayoutView qualify. A null from FocusFinder
                    // means no focusable lies below v within the page.
                    if (vh.buttonsLayoutView.indexOfChild(v) != -1) {
                        if (FocusFinder.getInstance().findNextFocus(vh.itemView as ViewGroup, v, View.FOCUS_DOWN) == null) canMove2State = true
                    }
                }
            }

            if (null != fragment.pager && fragment.pager?.scrollState == RecyclerView.SCROLL_STATE_IDLE && canMove2State) {
                // True is returned even when no show could be read from the adapter.
                if (null != selectedTvShow) fragment.changePagerState(selectedTvShow)
                return true
            }
            return false
        }

        // Left and right reuse the page switching in parentOnKeyEvent but always report unhandled,
        // including on ACTION_UP.
        return if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            parentOnKeyEvent(v, keyCode, event)
            false
        } else false
    }

    override fun updateUI() {
        // Posting defers the work until after pending layout. It then reapplies the view model's
        // selected show, rebinds nearby items and asks the fragment to restore focus.
        fragment.pager?.post {
            if (fragment.pager?.currentItem != null) {

                fragment.viewModel.tvSHowModel.selectedTvShowItem?.let {
                    fragment.changeTvShow(it)
                }

                // from is the current position minus four, clamped at zero. For example, current 2
                // gives 0 and current 10 gives 6. The range runs from there through the current
                // position, so current 10 rebinds five items starting at 6.
                val from = if (fragment.pager?.currentItem!! - 4 >= 0) fragment.pager?.currentItem!! - 4 else 0
                fragment.pagerAdapter?.notifyItemRangeChanged(from, fragment.pager?.currentItem!! - from + 1)
            }

            fragment.crutchToRequestFocusForInitialCase()
        }

    }

    override fun playButtonClickEvent(view: View) {
        val show = fragment.getItemByView(view)
        // The player opens only when the matching list is flagged: seasonsInvalidated for shows
        // with seasons, episodesInvalidated for the rest. A null show fails both comparisons, so
        // the click does nothing.
        if (show?.isWithSeason == true && fragment.seasonsInvalidated ||
                show?.isWithSeason == false && fragment.episodesInvalidated) {

            fragment.viewModel.setSelectedTvShow(show)

            fragment.viewModel.seasonsPagedList?.value?.detach()
            fragment.viewModel.moveOnTvShowPlayer()
        }
    }

    override fun backButtonClickEvent(view: View) {
        val show = fragment.getItemByView(view)
        // The selection changes only when a show is found, but navigation to the main screen
        // always happens.
        if (show != null) fragment.viewModel.switchSelectedTvShow(show)
        fragment.viewModel.moveToTvShowMain()
    }

    override fun trailerButtonClickEvent(view: View) {
        val show = fragment.getItemByView(view)
        if (show != null) fragment.viewModel.switchSelectedTvShow(show)
        fragment.viewModel.moveToPlayTrailer()
    }

    override fun addFavoriteClickEvent(view: View) {
        val show = fragment.getItemByView(view)
        if (show != null) {
            // The flag is flipped on the show object in place and then pushed to the source. The
            // current page's icon and label are updated directly instead of waiting for a rebind.
            // If the holder is not a ShowPagerViewHolder, the safe calls make the UI update a
            // no-op.
            show.isFavorite = !show.isFavorite

            fragment.viewModel.updateTvShowFavoriteStateInSourceUsingItem(show)

            val currentItem = fragment.pager?.currentItem ?: -1
            if (currentItem != -1) {
                (fragment.pager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(currentItem).let {
                    val vh = it as? ShowPagerViewHolder
                    if (show.isFavorite) {
                        vh?.icnFavBtn?.setImageResource(R.drawable.tv_ic_favorite_full_selector)
                        vh?.textFavBtn?.setText(R.string.remove_favorite)
                    } else {
                        vh?.icnFavBtn?.setImageResource(R.drawable.tv_ic_favorite_selector)
                        vh?.textFavBtn?.setText(R.string.add_to_favorite)
                    }
                }
            }
        }
    }
}
