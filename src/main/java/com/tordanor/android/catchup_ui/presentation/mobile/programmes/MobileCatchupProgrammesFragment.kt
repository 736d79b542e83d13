/*
 * Shows one catch-up channel's available dates as a horizontal strip and that date's programmes in
 * a grid, both fed by LiveData from the shared MobileCatchupViewModel. onViewCreated binds the
 * views, builds both adapters with their observers, and then does one of two things: it renders
 * the dates and programmes the view model already holds, or it clears the lists, shows the
 * progress bar and asks the view model to load the selected channel. Date taps go to
 * switchSelectedDate, and programme taps go to switchSelectedProgramme before navigating to the
 * player. Record taps mark the item pending and send an add command, while the back key and back
 * button both return to the catch-up list.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.programmes

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpScheduleType
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.catchup_ui.R
import com.tordanor.android.catchup_ui.presentation.mobile.MobileCatchupViewModel
import com.tordanor.android.catchup_ui.presentation.mobile.di.MobileCatchupFragmentSubComponent
import com.tordanor.android.catchup_ui.presentation.stb.LibraryUiUtilsForCatchup
import com.tordanor.android.catchup_ui.presenter.di.CatchupSubComponent

/**
 * viewModel, viewModelFactory, featureChecker, router, viewFabric and isGoingAnotherFeature come
 * from the base class; several are dereferenced with !! in onViewCreated, so they must be set
 * before it runs.
 */
class MobileCatchupProgrammesFragment : MobileBaseMvvmFragment<MobileCatchupViewModel>() {

    private lateinit var progressBar: ProgressBar
    private lateinit var noItems: AppCompatTextView

    private lateinit var libraryUiUtilsForCatchup: LibraryUiUtilsForCatchup
    /**
     * Built at the start of onViewCreated; reading it earlier throws
     * UninitializedPropertyAccessException because it is lateinit.
     */
    lateinit var requestOptions: RequestOptions

    private lateinit var backButton: TextView
    private lateinit var channelInfoContainer: View

    private lateinit var dateRecycle: RecyclerView
    private lateinit var daysForCatchup: AppCompatTextView
    private lateinit var dateAdapter: MobileCatchupDateAdapter

    private lateinit var channelLogo: AppCompatImageView
    private lateinit var channelName: TextView

    private lateinit var programmeRecycle: RecyclerView
    private lateinit var programmeAdapter: MobileCatchupProgrammAdapter

    private lateinit var painter: ViewsFabric.BaseMobViewPainter

    private val mobileSpanCount = 1
    private val tabletSpanCount = 2
    /**
     * Starts at the phone value and is overwritten in onViewCreated before the programme grid's
     * layout manager reads it.
     */
    private var spanCount = mobileSpanCount

