/*
 * Runs the set-top-box live TV player screen, obtaining a TvLiveViewModel and wiring it to the
 * router's navigation callbacks. onCreate injects dependencies through the application's live
 * subcomponent before the base fragment starts, so the view model factory and timer exist when it
 * needs them. provideOutSideEventManager registers a listener with the router that stops player
 * work when leaving, restores media controls after the menu hides, and works out where back
 * navigation goes from the view model's stored live state stack.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_player

import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.media.MediaControlDrawer
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.tv_ui.R
import com.tordanor.android.tv_ui.presentation.stb.TvLiveViewModel
import com.tordanor.android.tv_ui.presentation.stb.di.StbLiveFragmentSubComponent
import com.tordanor.android.tv_ui.presentation.stb.tv_list.PinCodeDialog
import com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean.StbSmartCatchUpProgrammsAdapter
import com.tordanor.android.tv_ui.presenter.di.LIveSubComponent
import com.tordanor.media_ui.presentation.stb.StbMediaFragment
import javax.inject.Inject
import kotlinx.coroutines.cancelChildren

class StbTvPlayerFragment : StbBaseMvvmFragment<TvLiveViewModel>() {

    private lateinit var mediaFragment: StbMediaFragment
    /**
     * Used from router callbacks; as a lateinit, touching it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mediaControlDrawer: MediaControlDrawer

    private lateinit var shutter: AppCompatTextView
    private lateinit var notificationView: ViewGroup
    private lateinit var pinCodeDialog: PinCodeDialog

    private lateinit var controlContainer: ViewGroup

    private var currentPaintedProgramm: BaseEpgProgramme? = null

    private var catchupProgrammeAdapter: StbSmartCatchUpProgrammsAdapter? = null

    private var rewindBtn: TextView? = null

    private var mainChannelsPagingObserver: Observer<PagedList<ChannelItem>>? = null

    @Inject
    lateinit var globalTimer: GlobalTimer

    var noProgrammeDataText: String? = null
    var noProgrammeDescriptionText: String? = null


    override fun provideViewModel(): TvLiveViewModel {
        // Scoped to this fragment, so the same TvLiveViewModel instance is returned for as long as
        // the fragment's view model store lives.
        return ViewModelProvider(this, viewModelFactory).get(TvLiveViewModel::class.java)
    }

    override fun provideLayoutId() = R.layout.stb_tv_player_fragment

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.TV_PLAYER

    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun onStopLogicForExternalMoving() {
                super.onStopLogicForExternalMoving()
                viewModel.setStubStrategy()
                // Cancels every coroutine launched in the view model scope while leaving the scope
                // itself active, so the view model can launch new work later.
                viewModel.viewModelScope.coroutineContext.cancelChildren()
            }

            override fun onNavigationMenuIsHided() {
                super.onNavigationMenuIsHided()
                mediaControlDrawer.showMediaControl()
                // Controls are shown first so focus is requested on a visible control.
                mediaControlDrawer.requestFocusAfterMenu()
            }

            override fun onInFeatureStopLogic() {
                super.onInFeatureStopLogic()
                // Detaches the control listener so control events after the stop are no longer
                // delivered to this screen.
                mediaControlDrawer.setControlEventListener(null)
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return this@StbTvPlayerFragment.getFragmentNavigationItemIdentification()
            }

            override fun getPreviousNavItemFromFeatureStack(): NavigationItems {
                var previousItem = viewModel.model.previousGlobalLiveState

                // List and empty search states are resolved against the current category size
                when (previousItem) {
                    NavigationItems.TV_LIST -> {
                        previousItem = getPreviousItemForCatWithSizeLessAcceptableForGrid()
                    }
                    // A non-empty search string keeps TV_SEARCH as the result; only a null or
                    // empty one is re-resolved.
                    NavigationItems.TV_SEARCH -> {
                        val searchStr = viewModel.model.searchString
                        if (searchStr == null || searchStr.isEmpty()) {
                            previousItem = getPreviousItemForCatWithSizeLessAcceptableForGrid()
                        }
                    }
                }

                // The stack entry is removed only after previousGlobalLiveState has been read, and
                // each call removes one entry, so calling this twice goes back two states.
                viewModel.removeLastStateItemFromStack()

                return previousItem
            }

            override fun onResetLastSelectionLogic() {
                // Category, selected channel and saved channel id are all reset together, so a
                // later return starts without the last selection.
                viewModel.resetCategoryToDefault()
                viewModel.clearSelectedChannel()
                viewModel.saveLatestChannelId(-1)
            }

            // Key events are deliberately ignored on this screen.
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }

        }
        // With no router, nothing is registered and none of these callbacks run.
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).subComponents.tvComponent as LIveSubComponent).provideStbComponent() as StbLiveFragmentSubComponent).inject(this)
        // Injection has to come before super.onCreate so injected fields are set before the base
        // class uses them.
        super.onCreate(savedInstanceState)
    }

}
