/*
 * Binds one row of a set-top-box EPG grid. Each row has a channel header (number, name and logo),
 * a programme strip and, when expanded, extra panels with programme details and an nDVR button.
 * Rows are built through create and filled by bind with either a full EpgItem or a bare channel
 * stub. Remote-control keys go through onCaptureKeyPress, which tracks whether the row or its nDVR
 * button is selected. It reports focus moves, collapsing, playback and recording to the caller
 * through lambdas, and redraws the button from the selected programme's record status whenever
 * that selection changes.
 */
package com.tordanor.android.epg_ui.presentation.stb.grid

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.checkOKBtn
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.epg_core.entity.EpgItem
import com.tordanor.android.epg_ui.R

/**
 * libraryAvaibility and libraryUiUtilsForEpg are handed to the programme strip in init, and
 * libraryUiUtilsForEpg also configures the nDVR button in selectButton.
 */
class StbEpgViewHolder(view: View, libraryAvaibility: Boolean, var libraryUiUtilsForEpg: LibraryUiUtilsForEpg) : RecyclerView.ViewHolder(view) {

    companion object {
        /**
         * The listeners go on the inflated root view. The painters are assigned after
         * construction, so init cannot use them. When the layout contains an nDVR button,
         * baseStbViewPainter is forced non-null, so callers must pass one even though it defaults
         * to null.
         */
        fun create(
            parent: ViewGroup, onFocusChangeListener: View.OnFocusChangeListener, onKeyListener: View.OnKeyListener?,
            epgProgrammeViewPainter: ViewsFabric.EpgProgrammeViewPainter? = null, baseStbViewPainter: ViewsFabric.BaseStbViewPainter? = null,
            libraryAvaibility: Boolean, libraryUiUtilsForEpg: LibraryUiUtilsForEpg
        ): StbEpgViewHolder {
            val inflater: LayoutInflater = LayoutInflater.from(parent.context)
            val itemView = inflater.inflate(R.layout.stb_epg_item, parent, false)
            itemView.onFocusChangeListener = onFocusChangeListener
            itemView.setOnKeyListener(onKeyListener)
            val holder = StbEpgViewHolder(itemView, libraryAvaibility, libraryUiUtilsForEpg)
            holder.epgProgrammeViewPainter = epgProgrammeViewPainter
            holder.baseStbViewPainter = baseStbViewPainter
            holder.ndvrButton?.let {
                baseStbViewPainter!!.paintTextColorSelectedUnselected(
                    it,
                    defaultColor = itemView.context.getColorFromAttr(R.attr.tv_theme_text_in_buttons_inactive_color)
                )
            }

            return holder
        }
    }

    /**
     * Holds the item from the last bind, or null for a stub row. The OK key reads it to choose
     * between playing the channel and asking for expansion.
     */
    var epgItem: EpgItem? = null
    var epgProgrammesView: StbEpgProgrammesView? = itemView.findViewById(R.id.stb_epg_item_programmes)
    private var epgExtraProgrammesView: View? = itemView.findViewById(R.id.stb_epg_item_programmes_extra)
    private var epgExtraChannesView: View? = itemView.findViewById(R.id.stb_epg_item_channel_extra)
    private var ndvrButton: AppCompatButton? = itemView.findViewById(R.id.stb_epg_item_ndvr_button)
    private var epgChannelLogoView: ImageView? = itemView.findViewById(R.id.stb_epg_item_channel_icon)

    private var timeTextView: TextView? = itemView.findViewById(R.id.stb_epg_item_programmes_extra_time)
    private var nameTextView: TextView? = itemView.findViewById(R.id.stb_epg_item_programmes_extra_name)
    private var descriptionTextView: TextView? = itemView.findViewById(R.id.stb_epg_item_programmes_extra_description)
    private var epgChannelName: TextView? = itemView.findViewById(R.id.stb_epg_item_channel)

    var epgProgrammeViewPainter: ViewsFabric.EpgProgrammeViewPainter? = null
    var baseStbViewPainter: ViewsFabric.BaseStbViewPainter? = null

