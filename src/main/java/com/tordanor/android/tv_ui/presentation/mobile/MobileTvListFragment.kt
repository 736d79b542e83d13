/*
 * Shows the channels of the selected category as a paged grid and lets the user switch between a
 * card layout and an image layout. On view creation the fragment sets the view model's strategy
 * and boundary callbacks, picks column counts by screen size, builds the views and the recycler,
 * reloads data when needed, then observes the stub channels, the paged list and the global timer.
 * The boundary callbacks choose between showing the list, scrolled to the selected channel, and an
 * empty-state message. Changes in the global TV state drive navigation to the player or the main
 * screen, and onDestroyView detaches the callbacks and observers.
 */
package com.tordanor.android.tv_ui.presentation.mobile

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.showedName
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_ui.R
import com.tordanor.android.tv_ui.presentation.mobile.di.MobileLiveFragmentSubComponent
import com.tordanor.android.tv_ui.presentation.mobile.list.ItemDecorationAlbumColumns
import com.tordanor.android.tv_ui.presentation.mobile.list.MobileTvListChannelAdapter
import com.tordanor.android.tv_ui.presenter.LivePresenterImpl
import com.tordanor.android.tv_ui.presenter.di.LIveSubComponent

import javax.inject.Inject

class MobileTvListFragment : MobileBaseMvvmFragment<MobileTvViewModel>() {
    override fun injectComponents() {
        // The application and the subcomponents are cast to concrete types, so a different
        // application or component type throws here.
        val tvComponent = (activity?.application as AppTordanor).subComponents.tvComponent as LIveSubComponent
        (tvComponent.provideMobileComponent() as MobileLiveFragmentSubComponent).inject(this)
    }

    private var pageTitle: AppCompatTextView? = null
    private var backButton: AppCompatTextView? = null
    private var progressBar: ProgressBar? = null
    /**
     * These lateinit views are assigned in initViews and throw if read before it has run.
     */
    private lateinit var noItems: AppCompatTextView
    private lateinit var topMenuContainer: ConstraintLayout
    private lateinit var cardTypeButton: AppCompatImageView
    private lateinit var imageTypeButton: AppCompatImageView

    private var channelsAdapter: MobileTvListChannelAdapter? = null
    private lateinit var channelsRecyclerView: RecyclerView
    private lateinit var itemDecor: ItemDecorationAlbumColumns

    @Inject
    lateinit var globalTimer: GlobalTimer

    /**
     * Column counts per layout: phones get 1 card or 3 images per row, tablets get 3 cards or 8
     * images.
     */
    private val mobileSpanCountCard = 1
    private val tabletSpanCountCard = 3
    private val mobileSpanCountImage = 3
    private val tabletSpanCountImage = 8

    /**
     * These start with the phone values and are replaced in onViewCreated before the recycler gets
     * its layout manager.
     */
    private var spanCountCard = mobileSpanCountCard
    private var spanCountImage = mobileSpanCountImage

