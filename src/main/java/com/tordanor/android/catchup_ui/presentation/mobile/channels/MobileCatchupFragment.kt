/*
 * Shows a grid of channels that offer catch-up and opens the catch-up content screen for the one
 * the user taps. onViewCreated binds the views, builds the list with its adapter and click
 * listener, and primes the view model. Unless maintenance is running, it then reloads the list and
 * starts observing the view model's catch-up list; once maintenance ends, the outside event
 * manager runs the same steps. The observer switches between the progress bar, the empty label and
 * the list, and scrolls back to the channel that was selected before.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.channels

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.catchup_ui.R
import com.tordanor.android.catchup_ui.presentation.mobile.MobileCatchupViewModel
import com.tordanor.android.catchup_ui.presentation.mobile.di.MobileCatchupFragmentSubComponent
import com.tordanor.android.catchup_ui.presenter.di.CatchupSubComponent

class MobileCatchupFragment : MobileBaseMvvmFragment<MobileCatchupViewModel>() {

    override fun provideViewModel(): MobileCatchupViewModel = ViewModelProvider(this, viewModelFactory).get(MobileCatchupViewModel::class.java)

    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return fragmentNavigationItemIdentification
            }

            override fun onMaintenanceFinished() {
                // Reload only when the previous screen is known and is not the content screen. On
                // the way back from content the old data is kept and only the observer is attached
                // again.
                if (router!!.getPreviousNavItem() != null && NavigationItems.CATCH_UP_CONTENT != router!!.getPreviousNavItem()) {
                    catchupChannelsRecycle?.visibility = View.GONE
                    noItems.visibility = View.GONE
                    progressBar.visibility = View.VISIBLE
                    viewModel.getAvailableCatchups()
                }
                startObserve()
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.CATCH_UP
    }

    override fun provideLayoutId(): Int = R.layout.mobile_catchup_fragment

    /**
     * Phones use one column and tablets two. spanCount must be set in onViewCreated before
     * initCatchupChannelsRecycle, because the grid layout manager reads it at creation.
     */
    private val mobileSpanCount = 1
    private val tabletSpanCount = 2
    private var spanCount = mobileSpanCount
    private val catchupClickListener: View.OnClickListener = View.OnClickListener {

        // Maps the tapped item view back to its Catchup through the adapter position of the view
        // holder that contains it.
        val catchup: Catchup? = catchupChannelsRecycle!!.findContainingViewHolder(it)?.let { viewHolder ->
            val position: Int = viewHolder.adapterPosition
            if (position == RecyclerView.NO_POSITION) null else mobileCatchupChannelsAdapter?.getItemByAdapterPosition(position)
        } ?: return@OnClickListener
        // Storing the selection in the view model before navigating lets the content screen read
        // it. The scroll restore in startObserve also reads it later.
        viewModel.setSelectedCatchup(catchup!!)
        isGoingAnotherFeature = false
        router?.moveTo(NavigationItems.CATCH_UP_CONTENT, true)
    }

    private var mobileCatchupChannelsAdapter: MobileCatchupChannelsAdapter? = null

    override fun injectComponents() {
        ((activity?.application as AppTordanor)
            .getSubComponents()
            .getCatchupComponent() as CatchupSubComponent)
            .provideMobileComponent()
            .let { it as MobileCatchupFragmentSubComponent }
            .inject(this)
    }

    private lateinit var progressBar: ProgressBar
    private lateinit var noItems: AppCompatTextView
    private var catchupChannelsRecycle: RecyclerView? = null
    private lateinit var mobileCatchupPainter: ViewsFabric.BaseMobViewPainter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.setGlobalState(CatchupModel.GlobalCatchupModelState.LIST)
        progressBar = view.findViewById(R.id.mobile_catchup_channels_progress_bar)
        noItems = view.findViewById(R.id.mobile_catchup_channels_no_items)
        catchupChannelsRecycle = view.findViewById(R.id.mobile_catchup_channel_recycle)
        mobileCatchupPainter = viewFabric.getMobBaseViewPainter()
        // The resource boolean picks the column count, for example true on a narrow phone gives 1
        // column.
        spanCount = if (view.context.resources.getBoolean(R.bool.is_phone_less_then_600dp)) mobileSpanCount else tabletSpanCount
        initCatchupChannelsRecycle()
        viewModel.setDefaultStrategy()
        // Passes to the view model whether the library feature is enabled.
        viewModel.initData(featureChecker!!.isLibraryEnable())

        // While maintenance is in progress, loading and observing wait for onMaintenanceFinished,
        // so they run only once.
        if (router != null && !router!!.isMaintenanceInProgress()) {
            if (router!!.getPreviousNavItem() != null && NavigationItems.CATCH_UP_CONTENT != router!!.getPreviousNavItem()) {
                catchupChannelsRecycle?.visibility = View.GONE
                noItems.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
                viewModel.getAvailableCatchups()
            }
            startObserve()
        }
    }

    private fun startObserve() {
        // The subscription is tied to the view lifecycle and ends when the view is destroyed. A
        // null list is ignored and leaves the progress bar as it was.
        viewModel.linkCathupsLivedata().observe(viewLifecycleOwner, Observer { list: List<Catchup>? ->
            if (list != null) {
                progressBar.visibility = View.GONE
                // The adapter gets every non-null list, even an empty one, so stale rows are
                // cleared.
                mobileCatchupChannelsAdapter?.setItems(list)
                if (list.isEmpty()) {
                    catchupChannelsRecycle?.visibility = View.GONE
                    noItems.visibility = View.VISIBLE
                } else {
                    noItems.visibility = View.GONE
                    catchupChannelsRecycle?.visibility = View.VISIBLE
                    if (viewModel.model.selectedCatchup != null) {
                        catchupChannelsRecycle?.let {
                            // The adapter works out the selected channel's position in the new
                            // list, so the user returns to the row they opened.
                            it.scrollToPosition(mobileCatchupChannelsAdapter!!.getItemPosition(viewModel.model.selectedCatchup!!))
                        }
                    }
                }
            }
        })
    }

    private fun initCatchupChannelsRecycle() {
        mobileCatchupChannelsAdapter = MobileCatchupChannelsAdapter(catchupClickListener)
        mobileCatchupChannelsAdapter?.setPainter(mobileCatchupPainter)

        // Tells RecyclerView that adapter content changes do not resize the list itself, which
        // saves layout passes.
        catchupChannelsRecycle?.setHasFixedSize(true)
        catchupChannelsRecycle?.layoutManager = GridLayoutManager(activity?.baseContext, spanCount)
        catchupChannelsRecycle?.addItemDecoration(MobileCatchupChannelItemDecoration(5, context!!))
        // The adapter is attached last, after the layout manager and decoration are in place.
        catchupChannelsRecycle?.adapter = mobileCatchupChannelsAdapter
    }
}
