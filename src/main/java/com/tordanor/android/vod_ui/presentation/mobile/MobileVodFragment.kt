/*
 * Hosts the video-on-demand screen, which has three tabs (search, movies and TV shows) and shows
 * one child fragment at a time in a single container, chosen by the view model's global state. A
 * tab click runs a move method: it creates that tab's child fragment if needed, asks the view
 * model to switch state, and restyles the tabs. The view model then calls back through the global
 * listener, and changeScreen swaps the fragment into the container. That listener is registered
 * only when no maintenance is in progress, or later, when the outside event manager reports that
 * maintenance has finished.
 */
package com.tordanor.android.vod_ui.presentation.mobile

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.VodModel
import com.tordanor.android.VodModel.GlobalVodModelState
import com.tordanor.android.base_core.domain.MOVIE_GROUP
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.TV_SHOW_GROUP
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.getColorIdFromAttr
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.mobile.di.MobileVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesMainFragment
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowFragment
import com.tordanor.android.vod_ui.presenter.VodPresenterImpl
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent

class MobileVodFragment() : MobileBaseMvvmFragment<MobileVodViewModel>() {

    private var fragmentContainer: FrameLayout? = null

    private var searchTabView: AppCompatTextView? = null
    private var moviesTabView: AppCompatTextView? = null
    private var tvShowTabView: AppCompatTextView? = null

    /**
     * The highlighted tab, which setupTabState un-highlights before marking the new one. It stays
     * null until the first move.
     */
    private var currentTabView: AppCompatTextView? = null

    private var selectorDrawable: Drawable? = null

    /**
     * Each child fragment is created on the first visit to its tab and reused afterwards, so
     * returning to a tab shows the same instance.
     */
    private var searchFragment: MobileVodSearchFragment? = null
    private var moviesFragment: MobileMoviesMainFragment? = null
    private var tvShowFragment: MobileTvShowFragment? = null