    override fun provideLayoutId(): Int {
        return R.layout.mobile_tv_list_fragment
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.TV_LIST
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewPainter = viewFabric.mobBaseViewPainter

        // The strategy and the boundary callbacks are set before initMainData, so the first load
        // already reports to this fragment.
        viewModel.setDefaultStrategy()
        viewModel.setBoundaryValues(onBoundaryLambda, onBoundaryZeroLambda)
        viewModel.initMainData()

        // The resource flag picks the column counts. For example, when it is false, cards use 3
        // columns and images use 8.
        if (view.context.resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
            spanCountCard = mobileSpanCountCard
            spanCountImage = mobileSpanCountImage
        } else {
            spanCountCard = tabletSpanCountCard
            spanCountImage = tabletSpanCountImage
        }

        initViews(view)
        setUpViews()
        // The title comes from the selected category, with captions passed in for the "all" and
        // "others" categories. With no selected category, the text is set to null.
        pageTitle?.text = viewModel.model.selectedCategory?.showedName(allCategoryName = view.context.getString(R.string.all_category_caption), otherCategoryName = view.context.getString(R.string.others_category_caption))

        setUpChannelsRecycle(viewPainter)
        // Reload when there is no paged list yet or the current one got detached
        val channelsPaging = viewModel.linkChannelItemsPagingList()
        // The progress bar shown here stays visible until one of the boundary callbacks hides it.
        if (channelsPaging == null || channelsPaging.value?.isDetached == true) {
            progressBar?.visibility = View.VISIBLE
            viewModel.invalidateDataSource()
        }

        // Both transitions reset isGoingAnotherFeature, so onStop does not switch to the stub
        // strategy when navigation stays inside the TV screens.
        viewModel.setGlobalViewStateListener(object : LivePresenterImpl.OnChangeGlobalTvScreen {
            override fun onChangeGlobalTvScreen(tvModel: TvModel) {
                if (tvModel.globalTvState is TvModel.GlobalTvModelState.PLAYER) {
                    isGoingAnotherFeature = false
                    router?.moveTo(NavigationItems.TV_PLAYER, true)
                }
                if (tvModel.globalTvState is TvModel.GlobalTvModelState.MAIN_SCREEN) {
                    isGoingAnotherFeature = false
                    router?.moveTo(NavigationItems.LIVE_MAIN_SCREEN, true)
                }
            }
        })
        // Observing starts last because the observers dereference channelsAdapter, which is only
        // created by setUpChannelsRecycle.
        startObserve()
    }

