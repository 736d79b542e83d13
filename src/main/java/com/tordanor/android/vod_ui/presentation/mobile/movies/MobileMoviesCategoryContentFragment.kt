/*
 * Shows the subcategories of the selected main movie category as vertical rows, each holding a
 * horizontal movie list that is filled page by page. onViewCreated prepares the view model, builds
 * the row adapter in setUpGrid and observes page content, which the observer copies into rows
 * before restoring the scroll to the selected row and movie. Navigation is indirect: clicks and
 * back keys ask the view model to change the global movies state, and the listener set in
 * onViewCreated turns each new state into a router move. Row data, the selected categories and
 * movie, and rowPageSize all live in viewModel.model, shared with the preview and list screens.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.base_core.getStartPagePositionSubStyled
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.simple_paging_adapters.PageState
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.entity.EmptyVodObject
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.showedName
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.mobile.di.MobileVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.mobile.movies.main_screen.MovieContentEventListener
import com.tordanor.android.vod_ui.presentation.mobile.movies.main_screen.ParentModel
import com.tordanor.android.vod_ui.presentation.mobile.movies.main_screen.ParentMoviePagingAdapter
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl

/**
 * Views are nullable fields looked up in initViews after the layout exists, so every use goes
 * through safe calls.
 */
class MobileMoviesCategoryContentFragment : MobileBaseMvvmFragment<MobileMoviesViewModel>() {

    private var backButton: AppCompatTextView? = null
    private var pageTitle: AppCompatTextView? = null
    private var noContentView: AppCompatTextView? = null

    private var parentMovieRecycler: RecyclerView? = null
    private var parentMovieAdapter: ParentMoviePagingAdapter? = null
    private var progressBar: ProgressBar? = null

    override fun provideViewModel(): MobileMoviesViewModel =
        ViewModelProvider(this, viewModelFactory).get(MobileMoviesViewModel::class.java)

    override fun injectComponents() {
        val app = this.activity?.application as AppTordanor
        val component = (app.subComponents.vodComponent as VodSubcomponent)
            .provideMobileComponent() as MobileVodFragmentSubcomponent
        component.inject(this)
    }

    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems = fragmentNavigationItemIdentification

            // Each call pops the feature stack, so calling it twice pops twice; the item is read
            // before the pop, so the caller gets the top entry as it stood before removal.
            override fun getPreviousNavItemFromFeatureStack(): NavigationItems? {
                val item = viewModel.model.previousGlobalVodState
                viewModel.removeLastStateItemFromStack()
                return item
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun provideLayoutId(): Int = R.layout.mobile_movies_category_content_fragment

    override fun getFragmentNavigationItemIdentification(): NavigationItems =
        NavigationItems.MOVIE_CATEGORY_CONTENT

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val container = view.findViewById<HandlerKeyByConstraintLayout>(R.id.mobile_movie_category_content_main_container)
        // The container gets focus so its dispatch listener receives hardware keys such as BACK.
        container.setGlobalDispatchKeyListener(onHandlerKeyListener)
        container.requestFocus()

        // Main data is initialised and the state set before setUpGrid reads the selected
        // categories from the model.
        viewModel.initMainData()
        viewModel.setGlobalState(MoviesModel.GlobalMoviesModelState.CATEGORY_CONTENT)

        initViews()
        setUpButtons()
        // The title comes from the selected subcategory, using the localised captions for the all
        // and recently added categories.
        pageTitle?.let {
            it.text = viewModel.model.selectedSubCategory.showedName(
                allCategoryCaption = it.context.getString(R.string.all_category_caption),
                lastAddedCaption = it.context.getString(R.string.last_added_caption)
            )
        }
        // The spinner replaces the list when arriving from the main page or when no page content
        // is held yet; otherwise cached content shows at once, and the observer later settles
        // visibility through setUpNoContentIfNeeded.
        if (router?.getPreviousNavItem() == NavigationItems.MOVIE_MAIN || viewModel.linkMoviesCategoryPageLiveData().value == null) {
            progressBar?.visibility = View.VISIBLE
            parentMovieRecycler?.visibility = View.GONE
        }
        setUpGrid()

        // PREVIEW and LIST push this screen's item on the state stack so back returns here, while
        // MAIN_PAGE pops one entry because it leaves the feature backwards.
        viewModel.setGlobalViewStateListener(object : MoviesPresenterImpl.OnChangeGlobalMoviesScreen {
            override fun onChangeGlobalMoviesScreen(moviesModel: MoviesModel) {
                val state = moviesModel.movieGlobalState
                if (state is MoviesModel.GlobalMoviesModelState.PREVIEW) {
                    isGoingAnotherFeature = false
                    viewModel.addPreviousGlobalVodState(fragmentNavigationItemIdentification)
                    router?.moveTo(NavigationItems.MOVIE_PREVIEW, true)
                } else if (state == MoviesModel.GlobalMoviesModelState.LIST) {
                    isGoingAnotherFeature = false
                    viewModel.addPreviousGlobalVodState(fragmentNavigationItemIdentification)
                    router?.moveTo(NavigationItems.MOVIE_LIST, true)
                } else if (state == MoviesModel.GlobalMoviesModelState.MAIN_PAGE) {
                    viewModel.removeLastStateItemFromStack()
                    isGoingAnotherFeature = false
                    router?.moveTo(NavigationItems.MOVIE_MAIN, true)
                }
            }
        })
    }

