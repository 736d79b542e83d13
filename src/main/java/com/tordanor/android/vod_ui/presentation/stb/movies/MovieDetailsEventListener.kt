/*
 * Turns remote-control key presses and button clicks on the movie details pager into actions on
 * the fragment and its view model. For DPAD moves, the key handlers swallow ACTION_UP and act on
 * the down event, so each press pages or moves focus once. Left and right keys from the play
 * button are passed to parentOnKeyEvent, which slides the pager one page. Click handlers first
 * make the movie bound to the clicked view the selected movie, then navigate, and the target
 * screen depends on previousGlobalVodState in the view model's model.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies

import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.VodPagerEventListener
import com.tordanor.android.vod_ui.presentation.stb.movies.details.SampleViewHolder

internal class MovieDetailsEventListener(private val fragment: StbMoviesPreviewFragment) : VodPagerEventListener {

    /**
     * DPAD_DOWN is always consumed, both up and down, so focus never leaves the play button
     * through the system. The down event moves to the end state only when the recommended button
     * is visible. For left and right, false is returned whatever parentOnKeyEvent gives back, so
     * default key handling still runs.
     */
    override fun playButtonKeyEvent(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (KeyEvent.ACTION_UP == event.action) return true
            if (fragment.stbRecommendedBtn?.visibility == View.VISIBLE) fragment.moveToEndNormally()
            return true
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            parentOnKeyEvent(v, keyCode, event)
        }
        return false
    }

    override fun playButtonClickEvent(view: View) {
        // If the view maps to no movie, navigation still goes ahead with whichever movie was
        // selected before.
        val movie: Movie? = fragment.getMovieByView(view)
        if (movie != null) fragment.viewModel.switchSelectedMovie(movie)
        // Play pressed after arriving from search uses the search player route; every other origin
        // uses moveOnMoviesPlay.
        if (fragment.viewModel.getModel().previousGlobalVodState == NavigationItems.MOVIE_SEARCH) {
            fragment.viewModel.moveOnMoviePlaySearch()
        } else fragment.viewModel.moveOnMoviesPlay()
    }

    override fun trailerButtonClickEvent(view: View) {
        val movie: Movie? = fragment.getMovieByView(view)
        if (movie != null) fragment.viewModel.switchSelectedMovie(movie)
        fragment.viewModel.moveOnMoviePlayTrailer()
    }

    override fun addFavoriteClickEvent(view: View) {
        val movie: Movie? = fragment.getMovieByView(view)
        if (movie != null) {
            // The flag is flipped on the Movie object itself before it is persisted, so the icon
            // and label below read the new value.
            movie.isFavorite = !movie.isFavorite

            fragment.viewModel.updateMovieInDb(movie)

            val pagePosition = fragment.vodsPager?.currentItem ?: -1
            if (pagePosition != -1) {
                // The first child of a ViewPager2 is its internal RecyclerView. The holder for the
                // current page is found by adapter position and patched in place without
                // rebinding. If it isn't laid out or isn't a SampleViewHolder, the ?. calls skip
                // the update.
                val child = fragment.vodsPager?.get(0)
                val viewHolder = (child as RecyclerView).findViewHolderForAdapterPosition(pagePosition)

                val sampleViewHolder = viewHolder as? SampleViewHolder

                // A favourite gets the full icon with the remove label; otherwise the outline icon
                // with the add label.
                if (movie.isFavorite) {
                    sampleViewHolder?.vodFavLabelIcn?.setImageResource(R.drawable.tv_ic_favorite_full_selector)
                    sampleViewHolder?.vodFavLabel?.setText(R.string.remove_favorite)
                } else {
                    sampleViewHolder?.vodFavLabelIcn?.setImageResource(R.drawable.tv_ic_favorite_selector)
                    sampleViewHolder?.vodFavLabel?.setText(R.string.add_to_favorite)
                }
            }
        }
    }

    override fun formFakeViewForAnim(item: Vod?, holder: RecyclerView.ViewHolder?) {
    }

    /**
     * Only down events page the pager; ACTION_UP returns true at once. A down event pages right or
     * left and then falls through to return false.
     */
    override fun parentOnKeyEvent(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (KeyEvent.ACTION_UP == event.action) return true
            fragment.switchPageSmoothTypePageRIGHT()
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (KeyEvent.ACTION_UP == event.action) return true
            fragment.switchPageSmoothTypePageLEFT()
        }

        return false
    }

    override fun backButtonClickEvent(view: View) {
        val movie: Movie? = fragment.getMovieByView(view)
        if (movie != null) fragment.viewModel.switchSelectedMovie(movie)
        // Back returns to the screen recorded as previous; a null or unlisted state falls back to
        // the movie list, as MOVIE_LIST does.
        when (fragment.viewModel.getModel().previousGlobalVodState) {
            NavigationItems.MOVIE_MAIN -> {
                fragment.viewModel.moveOnMoviesMainPage()
            }
            NavigationItems.MOVIE_LIST -> {
                fragment.viewModel.moveOnMovieList()
            }
            NavigationItems.MOVIE_CATEGORY_CONTENT -> {
                fragment.viewModel.moveOnMoviesCategoryContent()
            }
            NavigationItems.MOVIE_SEARCH -> {
                fragment.viewModel.moveOnMoviesSearch()
            }
            else -> {
                fragment.viewModel.moveOnMovieList()
            }
        }
    }

    override fun formBackStageImageView(imageView: AppCompatImageView?) {
        // Size the background container in the start constraint set to match the backdrop image
        (fragment.view as? MotionLayout)?.getConstraintSet(R.id.start)?.let { set ->
            if (imageView != null) {
                val imageWidth = imageView.width
                // backgroundParent must already be set on the fragment, since !! throws otherwise;
                // only the start constraint set is edited here.
                set.constrainWidth(fragment.backgroundParent!!.id, imageWidth)

                set.constrainHeight(fragment.backgroundParent!!.id, imageView.height)
            }
        }
    }

    /**
     * Posting to the pager defers the work until queued layout has run, so currentItem matches the
     * page on screen. The refresh starts up to four pages back and passes currentItem as the
     * count, or more if needed to reach the current page: currentItem 6 gives start 2 and count
     * 6, refreshing items 2 to 7.
     */
    override fun updateUI() {
        fragment.vodsPager?.post {
            fragment.vodsPager?.let {
                val position =
                    if (it.currentItem - 4 >= 0) it.currentItem - 4
                    else 0

                fragment.vodDetailsAdapter?.notifyItemRangeChanged(position, maxOf(it.currentItem, it.currentItem - position + 1))
            }

            // Runs inside the same posted block, after the adapter notify has been issued.
            fragment.crutchToRequestFocusForInitialCase()
        }
    }
}