    /**
     * Created once in init around the logo view and reused on every bind, so each image load
     * targets this row's logo view after recycling.
     */
    var target: DrawableImageViewTarget
    /**
     * NO_BUTTON_SELECTED means the row itself is selected, and NDVR means a down press moved the
     * selection onto the nDVR button. bind resets it so a recycled row never keeps a highlighted
     * button.
     */
    private var selectedState: SelectedState = SelectedState.NO_BUTTON_SELECTED

    init {
        target = DrawableImageViewTarget(epgChannelLogoView)
        epgProgrammesView?.setBaseInstruments(libraryAvaibility, libraryUiUtilsForEpg)
    }

    /**
     * The detail text views and the nDVR button are forced non-null for setProgrammes, so the
     * layout must contain all of them. The logo is made visible again first because the stub
     * branch hides it and this view may be recycled.
     */
    fun bind(epgItem: EpgItem?, stub: BaseChannel?) {
        SPlog.d("EPGS", "epgitem: $epgItem stub: $stub epgItem.expand ${epgItem?.expanded}")
        this.epgItem = epgItem
        setSelectedState(SelectedState.NO_BUTTON_SELECTED)
        epgChannelLogoView?.visibility = View.VISIBLE
        epgProgrammeViewPainter?.paintEpgLisProgrammeView(
            epgProgrammesView as ViewsFabric.EpgProgrammeViewPainter.EpgProgrammesViewPaint?,
            itemView.context!!
        )
        epgProgrammeViewPainter?.paintExtraProgrammeView(epgExtraProgrammesView)
        epgProgrammesView?.setProgrammes(epgItem, descriptionTextView!!, nameTextView!!, timeTextView!!, ndvrButton!!)

        if (epgItem != null) {
            if (epgItem.expanded) {
                epgExtraChannesView?.visibility = View.VISIBLE
                epgExtraProgrammesView?.visibility = View.VISIBLE
            } else {
                epgExtraChannesView?.visibility = View.GONE
                epgExtraProgrammesView?.visibility = View.GONE
            }
            SPlog.d("EPGS", "NORMAL")
            // For example, channelNumber 12 with name "News" gives "12.News", and a null name
            // gives "12.".
            val epgLisProgrammeViewNumberChannel = "${epgItem.tvChannel.channelNumber}." + (epgItem.tvChannel.name ?: "")
            epgChannelName?.text = epgLisProgrammeViewNumberChannel
            // The placeholder comes from the theme attribute and is forced non-null, so the theme
            // must define tv_no_logo_epg. The channel's locked flag is passed along with the logo
            // URL.
            val placeholderResId: Int? = epgChannelLogoView?.context?.getResIdFromAttribute(R.attr.tv_no_logo_epg)
            GlideHelper.loadImage(
                target,
                epgItem.tvChannel.logoUrl,
                epgItem.tvChannel.locked,
                null,
                placeholderResId!!,
                null,
                "170x100",
                "53x31",
                null
            )

        } else if (stub != null) {
            // A stub row has no programme data. The logo uses INVISIBLE rather than GONE so it
            // keeps its space in the layout. If both arguments are null, neither branch runs and
            // the header keeps whatever it showed before.
            SPlog.d("EPGS", "STUB")
            epgChannelName?.text = stub.name ?: ""
            epgChannelLogoView?.visibility = View.INVISIBLE
            epgExtraChannesView?.visibility = View.GONE
            epgExtraProgrammesView?.visibility = View.GONE
        }

        // Forces the strip to redraw with the programmes just set.
        epgProgrammesView?.invalidate()

    }

    /**
     * Both states call selectButton, which sets the button's selected flag and re-applies its look
     * from the strip's current record status.
     */
    private fun setSelectedState(value: SelectedState) {
        selectedState = value

        when (selectedState) {
            SelectedState.NO_BUTTON_SELECTED -> {
                selectButton(ndvrButton, false, epgProgrammesView?.getSelectedProgrammeStatus())
            }
            SelectedState.NDVR -> {
                selectButton(ndvrButton, true, epgProgrammesView?.getSelectedProgrammeStatus())
            }
        }
    }