    private fun setUpChannelsRecycle(painter: ViewsFabric.BaseMobViewPainter) {
        // The adapter receives the screen width in pixels from the default display.
        val displayMetrics = DisplayMetrics()
        (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(displayMetrics)
        channelsAdapter = MobileTvListChannelAdapter(channelsItemClick, displayMetrics.widthPixels)
        channelsAdapter?.setPainter(painter)

        itemDecor = ItemDecorationAlbumColumns(0)

        channelsRecyclerView = view!!.findViewById(R.id.mobile_tv_channels_recycle)
        channelsRecyclerView.adapter = channelsAdapter
        channelsRecyclerView.setHasFixedSize(true)

        // The adapter's current uiType decides which layout is applied first.
        if (channelsAdapter!!.uiType == MobileTvListChannelAdapter.UI_TYPE.CARD) {
            itemDecor.setSpanCount(spanCountImage)
            setUpRecycleTypeCard()
        } else {
            itemDecor.setSpanCount(spanCountImage)
            setUpRecycleTypeImage()
        }
    }

    private val channelsItemClick: View.OnClickListener = View.OnClickListener {
        val holder = findHolderForChannelItem(it)
        // Clicks are ignored when the view has no holder or the holder has no adapter position.
        // Null entries in currentList are also skipped, so only a loaded channel opens the player.
        if (holder?.adapterPosition != RecyclerView.NO_POSITION && holder != null) {
            val channelItem = channelsAdapter!!.currentList!![holder.adapterPosition]
            channelItem?.let { item ->
                viewModel.moveOnTvPlayer(item)
            }
        }
    }

    private fun findHolderForChannelItem(view: View): RecyclerView.ViewHolder? {
        return channelsRecyclerView.findContainingViewHolder(view)
    }

    /**
     * Does nothing if cards are already shown. Otherwise it saves the first fully visible
     * position, detaches the adapter, swaps in a card layout manager, clears the recycled pool so
     * holders built for images are not reused, then reattaches the adapter and scrolls back. For
     * example, if item 12 was first in the image grid, the card list opens at item 12.
     */
    private val cardTypeClick: View.OnClickListener = View.OnClickListener {
        if (channelsAdapter!!.uiType != MobileTvListChannelAdapter.UI_TYPE.CARD) {
            val firstVisibleItemPosition = (channelsRecyclerView.layoutManager as GridLayoutManager).findFirstCompletelyVisibleItemPosition()
            channelsAdapter?.onDetachedFromRecyclerView(channelsRecyclerView)
            setUpRecycleTypeCard()
            channelsRecyclerView.recycledViewPool.clear()
            channelsAdapter?.onAttachedToRecyclerView(channelsRecyclerView)
            channelsRecyclerView.invalidate()
            channelsRecyclerView.scrollToPosition(firstVisibleItemPosition)
        }
    }

    /**
     * Mirrors cardTypeClick for the image layout, with the same detach, clear, reattach and scroll
     * sequence.
     */
    private val imageTypeClick: View.OnClickListener = View.OnClickListener {
        if (channelsAdapter!!.uiType != MobileTvListChannelAdapter.UI_TYPE.IMAGE) {
            val firstVisibleItemPosition = (channelsRecyclerView.layoutManager as GridLayoutManager).findFirstCompletelyVisibleItemPosition()
            channelsAdapter?.onDetachedFromRecyclerView(channelsRecyclerView)
            setUpRecycleTypeImage()
            channelsRecyclerView.recycledViewPool.clear()
            channelsAdapter?.onAttachedToRecyclerView(channelsRecyclerView)
            channelsRecyclerView.invalidate()
            channelsRecyclerView.scrollToPosition(firstVisibleItemPosition)
        }
    }

    private fun setUpRecycleTypeCard() {
        // The selected state of the two buttons always matches the active layout.
        imageTypeButton.isSelected = false
        cardTypeButton.isSelected = true

        channelsAdapter?.setUITypeCard()
        // A new GridLayoutManager is created on every switch, with the span count chosen in
        // onViewCreated.
        channelsRecyclerView.layoutManager = GridLayoutManager(activity?.baseContext, spanCountCard)
    }

    private fun setUpRecycleTypeImage() {
        cardTypeButton.isSelected = false
        imageTypeButton.isSelected = true

        channelsAdapter?.setUITypeImage()
        channelsRecyclerView.layoutManager = GridLayoutManager(activity?.baseContext, spanCountImage)
    }

    private val onBoundaryLambda: (item: ChannelItem) -> Unit = { itemAtFront -> onBoundaryCallBack(itemAtFront) }

    /**
     * Runs when the paged list has items. It hides the progress bar and the empty message, then
     * looks up the selected channel by id in the current paged list. If that channel is at index
     * 5, the list scrolls to 5. If it is not found, indexOfFirst gives -1, which equals
     * NO_POSITION, so the list does not scroll.
     */
    private fun onBoundaryCallBack(itemAtFront: ChannelItem) {
        progressBar?.visibility = View.GONE
        noItems.visibility = View.GONE

        val channelsPaging = viewModel.linkChannelItemsPagingList()
        val index = channelsPaging?.value?.indexOfFirst {
            viewModel.model.selectedChannelItem?.id == it?.id
        } ?: -1
        if (index != RecyclerView.NO_POSITION) {
            channelsRecyclerView.scrollToPosition(index)
        }

        channelsRecyclerView.visibility = View.VISIBLE
    }

    private val onBoundaryZeroLambda: () -> Unit = { onBoundaryCallbackZeroItems() }

    /**
     * Runs when the data source reports no items, and replaces the list with the empty-state
     * message.
     */
    private fun onBoundaryCallbackZeroItems() {
        progressBar?.visibility = View.GONE
        channelsRecyclerView.visibility = View.GONE

        val text: String
        // A null or empty search string means the category itself is empty, so the no-content icon
        // and text are shown. Otherwise the no-search-results pair is shown.
        if (viewModel.model.searchString.isNullOrEmpty()) {
            noItems.setCompoundDrawablesWithIntrinsicBounds(null, context!!.getDrawable(R.drawable.ic_icon_no_tv), null, null)
            text = getString(R.string.no_content)
        } else {
            noItems.setCompoundDrawablesWithIntrinsicBounds(null, context!!.getDrawable(R.drawable.no_search_result), null, null)
            text = getString(R.string.no_results)
        }

        noItems.text = text
        // The message is brought to the front and laid out again so it draws over the now hidden
        // list.
        noItems.bringToFront()
        noItems.requestLayout()
        noItems.visibility = View.VISIBLE
    }

    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }

            // The back press is always consumed (true) and redirected to the TV main screen.
            override fun onBackPressed(): Boolean {
                viewModel.moveOnTvMainScreen()
                return true
            }