    private fun initViews() {
        view?.let {
            backButton = it.findViewById(R.id.mobile_movies_category_content_fragment_back_button)
            pageTitle = it.findViewById(R.id.mobile_movies_category_content_fragment_page_title)
            parentMovieRecycler = it.findViewById(R.id.mobile_movies_category_content_recycler)
            noContentView = it.findViewById(R.id.mobile_category_content_no_content)
            progressBar = it.findViewById(R.id.mobile_movies_category_content_progress_bar_view)
        }
    }

    private fun setUpButtons() {
        // context!! throws if the fragment is detached; it is only called from onViewCreated,
        // where a context exists.
        val leftArrowButton = context!!.getDrawable(R.drawable.ic_chevron_left_white_24dp)

        leftArrowButton?.let {
            backButton?.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
        }

        backButton?.setOnClickListener(onBackClickListener)
    }

    /**
     * Builds the row adapter with one row per subcategory plus the main category itself as the
     * last row, each row as tall as the display in pixels.
     */
    private fun setUpGrid() {
        val parentMainCategory = viewModel.model.selectedMainCategory
        val metrics = DisplayMetrics()
        var rowHeight: Int?
        (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).apply {
            defaultDisplay.getMetrics(metrics)
            rowHeight = metrics.heightPixels
        }


        val allCategory = mutableListOf<MovieCategory>()
        if (parentMainCategory.subCategories != null) allCategory.addAll(parentMainCategory.subCategories!!)
        allCategory.add(parentMainCategory)
        if (allCategory.isEmpty()) setUpNoContent()

        // Row to restore: top when coming from the main page, otherwise the row of the selected category
        var targetPosition = if (router?.getPreviousNavItem() == NavigationItems.MOVIE_MAIN) {
            0
        } else if (viewModel.model.selectedSubCategory.id == viewModel.model.selectedMainCategory.id) {
            allCategory.indexOfFirst { it.id == viewModel.model.selectedMainCategory.id }
        } else {
            allCategory.indexOfFirst { it.id == viewModel.model.selectedSubCategory.id }
        }
        if (targetPosition == null) {
            targetPosition = 0
        }

        parentMovieAdapter = ParentMoviePagingAdapter(
            parents = allCategory.map { ParentModel(it) },
            eventListener = gridEventListener,
            windowsHeight = rowHeight!!,
            pagingEventListener = object : SimplePagingEventListener {
                // The adapter asks for a page number; it is turned into a start position with
                // rowPageSize before the view model loads that page.
                override fun doLoad(page: Int) {
                    val subPagePosition = getStartPagePositionSubStyled(page, viewModel.model.rowPageSize)
                    viewModel.getMoviesCategoryPageContentByPosition(subPagePosition)
                }
            },
            targetPosition = targetPosition,
            pageSize = viewModel.model.rowPageSize
        )

        parentMovieRecycler?.let {
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.VERTICAL, false)
            it.adapter = parentMovieAdapter
            it.setHasFixedSize(true)
        }