    private val searchTabClickListener = View.OnClickListener { moveToSearch() }
    private val moviesTabClickListener = View.OnClickListener { moveToMovies() }
    private val tvShowTabClickListener = View.OnClickListener { moveToTvShow() }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.MOVIE_MAIN
    }

    override fun provideOutSideEventManager() {
        // Reports this fragment's navigation item to the router. When maintenance ends, it
        // performs the listener registration that onViewCreated skipped.
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return fragmentNavigationItemIdentification
            }

            override fun onMaintenanceFinished() {
                setUpGlobalListener()
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun provideViewModel(): MobileVodViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileVodViewModel::class.java)
    }

    /**
     * The chain of casts throws if the activity is detached or if any component is not of the
     * expected type.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents.vodComponent as VodSubcomponent).provideMobileComponent() as MobileVodFragmentSubcomponent).inject(this)
    }

    override fun provideLayoutId(): Int {
        return R.layout.mobile_vod_main_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Main data is initialised before the listener is registered below, because registering it
        // immediately reads the stored state.
        viewModel.initMainData()


        // Entered from outside the VOD screens: reset the internal navigation flag
        if (TV_SHOW_GROUP.contains(router?.getPreviousNavItem()).not()
                && MOVIE_GROUP.contains(router?.getPreviousNavItem()).not()) {
            // The internal-navigation flag is cleared only when the host activity is already
            // resumed.
            if (activity?.lifecycle?.currentState == Lifecycle.State.RESUMED) {
                viewModel.setIsInternalNavigation(false)
            }
        }
        // This selector is drawn below the active tab by setupTabState.
        selectorDrawable = ContextCompat.getDrawable(context!!, R.drawable.mob_vod_tab_selector)

        val painterFabric = viewFabric.mobBaseViewPainter



        searchTabView = view.findViewById(R.id.mob_vod_search_tab)
        searchTabView?.setOnClickListener(searchTabClickListener)

        moviesTabView = view.findViewById(R.id.mob_vod_movies_tab)
        moviesTabView?.setOnClickListener(moviesTabClickListener)

        tvShowTabView = view.findViewById(R.id.mob_vod_tv_show_tab)
        tvShowTabView?.setOnClickListener(tvShowTabClickListener)


        fragmentContainer = view.findViewById(R.id.mob_main_vod_fragment_container)

        // The check compares with false, so a null router also skips registration. In that case
        // only onMaintenanceFinished can register the listener.
        if (router?.isMaintenanceInProgress() == false) {
            setUpGlobalListener()
        }
    }

    private fun setUpGlobalListener() {
        // Registers the callback first, then restores the tab from the stored state. For example,
        // a stored TV_SHOW state runs moveToTvShow, and the resulting callback fills the
        // container. Any other state leaves the container empty and no tab highlighted.
        viewModel.setGlobalViewStateListener(object : VodPresenterImpl.OnChangeGlobalVodScreen {
            override fun onChangeGlobalVodScreen(model: VodModel) {
                changeScreen(model.state)
            }
        })
        val state = viewModel.getVodModel().state
        when (state) {
            GlobalVodModelState.MOVIES -> moveToMovies()
            GlobalVodModelState.TV_SHOW -> moveToTvShow()
            GlobalVodModelState.SEARCH -> moveToSearch()
            else -> {
            }
        }
    }

    /**
     * A fragment is swapped in only if it already exists. The move methods create it before
     * changing the state, so the callback finds it.
     */
    private fun changeScreen(state: GlobalVodModelState) {
        when (state) {
            GlobalVodModelState.MOVIES -> {
                moviesFragment?.let {
                    setFragmentInContainer(fragmentContainer, it)
                }
            }

            GlobalVodModelState.TV_SHOW -> {
                tvShowFragment?.let {
                    setFragmentInContainer(fragmentContainer, it)
                }
            }

            GlobalVodModelState.SEARCH -> {
                searchFragment?.let {
                    setFragmentInContainer(fragmentContainer, it)
                }
            }

            else -> {
            }
        }
    }

    /**
     * Replace removes whatever child the container currently holds. The transaction is committed
     * only when the view's container was found; otherwise it is abandoned.
     */
    private fun setFragmentInContainer(fragmentContainer: FrameLayout?, fragment: MobileBaseMvvmFragment<*>) {
        childFragmentManager.let {
            val transaction = it.beginTransaction()
            if (fragmentContainer != null) {
                transaction.replace(R.id.mob_main_vod_fragment_container, fragment)
                transaction.commit()
            }
        }
    }

    private fun moveToSearch() {
        // The fragment must exist before moveToScreenState, because the callback that call
        // triggers reads this field.
        if (searchFragment == null) searchFragment = MobileVodSearchFragment()
        viewModel.moveToScreenState(GlobalVodModelState.SEARCH)
        setupTabState(GlobalVodModelState.SEARCH)
    }

    private fun moveToMovies() {
        if (moviesFragment == null) moviesFragment = MobileMoviesMainFragment()
        viewModel.moveToScreenState(GlobalVodModelState.MOVIES)
        setupTabState(GlobalVodModelState.MOVIES)
    }

    private fun moveToTvShow() {
        if (tvShowFragment == null) tvShowFragment = MobileTvShowFragment()
        viewModel.moveToScreenState(GlobalVodModelState.TV_SHOW)
        setupTabState(GlobalVodModelState.TV_SHOW)
    }

    /**
     * Reverts the previous tab to the body text colour with no drawable. It then selects the new
     * tab and gives it the accent colour, with the selector as its bottom drawable. For any other
     * state, currentTabView keeps the previous tab, which is simply re-highlighted. It throws if
     * the fragment has no context.
     */
    private fun setupTabState(tvShowState: GlobalVodModelState) {
        currentTabView?.apply {
            setTextColor(ContextCompat.getColor(this@MobileVodFragment.context!!, this@MobileVodFragment.context?.let { getColorIdFromAttr(it, R.attr.custom_theme_body_text_color) } ?: throw NullPointerException()))
        }
        currentTabView?.apply { setCompoundDrawablesWithIntrinsicBounds(null, null, null, null) }
        when (tvShowState) {
            GlobalVodModelState.TV_SHOW -> currentTabView = tvShowTabView
            GlobalVodModelState.MOVIES -> currentTabView = moviesTabView
            GlobalVodModelState.SEARCH -> currentTabView = searchTabView
            else -> {
            }
        }
        currentTabView?.apply {
            setTextColor(ContextCompat.getColor(this@MobileVodFragment.context!!, this@MobileVodFragment.context?.let { getColorIdFromAttr(it, R.attr.custom_theme_accent_color) } ?: throw NullPointerException()))
        }
        currentTabView?.apply { setCompoundDrawablesWithIntrinsicBounds(null, null, null, selectorDrawable) }
    }

    /**
     * Reads the flag from the view model's shared VOD model, which is the same value that
     * onViewCreated may reset.
     */
    fun isInternalNavigation(): Boolean {
        return viewModel.getVodModel().isInternalNavigation
    }

    fun setInternalnavigation(value: Boolean) {
        viewModel.setIsInternalNavigation(value)
    }

}