    /**
     * ACTION_DOWN is always consumed, and all decisions happen on key up. True keeps the event,
     * and false lets it go on after the callbacks have run. For example, pressing down at position
     * 4 with no visible nDVR button collapses row 4, asks for focus at 5 and returns false. With a
     * visible button, the same press only selects the button.
     */
    fun onCaptureKeyPress(
        keyCode: Int,
        event: KeyEvent,
        position: Int,
        nDvrButtonClick: (Int, BaseEpgProgramme) -> Unit,
        collapse: (Int, StbEpgViewHolder, Boolean) -> Unit,
        changeFocus: (position: Int) -> Unit,
        watchChannel: (channel: BaseChannel) -> Unit
    )
            : Boolean {

        // Key down is consumed; navigation is handled on key up
        if (event.action == KeyEvent.ACTION_DOWN) {
            return true
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            when (selectedState) {
                SelectedState.NO_BUTTON_SELECTED -> {
                    if (ndvrButton != null && ndvrButton!!.visibility == View.VISIBLE) {
                        setSelectedState(SelectedState.NDVR)
                        return true
                    } else {
                        // collapse gets false whenever focus leaves the row. It gets true only
                        // when OK is pressed on a row that is not expanded.
                        collapse(position, this, false)
                        changeFocus(position + 1)
                        return false
                    }
                }

                SelectedState.NDVR -> {
                    setSelectedState(SelectedState.NO_BUTTON_SELECTED)
                    collapse(position, this, false)
                    changeFocus(position + 1)
                    return false
                }

            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            when (selectedState) {
                SelectedState.NO_BUTTON_SELECTED -> {
                    collapse(position, this, false)
                    changeFocus(position - 1)
                    return false
                }

                SelectedState.NDVR -> {
                    // Pressing up from the button returns selection to the row and keeps focus
                    // here.
                    setSelectedState(SelectedState.NO_BUTTON_SELECTED)
                    return true
                }

            }

        } else if (checkOKBtn(keyCode)) {
            when (selectedState) {
                SelectedState.NO_BUTTON_SELECTED -> {
                    val epgItemLocal = epgItem
                    // On an expanded row, OK plays the channel and then falls through to return
                    // false. A stub row has a null epgItem, so it takes the else branch and asks
                    // for expansion.
                    if (epgItemLocal?.expanded == true) {
                        epgItem?.tvChannel?.let { watchChannel(it) }
                    } else {
                        collapse(position, this, true)
                        return false
                    }

                }

                SelectedState.NDVR -> {
                    // getDataForRecord is forced non-null. The row is collapsed after the
                    // recording request, and the key is consumed.
                    nDvrClick(epgProgrammesView?.getDataForRecord()!!, nDvrButtonClick)
                    collapse(position, this, false)
                    return true
                }

            }

        }
        return false
    }

    /**
     * isSelected is set before configureDvrButton runs with the status. A null button still
     * reaches configureDvrButton, and only the property writes are skipped.
     */
    fun selectButton(button: AppCompatButton?, select: Boolean, selectedProgrammeState: InternalRecordStatus?) {
        button?.isSelected = select
        libraryUiUtilsForEpg.configureDvrButton(selectedProgrammeState, button)
        button?.invalidate()
    }

    /**
     * The pair's first value goes to the callback unchanged. If there is no programme, nothing is
     * sent and the strip's programme state is left as it was.
     */
    fun nDvrClick(dataForRecord: Pair<Int, BaseEpgProgramme?>, nDvrButtonClick: (Int, BaseEpgProgramme) -> Unit) {

        if (dataForRecord.second != null) {
            nDvrButtonClick(dataForRecord.first, dataForRecord.second!!)
            epgProgrammesView?.setProgrammeStateAAfterClick()
        }
    }

    /**
     * Shows a fixed short toast in this row's context.
     */
    fun runReminder() {
        Toast.makeText(itemView.context, "Reminder Click", Toast.LENGTH_SHORT).show()
    }

    /**
     * The two selection positions within a row that the key handling moves between.
     */
    enum class SelectedState {
        NO_BUTTON_SELECTED, NDVR
    }
}
