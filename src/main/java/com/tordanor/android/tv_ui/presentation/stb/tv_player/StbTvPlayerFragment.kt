/*
 * Keeps the state of a set-top-box TV player screen that extends StbBaseMvvmFragment with
 * TvLiveViewModel as its view model. It holds the player holder and its control views, labels for
 * the current channel and programme, a single-row catch-up programme list with its adapter, back
 * and feature buttons, quick channel number entry, a paged channel list with its observer, and the
 * callbacks for a PIN code dialog. Most members are lateinit, so each must be assigned before it
 * is first read, or Kotlin throws UninitializedPropertyAccessException.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_player

import android.graphics.Bitmap
import android.os.CountDownTimer
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.lifecycle.Observer
import androidx.paging.PagedList
import com.bumptech.glide.load.MultiTransformation
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.media.MediaControlDrawer
import com.tordanor.android.base_ui.media.TVMediaServant
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.tv_ui.presentation.stb.TvLiveViewModel
import com.tordanor.android.tv_ui.presentation.stb.tv_list.PinCodeDialog
import com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean.StbCatchupPlayerSingleRowLayout
import com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean.StbSmartCatchUpProgrammsAdapter
import com.tordanor.media_ui.presentation.stb.StbMediaFragment
import javax.inject.Inject

class StbTvPlayerFragment : StbBaseMvvmFragment<TvLiveViewModel>() {

    private lateinit var mediaTvHolder: TVMediaServant
    private lateinit var controlContainer: ViewGroup
    private lateinit var shutter: AppCompatTextView
    private lateinit var infoCurrentProgrammeTv: TextView
    private lateinit var infoChannelNameTv: TextView
    private lateinit var infoCurrentProgrammeDescTv: TextView
    private lateinit var infoChannelLogo: ImageView
    private lateinit var handlerKeyLayout: HandlerKeyFrameLayout
    private lateinit var catchupProgrammeGrid: StbCatchupPlayerSingleRowLayout
    private lateinit var catchupProgrammeAdapter: StbSmartCatchUpProgrammsAdapter

    private lateinit var bckBtn: TextView
    private lateinit var rewindBtn: TextView
    private lateinit var nPvrBtn: TextView
    private lateinit var smartCatchUpBtn: TextView

    private lateinit var notificationView: ViewGroup

    private var noProgrammeDataText = ""
    private var noProgrammeDescriptionText = ""

    /**
     * Stays null until a programme is stored here, so every read must handle null.
     */
    private var currentPaintedProgramm: BaseEpgProgramme? = null

    /**
     * The observer and the paged list it serves are both nullable and start as null.
     */
    private var mainChannelsPagingObserver: Observer<PagedList<ChannelItem>>? = null
    private var pagingList: PagedList<ChannelItem>? = null

    /*-------------------------------------------------------------------------------*/
    // timers
    private val delayForInputNum = 0L
    /**
     * All three timing values are vals fixed at zero, so they cannot change at runtime.
     */
    private val delayForNotification = 0L
    private val tickStepForChannelInput = 0L
    /**
     * Takes no arguments and returns Unit, and it must be assigned before it is invoked.
     */
    private lateinit var notificationRunnable: () -> Unit

    private var quickChannelNumber = ""

    /**
     * Null means that no countdown has been created yet.
     */
    private var timer: CountDownTimer? = null

    /**
     * Nullable Int, so an unset value stays apart from every real resource id.
     */
    private var imageNoLogoRedId: Int? = null

    private var multipleTransformation: MultiTransformation<Bitmap>? = null
    private lateinit var pagingListCallback: PagedList.Callback
    /**
     * Takes a leanback Presenter.ViewHolder and returns a Boolean.
     */
    private lateinit var checkIsProgrammSelected: (selectedItem: Presenter.ViewHolder) -> Boolean

    private var painter: ViewsFabric.BaseStbViewPainter? = null

    /**
     * Each of the four digit views is nullable and may be null separately from the others.
     */
    private var quickChannelSelectionNum1: TextView? = null
    private var quickChannelSelectionNum2: TextView? = null
    private var quickChannelSelectionNum3: TextView? = null
    private var quickChannelSelectionNum4: TextView? = null


    private var onStopped: Boolean = false

    /**
     * One boundary callback receives a ChannelItem, and the other takes no arguments.
     */
    private lateinit var onBoundaryLambda: (item: ChannelItem) -> Unit
    private lateinit var onBoundaryZeroLambda: () -> Unit
    private lateinit var refreshControlsVisibility: Runnable

    private lateinit var catchUpItemViewClickedListener: BaseOnItemViewClickedListener<Any>

    private var mediaControlDrawer: MediaControlDrawer? = null
    private var mediaFragment: StbMediaFragment? = null

    /**
     * These three are typed as Any, so they must be cast before any member is called, and only
     * tvKeyListener may be null.
     */
    private var tvKeyListener: Any? = null
    private lateinit var controlEventListener: Any
    private lateinit var mediaPlayerStateListener: Any

    private var pinCodeDialog: PinCodeDialog? = null

    /**
     * All three start null, so they are called with safe calls; checkPinCodeAction takes the
     * entered PIN string and returns a Boolean.
     */
    private var successPinCodeAction: (() -> Unit)? = null
    private var checkPinCodeAction: ((pinCode: String) -> Boolean)? = null
    private var cancelPinCodeAction: (() -> Unit)? = null

    private var upKeyAction: (() -> Unit)? = null
    private var downKeyAction: (() -> Unit)? = null
    /**
     * Receives an Int key code.
     */
    private var navigationEvent: ((keyCode: Int) -> Unit)? = null

    /**
     * javax.inject field injection needs a non-private lateinit var, and reading the field before
     * injection throws.
     */
    @Inject
    lateinit var globalTimer: GlobalTimer

}
