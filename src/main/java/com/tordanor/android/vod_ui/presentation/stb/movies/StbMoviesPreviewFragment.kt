/*
 * The set-top box movie preview: a pager of movie details (poster, backdrop, year, length,
 * rating, description, directors, stars, watched mark) with play, trailer, favourite and back
 * buttons, handled by MovieDetailsEventListener, and a "more like this" row of the selected sub
 * category's first movies below it. The root MotionLayout moves from the details (start) to the
 * row (end). Navigation runs through the view model's global movies state.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.MoviesModel.GlobalMoviesModelState
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.stb.movies.details.MarginPageTransformer
import com.tordanor.android.vod_ui.presentation.stb.movies.details.SampleViewHolder
import com.tordanor.android.vod_ui.presentation.stb.movies.details.VodDetailsFragmentAdapter
import com.tordanor.android.vod_ui.presentation.stb.movies.item_presenter.StbVodItemPresenter
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl

import kotlin.jvm.internal.Ref

private const val ITEM_DIVIDER: String = "  •  "

class StbMoviesPreviewFragment : StbBaseMvvmFragment<StbMoviesViewModel>() {

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.MOVIE_PREVIEW

    override fun provideViewModel(): StbMoviesViewModel {
        return ViewModelProvider(this, viewModelFactory)[StbMoviesViewModel::class.java]
    }

    override fun provideLayoutId(): Int = R.layout.stb_movies_preview_fragment

    internal var vodsPager: ViewPager2? = null
    internal var vodDetailsAdapter: VodDetailsFragmentAdapter? = null
    internal var backgroundParent: View? = null
    internal var stbRecommendedBtn: AppCompatTextView? = null
    private var recommendedGrid: HorizontalGridView? = null
    private var recommendedAdapter: ArrayObjectAdapter? = null
    private val eventListener = MovieDetailsEventListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).subComponents.vodComponent as VodSubcomponent).provideStbComponent() as StbVodFragmentSubcomponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems = getFragmentNavigationItemIdentification()
            override fun getPreviousNavItemFromFeatureStack(): NavigationItems? {
                val tempItem = viewModel.model.previousGlobalVodState
                viewModel.removeLastStateItemFromStack()
                return tempItem
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.initMainData()
        viewModel.setGlobalState(GlobalMoviesModelState.PREVIEW)

        backgroundParent = view.findViewById(R.id.stb_movies_preview_bg_parent)
        stbRecommendedBtn = view.findViewById(R.id.stb_movies_preview_recommended_btn)
        stbRecommendedBtn?.visibility = View.GONE
        stbRecommendedBtn?.setOnClickListener { moveToEndNormally() }

        vodDetailsAdapter = VodDetailsFragmentAdapter(eventListener)
        vodsPager = view.findViewById(R.id.stb_movies_preview_pager)
        vodsPager?.adapter = vodDetailsAdapter
        vodsPager?.setPageTransformer(MarginPageTransformer(resources.getDimensionPixelSize(R.dimen.stb_20px_dp)))
        vodsPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                vodDetailsAdapter?.selectedPosition = position
                vodDetailsAdapter?.getMovie(position)?.let { viewModel.switchSelectedMovie(it) }
                eventListener.updateUI()
            }
        })
        showMovies(viewModel.model.customDataList, viewModel.model.selectedMovie)

        setUpRecommended(view)

        viewModel.setGlobalViewStateListener(object : MoviesPresenterImpl.OnChangeGlobalMoviesScreen {
            override fun onChangeGlobalMoviesScreen(moviesModel: MoviesModel) {
                val state = moviesModel.movieGlobalState
                val target = when {
                    state is GlobalMoviesModelState.PLAYER || state == GlobalMoviesModelState.PLAYER_TRAILER ||
                            state == GlobalMoviesModelState.PLAYER_SEARCH -> NavigationItems.MOVIE_PLAYER
                    state == GlobalMoviesModelState.MAIN_PAGE -> NavigationItems.MOVIE_MAIN
                    state == GlobalMoviesModelState.LIST -> NavigationItems.MOVIE_LIST
                    state == GlobalMoviesModelState.CATEGORY_CONTENT -> NavigationItems.MOVIE_CATEGORY_CONTENT
                    state == GlobalMoviesModelState.SEARCH -> NavigationItems.MOVIE_SEARCH
                    else -> null
                }
                target?.let {
                    isGoingAnotherFeature = false
                    // The player comes back here; the other screens are where this one came from.
                    if (it == NavigationItems.MOVIE_PLAYER) viewModel.addPreviousGlobalVodState(getFragmentNavigationItemIdentification())
                    else viewModel.removeLastStateItemFromStack()
                    router?.moveTo(it, false)
                }
            }
        })
    }

    /**
     * Shows the given list, or the selected movie alone, and opens the pager on the selected movie.
     */
    private fun showMovies(list: List<Movie>?, selected: Movie?) {
        val movies = list ?: listOfNotNull(selected)
        val position = movies.indexOfFirst { it.id == selected?.id }.coerceAtLeast(0)
        vodDetailsAdapter?.selectedPosition = position
        vodDetailsAdapter?.submitList(movies) {
            vodsPager?.setCurrentItem(position, false)
            eventListener.updateUI()
        }
    }

    private fun setUpRecommended(view: View) {
        recommendedGrid = view.findViewById(R.id.stb_movies_preview_recommended_grid)
        recommendedAdapter = ArrayObjectAdapter(StbVodItemPresenter(recommendedKeyListener))
        recommendedGrid?.adapter = object : ItemBridgeAdapter(recommendedAdapter) {
            override fun onCreate(viewHolder: ViewHolder) {
                viewHolder.itemView.setOnClickListener { (viewHolder.item as? Movie)?.let { onRecommendedClicked(it) } }
            }
        }
        viewModel.linkRecommended().observe(viewLifecycleOwner, Observer { movies ->
            val list = movies.orEmpty().filter { it.id != viewModel.model.selectedMovie?.id }
            recommendedAdapter?.setItems(list, null)
            stbRecommendedBtn?.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        })
        viewModel.clearRecommended()
        viewModel.getRecommended()
    }

    private fun onRecommendedClicked(movie: Movie) {
        viewModel.switchSelectedMovie(movie)
        showMovies(null, movie)
        (view as? MotionLayout)?.transitionToStart()
    }

    // Up from the row goes back to the details.
    private val recommendedKeyListener = View.OnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
            (view as? MotionLayout)?.transitionToStart()
            crutchToRequestFocusForInitialCase()
            true
        } else false
    }

    internal fun getMovieByView(view: View): Movie? {
        val recycler = vodsPager?.getChildAt(0) as? RecyclerView ?: return null
        return (recycler.findContainingViewHolder(view) as? SampleViewHolder)?.movie
    }

    internal fun moveToEndNormally() {
        (view as? MotionLayout)?.transitionToEnd()
        recommendedGrid?.requestFocus()
    }

    internal fun switchPageSmoothTypePageRIGHT() = switchPageSmooth(1)

    internal fun switchPageSmoothTypePageLEFT() = switchPageSmooth(-1)

    /**
     * Fake-drags the pager by one page width, so the page slides instead of jumping.
     */
    private fun switchPageSmooth(direction: Int) {
        val pager = vodsPager ?: return
        val target = pager.currentItem + direction
        if (target < 0 || target >= (vodDetailsAdapter?.itemCount ?: 0) || pager.isFakeDragging) return
        val animator = ValueAnimator.ofInt(0, direction * pager.width)
        animator.addUpdateListener(SetCurrentItemUpdateListener(pager, Ref.IntRef()))
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                pager.beginFakeDrag()
            }

            override fun onAnimationEnd(animation: Animator) {
                pager.endFakeDrag()
            }
        })
        animator.duration = 300
        animator.start()
    }

    /**
     * Puts focus on the play button of the page on screen.
     */
    internal fun crutchToRequestFocusForInitialCase() {
        val recycler = vodsPager?.getChildAt(0) as? RecyclerView ?: return
        val holder = recycler.findViewHolderForAdapterPosition(vodsPager?.currentItem ?: 0) as? SampleViewHolder
        holder?.vodPlayBtn?.requestFocus()
    }

    override fun onDestroyView() {
        viewModel.clearRecommended()
        vodsPager?.adapter = null
        super.onDestroyView()
    }
}