        // Observing with viewLifecycleOwner ties updates to this view, and onDestroyView removes
        // the observer explicitly as well.
        viewModel.linkMoviesCategoryPageLiveData().observe(viewLifecycleOwner, moviesCategoryPageContentObserver)
    }

    /**
     * first is the loaded page number; second maps category ids to the movies loaded for them.
     */
    private val moviesCategoryPageContentObserver: Observer<Pair<Int, Map<Int, List<Vod>>>?> =
        Observer {
            it?.let {
                val emptyListCaption =
                    (activity?.application as AppTordanor).appDictionaryProvider.getStringFromRes("NoItems")
                // Fill rows that have no children yet with the loaded page content
                for (mutableEntry in it.second) {
                    val parentIndex = parentMovieAdapter?.parents?.indexOfFirst { parent ->
                        mutableEntry.key == parent.category.id
                    } ?: -1
                    // Ids with no matching row give -1 and are skipped.
                    if (parentIndex != -1) {
                        val parentModel = parentMovieAdapter?.parents?.get(parentIndex)
                        if (parentModel?.children == null) {
                            if (mutableEntry.value.isNotEmpty()) {
                                parentModel?.children = mutableEntry.value
                            } else {
                                parentModel?.children = listOf(EmptyVodObject())
                            }
                            // Only the changed row is redrawn, not the whole list.
                            parentMovieAdapter?.notifyItemChanged(parentIndex)
                        }
                    }
                }

                // Records that page it.first has loaded in the adapter.
                parentMovieAdapter?.updatePageState(it.first, PageState.LOADED)
                val targetPosition = parentMovieAdapter?.targetPosition ?: 0
                // Once the page with the target row is loaded, scroll to that row and to the selected movie in it
                if (getPageByPosition(
                        targetPosition,
                        viewModel.model.rowPageSize
                    ) == it.first
                ) {
                    // Scrolling happens only when the emitted page is the one holding the target
                    // row, so other page loads leave the scroll alone.
                    parentMovieRecycler?.scrollToPosition(targetPosition)
                    // Position of the selected movie inside the selected subcategory's list, or 0
                    // when that category is absent from this page.
                    val indexOfFirst = it.second[viewModel.model.selectedSubCategory.id]?.indexOfFirst { vod ->
                        viewModel.model.selectedMovie?.id == vod.id
                    } ?: 0
                    parentMovieRecycler?.apply {
                        // Posted so the outer scroll is laid out first; until then
                        // findViewHolderForAdapterPosition can return null, and the type check
                        // then skips the inner scroll.
                        post(Runnable {
                            val parentViewHolder = findViewHolderForAdapterPosition(targetPosition)
                            if (parentViewHolder is ParentMoviePagingAdapter.ViewHolder) {
                                parentViewHolder.recyclerView.scrollToPosition(indexOfFirst)
                            }
                        })
                    }
                }
            }
            // Runs for null emissions too, so visibility is always settled after an update.
            setUpNoContentIfNeeded()
        }

    private val onBackClickListener = View.OnClickListener {
        viewModel.moveOnMoviesMainPage()
    }

    private val gridEventListener = object : MovieContentEventListener {

        // The clicked view sits inside a row's inner recycler; its parent's parent is cast to the
        // row holder and throws if the layout nests differently. The movie index comes from the
        // inner recycler and the row index from the outer holder.
        override fun chooseVod(view: View) {
            val vodContainerHolder: ParentMoviePagingAdapter.ViewHolder =
                parentMovieRecycler?.findContainingViewHolder(view.parent.parent as View) as ParentMoviePagingAdapter.ViewHolder
            val movieIndexPosition = vodContainerHolder.recyclerView.getChildAdapterPosition(view)

            val mainHolderPosition = vodContainerHolder.adapterPosition
            val item = parentMovieAdapter?.parents?.get(mainHolderPosition)
            val vod = item?.children?.get(movieIndexPosition)

            // Placeholder EmptyVodObject items are not Movie, so clicking them does nothing.
            if (vod is Movie) {
                // Storing the row's category as the selected subcategory lets setUpGrid restore
                // this row on return.
                viewModel.setSelectedSubCategory(item!!.category)
                viewModel.linkMovieListLiveData()?.value?.detach()

                // The stack entry is pushed before moveOnVodPreview, whose state change fires the
                // listener that moves the router.
                viewModel.addPreviousGlobalVodState(fragmentNavigationItemIdentification)
                viewModel.moveOnVodPreview(vod)
            }
        }

        override fun seeAllEvent(view: View) {
            parentMovieRecycler?.findContainingViewHolder(view)?.let {
                val parentItem = parentMovieAdapter?.parents?.get(it.adapterPosition)
                if (parentItem != null) {
                    viewModel.setSelectedSubCategory(parentItem.category)
                    // The list position is cleared before the subcategory is opened on the list
                    // screen.
                    viewModel.clearListPosition()
                    viewModel.addPreviousGlobalVodState(fragmentNavigationItemIdentification)
                    viewModel.moveOnMovieList()
                }
            }
        }
    }

    internal fun setUpNoContentIfNeeded() {
        // Posted so the item count is read after pending adapter updates; zero rows show the
        // no-content text, otherwise the list replaces the spinner.
        parentMovieRecycler?.post {
            if (parentMovieAdapter?.itemCount ?: 0 == 0) {
                setUpNoContent()
            } else {
                progressBar?.visibility = View.GONE
                noContentView?.visibility = View.GONE
                parentMovieRecycler?.visibility = View.VISIBLE
            }
        }
    }

    private fun setUpNoContent() {
        progressBar?.visibility = View.GONE
        parentMovieRecycler?.visibility = View.GONE
        noContentView?.visibility = View.VISIBLE
    }

    private fun validateContent(data: Map<Int, List<Vod>>) {
        // Acts only when the row count equals the number of map entries; rows without children are
        // then dropped, and a redraw is requested only if some rows remain.
        if (parentMovieAdapter != null && parentMovieAdapter?.itemCount!! == data.size) {
            val validateParents = parentMovieAdapter?.parents?.filter { !it.children.isNullOrEmpty() }
            parentMovieAdapter?.parents = validateParents ?: listOf()

            if (!validateParents.isNullOrEmpty()) {
                parentMovieAdapter?.notifyDataSetChanged()
            }
            setUpNoContentIfNeeded()
        }
    }

    override fun onDestroyView() {
        // Observers are removed before the category content is cleared, so any emission from the
        // clearing does not reach a view being torn down.
        viewModel.linkMoviesCategoryPageLiveData().removeObservers(viewLifecycleOwner)
        viewModel.clearCategoryScreenCategoryContent()
        super.onDestroyView()
    }

    private val onHandlerKeyListener = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
        override fun onDispatchKey(keyEvent: KeyEvent): Boolean {
            // BACK is consumed on both down and up so no default back handling also runs, but
            // navigation fires once, on ACTION_UP; other keys return false and pass on.
            when (keyEvent.keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    if (keyEvent.action == KeyEvent.ACTION_UP) viewModel.moveOnMoviesMainPage()
                    return true
                }
            }
            return false
        }
    }
}