    /**
     * Passing this fragment as owner ties the view model to the fragment rather than its view, so
     * LiveData values outlive a view recreation and can be reused by the early-return branch in
     * onViewCreated.
     */
    override fun provideViewModel(): MobileCatchupViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileCatchupViewModel::class.java)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.CATCH_UP_CONTENT
    }

    override fun provideLayoutId(): Int {
        return R.layout.mobile_catchup_programmes_fragment
    }

    /**
     * Each step is a hard cast, so an application that is not AppTordanor, or a component of
     * another type, throws ClassCastException here.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents.catchupComponent as CatchupSubComponent).provideMobileComponent() as MobileCatchupFragmentSubComponent).inject(this)
    }

    override fun provideOutSideEventManager() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The corner radius is read through a non-null assertion, so the fragment must be attached
        // to a context at this point.
        requestOptions = RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterInsideTransforamtion(context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!))

        // The view model is initialised with the library flag and put into the LIST state before
        // any observer below is attached.
        viewModel.initData(featureChecker!!.isLibraryEnable())
        viewModel.setGlobalState(CatchupModel.GlobalCatchupModelState.LIST)
        progressBar = view.findViewById(R.id.mobile_catchup_programms_progress_bar)
        noItems = view.findViewById(R.id.mobile_catchup_programms_no_items)

        viewModel.setDefaultStrategy()
        painter = viewFabric.getMobBaseViewPainter()
        libraryUiUtilsForCatchup = LibraryUiUtilsForCatchup(context!!)

        channelInfoContainer = view.findViewById(R.id.mobile_catchup_programmes_fragment_channel_info)
        backButton = view.findViewById(R.id.mobile_catchup_programmes_fragment_back_button)
        // If the drawable lookup returns null, the let block is skipped and the button keeps
        // whatever drawables the layout gave it.
        context!!.getDrawable(R.drawable.ic_chevron_left_white_24dp)?.let { it ->
            backButton.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
        }
        // Does the same as onBackPress: clears isGoingAnotherFeature, then moves to CATCH_UP with
        // true.
        backButton.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        isGoingAnotherFeature = false
                        router?.moveTo(NavigationItems.CATCH_UP, true)
                    }
                }
        )

        dateRecycle = view.findViewById(R.id.mobile_catchup_programmes_fragment_date_recycle)
        daysForCatchup = view.findViewById(R.id.mobile_catchup_programmes_fragment_date_duration)
        programmeRecycle = view.findViewById(R.id.mobile_catchup_programmes_fragment_programme_recycle)

        channelLogo = view.findViewById(R.id.mobile_catchup_programmes_fragment_channel_logo)
        channelName = view.findViewById(R.id.mobile_catchup_programmes_fragment_channel_name)
        // A null logo URL is still passed on; the drawable resolved from the theme's
        // custom_theme_no_tv_logo attribute goes in as a separate argument.
        GlideHelper.loadImage(
                DrawableImageViewTarget(channelLogo),
                viewModel.model.selectedCatchup?.catchupChannel?.logoUrl,
                false,
                requestOptions,
                getResIdFromAttribute(channelLogo.context, R.attr.custom_theme_no_tv_logo),
                null,
                "170x100",
                "53x31",
                null
        )
        channelName.text = viewModel.model.selectedCatchup?.catchupChannel?.name

        // Example: where is_phone_less_then_600dp is false, spanCount becomes tabletSpanCount, so
        // the programme grid shows 2 columns instead of 1.
        spanCount = if (view.context.resources.getBoolean(R.bool.is_phone_less_then_600dp)) mobileSpanCount else tabletSpanCount

        // Must follow the painter and libraryUiUtilsForCatchup assignments, which the adapters
        // receive, and precede the reuse branch, which writes into the adapters.
        setUpDateRecycle()
        setUpProgrammeRecycle()

        (view as? HandlerKeyByConstraintLayout)?.setGlobalDispatchKeyListener(object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
            // Every BACK event, down and up, is consumed. onBackPress runs only on ACTION_UP, so
            // one press navigates once. Other keys return false and pass on.
            override fun onDispatchKey(event: KeyEvent): Boolean {
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        onBackPress()
                    }
                    return true
                }
                return false
            }
        })
        (view as? HandlerKeyByConstraintLayout)?.requestFocus()

        // This path applies when there is no previous screen or the previous one is
        // CATCH_UP_PLAYER, and the view model already holds non-empty dates and programmes. It
        // renders them directly and returns, so the earlier date and programme selection is kept.
        // If either list is null or empty, execution falls through to a reload.
        if (router!!.getPreviousNavItem() == null ||
                router!!.getPreviousNavItem() == NavigationItems.CATCH_UP_PLAYER) {

            val dates = viewModel.linkCatchupDateLiveData().value
            if (dates?.isNotEmpty() == true) {
                val catchups = viewModel.linkCatchupProgrammesLiveData().value
                if (catchups?.isNotEmpty() == true) {
                    setUpDatesData(dates)
                    setUpProgrammData(catchups)
                    return
                }
            }
        }

        // Reload: both adapters are emptied and the grid is set INVISIBLE, which keeps its layout
        // space, while progress shows. Results come back through the observers registered in the
        // setUp methods. With no selected catchup, nothing is requested.
        viewModel.model.selectedCatchup?.let { switchingCatchup ->
            programmeAdapter.clearData()
            dateAdapter.clearData()
            programmeRecycle.visibility = View.INVISIBLE
            noItems.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            viewModel.switchSelectedCatchup(switchingCatchup)
        }
    }

    /**
     * Target of the hardware BACK key; it mirrors the back button's handler.
     */
    fun onBackPress() {
        isGoingAnotherFeature = false
        router?.moveTo(NavigationItems.CATCH_UP, true)
    }

    /**
     * Both bind callbacks compare the row's date with selectedDateForCurrentCatchup, so recycled
     * holders show the right state. NO_POSITION skips holders that are being removed.
     */
    private fun setUpDateRecycle() {
        dateAdapter = MobileCatchupDateAdapter(painter)
        dateAdapter.setListener(object : MobileCatchupDateAdapter.CatchupDateEventListener {
            override fun setUpSelectedHolder(holder: MobileCatchupDateViewHolder) {
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    setUpSelectedUnselectedHolder(holder, dateAdapter.getItemByPosition(holder.adapterPosition), viewModel.model.selectedDateForCurrentCatchup)
                }
            }

            override fun setUpUnSelectedHolder(holder: MobileCatchupDateViewHolder) {
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    setUpSelectedUnselectedHolder(holder, dateAdapter.getItemByPosition(holder.adapterPosition), viewModel.model.selectedDateForCurrentCatchup)
                }
            }

            // Example: with the selected date at position 2 and a tap on position 5, the holder at
            // 2 is unselected if it is still laid out, and the holder at 5 is marked selected
            // before the view model switches. A tap on the already selected date does nothing. An
            // off-screen old holder gets its state from setUpUnSelectedHolder when it is rebound.
            override fun switchDate(v: View) {
                val selected = viewModel.model.selectedDateForCurrentCatchup
                val positionForHolder = dateRecycle.getChildAdapterPosition(v)
                val newSelected = dateAdapter.getItemByPosition(positionForHolder)
                if (selected == null || newSelected != selected) {
                    if (selected != null) {
                        val position = dateAdapter.getItemPosition(selected)
                        val holder = getViewHolderForDate(dateRecycle, position)
                        if (holder != null) {
                            setUpDateUnSelected(holder)
                        }
                    }
                    getViewHolderForDate(dateRecycle, positionForHolder)?.dateNumberView?.isSelected = true
                    viewModel.switchSelectedDate(newSelected)
                }
            }
        })
        dateRecycle.setHasFixedSize(true)
        dateRecycle.adapter = dateAdapter
        dateRecycle.layoutManager = LinearLayoutManager(activity?.baseContext, LinearLayoutManager.HORIZONTAL, false)

        // Null emissions are ignored, so the strip keeps its previous items.
        viewModel.linkCatchupDateLiveData().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                setUpDatesData(it)
            }
        })
    }

    /**
     * The count goes into the text before sorting. The list is sorted ascending, so with no
     * selected date the strip scrolls to the last, largest value. Example: [300, 100, 200] gives a
     * count of 3, items [100, 200, 300], and a scroll to index 2. An empty list ends loading here
     * and shows the no-items text.
     */
    private fun setUpDatesData(data: List<Long>) {
        daysForCatchup.text = context?.getString(R.string.mob_catchup_programmes, data.size)
        dateAdapter.setItems(data.sorted())
        if (dateAdapter.itemCount > 0) {
            daysForCatchup.visibility = View.VISIBLE
            val selectedDate = viewModel.model.selectedDateForCurrentCatchup
            if (selectedDate == null) {
                dateRecycle.scrollToPosition(dateAdapter.itemCount - 1)
            } else {
                dateRecycle.scrollToPosition(dateAdapter.getItemPosition(selectedDate))
            }
        } else {
            progressBar.visibility = View.GONE
            daysForCatchup.visibility = View.GONE
            programmeRecycle.visibility = View.INVISIBLE
            noItems.visibility = View.VISIBLE
        }
    }

    /**
     * Finds the row holding the clicked view, selects that programme in the view model, then moves
     * to CATCH_UP_PLAYER; a null item leaves everything unchanged.
     */
    private val programmePlayListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val holder = programmeRecycle.findContainingViewHolder(v)
            val programme = programmeAdapter.getItemByPosition(holder!!.adapterPosition)
            if (programme != null) {
                isGoingAnotherFeature = false
                viewModel.switchSelectedProgramme(programme)
                router?.moveTo(NavigationItems.CATCH_UP_PLAYER, true)
            }
        }
    }

    /**
     * Ignored once the status is READY. Otherwise the item is set to PENDING(null) and its button
     * is redrawn before the command is sent, so the row changes at once; later changes arrive
     * through the record-state refresh observer.
     */
    private val programmeNpvrClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val holder = programmeRecycle.findContainingViewHolder(v) as MobileCatchupProgrammeViewHolder
            val item = programmeAdapter.getItemByPosition(holder.adapterPosition)
            if (item != null) {
                if (item.internalRecordStatus !is InternalRecordStatus.READY) {
                    item.internalRecordStatus = InternalRecordStatus.PENDING(null)
                    libraryUiUtilsForCatchup.configureMobileDvrButtonForRecordedState(holder.programmeNpvr)
                    viewModel.sendCommandToAddNpvrItem(item)
                }
            }
        }
    }

    /**
     * Item clicks get a no-op listener; only the play and Npvr listeners act. The EPG and library
     * flags are set before any items arrive, so every row binds with them.
     */
    private fun setUpProgrammeRecycle() {
        programmeAdapter = MobileCatchupProgrammAdapter(painter,
                // no-op item click listener
                View.OnClickListener { },
                libraryUiUtilsForCatchup,
                programmePlayListener,
                programmeNpvrClickListener)
        programmeAdapter.setIsEpgScheduleType(viewModel.model.selectedCatchup?.scheduleType == CatchUpScheduleType.EPG)
        programmeAdapter.setIsLibraryEnable(featureChecker!!.isLibraryEnable())
        programmeRecycle.setHasFixedSize(true)
        programmeRecycle.adapter = programmeAdapter
        programmeRecycle.layoutManager = GridLayoutManager(activity?.baseContext, spanCount)

        viewModel.linkCatchupProgrammesLiveData().observe(viewLifecycleOwner,
                Observer {
                    if (it != null) {
                        setUpProgrammData(it)
                    }
                })

        // The emitted programme is located by the adapter's getItemPosition, and only that row is
        // rebound.
        viewModel.linkCatchupProgrammeRecordStateRefreshingLiveData().observe(viewLifecycleOwner, Observer {
            programmeAdapter.notifyItemChanged(programmeAdapter.getItemPosition(it))
        })
    }

    /**
     * Progress is hidden for any result. An empty list shows the no-items text. Otherwise the grid
     * scrolls to the view model's selected programme, or to the top when there is none.
     */
    private fun setUpProgrammData(data: List<CatchupProgramme>) {
        progressBar.visibility = View.GONE
        programmeAdapter.setItems(data)
        if (data.isEmpty()) {
            programmeRecycle.visibility = View.INVISIBLE
            noItems.visibility = View.VISIBLE
        } else {
            noItems.visibility = View.GONE
            programmeRecycle.visibility = View.VISIBLE
            if (viewModel.model.selectedProgramme != null) {
                viewModel.model.selectedProgramme?.let {
                    programmeRecycle.scrollToPosition(programmeAdapter.getItemPosition(it))
                }
            } else {
                programmeRecycle.scrollToPosition(0)
            }
        }
    }

    /**
     * Returns null when the position is not currently laid out, for example when it is scrolled
     * off screen.
     */
    private fun getViewHolderForDate(dateRecycle: RecyclerView, position: Int): MobileCatchupDateViewHolder? {
        return dateRecycle.findViewHolderForAdapterPosition(position) as MobileCatchupDateViewHolder?
    }

    /**
     * Uses Kotlin equality on nullable Longs, so a null date with a null selection counts as
     * selected.
     */
    fun setUpSelectedUnselectedHolder(holder: MobileCatchupDateViewHolder, date: Long?, selectedDate: Long?) {
        if (selectedDate != date) {
            setUpDateUnSelected(holder)
        } else {
            setUpDateSelected(holder)
        }
    }

    /**
     * Both helpers change only dateNumberView's selected flag and do nothing when that view is
     * null.
     */
    private fun setUpDateSelected(holder: MobileCatchupDateViewHolder) {
        holder.dateNumberView?.isSelected = true
    }

    private fun setUpDateUnSelected(holder: MobileCatchupDateViewHolder) {
        holder.dateNumberView?.isSelected = false
    }
}