            // Clears the view model's state and resets isGoingAnotherFeature, so the next onStop
            // keeps the default strategy.
            override fun onResetLastSelectionLogic() {
                viewModel.clearAll()
                isGoingAnotherFeature = false
            }

        }

        router?.setOutSideEventListener(outSideEventManager)
    }

    private fun initViews(view: View) {
        progressBar = view.findViewById(R.id.mobile_tv_progress_bar)
        noItems = view.findViewById(R.id.mobile_tv_no_items)
        pageTitle = view.findViewById(R.id.mobile_tv_list_fragment_page_title)
        backButton = view.findViewById(R.id.mobile_tv_list_fragment_back_button)
        topMenuContainer = view.findViewById(R.id.mobile_tv_top_menu_container_main)
        cardTypeButton = view.findViewById(R.id.mobile_tv_grid_type_cards)
        imageTypeButton = view.findViewById(R.id.mobile_tv_grid_type_image)
    }

    private fun setUpViews() {
        val arrowIcon = context!!.getDrawable(R.drawable.ic_chevron_left_white_24dp)
        // The left arrow is applied only when the drawable resolves.
        if (arrowIcon != null) {
            backButton?.setCompoundDrawablesWithIntrinsicBounds(arrowIcon, null, null, null)
        }
        backButton?.setOnClickListener(onBackClickListener)

        cardTypeButton.setOnClickListener(cardTypeClick)
        imageTypeButton.setOnClickListener(imageTypeClick)
    }

    /**
     * The on-screen back button behaves like the system back press.
     */
    private var onBackClickListener: View.OnClickListener = View.OnClickListener {
        viewModel.moveOnTvMainScreen()
    }

    override fun provideViewModel(): MobileTvViewModel {
        // Scoped to the fragment, so the same view model instance is returned on later calls for
        // this fragment.
        return ViewModelProvider(this, viewModelFactory)[MobileTvViewModel::class.java]
    }

    private fun startObserve() {
        viewModel.linkTvChannelsLiveData().observe(viewLifecycleOwner, stubChannelsObserver)
        viewModel.linkChannelItemsPagingList()?.observe(viewLifecycleOwner, pagingObserver)
        globalTimer.provideTimerObserver().observe(viewLifecycleOwner, timeObserver)
    }

    /**
     * Each timer tick rebinds every item so the programme times shown stay current. With no
     * adapter, count is 0 and nothing is notified.
     */
    private var timeObserver: Observer<GlobalTimer.TimeEvent> = Observer { timeEvent ->
        SPlog.d("NOTIFY", " epg time refresh ")
        val count = channelsAdapter?.itemCount ?: 0
        channelsAdapter?.notifyItemRangeChanged(0, count)
    }

    /**
     * Stub channels go straight into the adapter, and a null list is ignored.
     */
    private var stubChannelsObserver: Observer<List<ChannelItem>?> = Observer { channels ->
        channels?.let {
            channelsAdapter!!.setStubItems(it)
        }
    }

    /**
     * Each new PagedList replaces the previous one in the adapter.
     */
    private var pagingObserver: Observer<PagedList<ChannelItem>?> = Observer { list ->
        channelsAdapter?.submitList(list)
    }


    /**
     * Observers were registered against viewLifecycleOwner, so they are removed before the view is
     * destroyed.
     */
    private fun removeObservers() {
        viewModel.linkTvChannelsLiveData().removeObservers(viewLifecycleOwner)
        viewModel.linkChannelItemsPagingList()?.removeObservers(viewLifecycleOwner)
        globalTimer.timerLiveData.removeObservers(viewLifecycleOwner)
    }

    override fun onStart() {
        // The default strategy is restored every time the fragment starts, before the base class
        // runs its own onStart.
        viewModel.setDefaultStrategy()
        super.onStart()
    }

    override fun onStop() {
        // The stub strategy is set only when the user is leaving for another feature.
        if (isGoingAnotherFeature) {
            viewModel.setStubStrategy()
        }
        super.onStop()
    }

    override fun onDestroyView() {
        // The boundary callbacks are cleared so the view model stops calling into views that are
        // being destroyed.
        viewModel.setBoundaryValues(null, null)
        removeObservers()
        super.onDestroyView()
    }
}
