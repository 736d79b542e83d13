/*
 * Root EPG screen that inflates the header date, timeline, current-time overlay and grid, then
 * registers itself as the grid's animation and expand listener. The visible time lives in
 * companion fields that the adapter also reads. The init block sets the offset from the current
 * time and the range from the configured numbers of days before and after. A horizontal move
 * writes the new offset, then tells the grid, timeline and overlay to redraw from it. Expanding or
 * collapsing a row stores that row and invalidates the layout, so onDraw can hand its bounds to
 * the overlay.
 */
package com.tordanor.android.epg_ui.presentation.stb.grid

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tordanor.android.base_core.ConfigValues
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.epg_ui.R

class StbEpgMainLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr),
        StbEpgGrid.OnHorizontalAnimation, StbEpgGrid.OnItemExpandListener {

    lateinit var dateText: TextView
    lateinit var epgHeaderTimeline: StbEpgHeaderTimeline

    val PROPERTY_HORIZONTAL_OFFSET = "PROPERTY_HORIZONTAL_OFFSET"

    lateinit var epgGrid: StbEpgGrid
    private lateinit var currentTimeOverlay: StbEpgCurrentTimeOverlay

    var expandedView: View? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.stb_epg_main_layout, this)

        dateText = findViewById(R.id.stb_epg_header_date)
        epgHeaderTimeline = findViewById(R.id.stb_epg_header_timeline)
        currentTimeOverlay = findViewById(R.id.stb_epg_main_layout_curtime_overlay)
        epgGrid = findViewById(R.id.stb_epg_list_grid)

        epgGrid.onHorizontalAnimation = this
        epgGrid.onItemExpandListener = this

        // These fields are shared, so every new layout resets the offset and range for all
        // readers.
        epgTimeOffsetGlobal = DateFormatUtils.getDateEpgStartPart(System.currentTimeMillis())
        startEpgTimeGlobal = DateFormatUtils.getStartOfCurrentDayTimeMinusDaysInMillisWithOfset(ConfigValues.EPG_RANGE_BEFORE_DAYS)
        stopEpgTimeGlobal = DateFormatUtils.getEndOfCurrentDayTimePlusDaysInMillisWithOfset(ConfigValues.EPG_RANGE_AFTER_DAYS)
        refreshMainHeaderDate()
    }

    fun refreshCurrentTime() {
        currentTimeOverlay.offsetChanged()
    }


    fun startHorizontalAnim(epgAnimationDTO: StbEpgAnimationDTO?) {
        // A DTO without toTime leaves the offset and all child views untouched.
        if (epgAnimationDTO != null && epgAnimationDTO.toTime != null) {
            epgTimeOffsetGlobal = epgAnimationDTO.toTime!!
            epgGrid.offsetChanged()
            epgHeaderTimeline.offsetChanged()
            currentTimeOverlay.offsetChanged()
        }
    }

    private fun refreshMainHeaderDate() {
        dateText.text = DateFormatUtils.formEpgHeaderDateString(context, epgTimeOffsetGlobal)
    }

    override fun onExpandEpgItem(expandedView: View) {
        this.expandedView = expandedView
        invalidate()
    }

    override fun onCollapseEpgItem() {
        this.expandedView = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Coordinates are converted into the overlay's space: grid top 100 and overlay top 20 give
        // 80, so a row spanning 40 to 200 in the grid maps to 120 to 280.
        if (expandedView != null) {
            val outsideTopCoordinate = (epgGrid.top - currentTimeOverlay.top).toFloat()
            val expandedTopCoordinate = (expandedView?.top?.toFloat() ?: 0f) + outsideTopCoordinate
            val expandedBottomCoordinate = outsideTopCoordinate + (expandedView?.bottom?.toFloat() ?: 0f)

            currentTimeOverlay.setOutSideCoordinates(
                    outsideTopCoordinate,
                    expandedTopCoordinate,
                    expandedBottomCoordinate
            )
        } else {
            // Null bounds tell the overlay that no row is expanded.
            val outsideTopCoordinate = epgGrid.top - currentTimeOverlay.top

            currentTimeOverlay.setOutSideCoordinates(
                    outsideTopCoordinate.toFloat(),
                    null,
                    null
            )
        }
    }

    override fun doAnimation(epgAnimationDTO: StbEpgAnimationDTO?) {
        // A null DTO, or one with noAnimation set, only refreshes the grid and keeps the current
        // offset; the overlay and header date are refreshed on both paths.
        if (epgAnimationDTO != null && !epgAnimationDTO.noAnimation) {
            startHorizontalAnim(epgAnimationDTO)
        } else {
            epgGrid.offsetChanged()
        }

        currentTimeOverlay.offsetChanged()
        refreshMainHeaderDate()
    }

    companion object {
        /**
         * Static state: every layout and adapter reads and writes the same values, so a second
         * layout overwrites the first one's offset and range.
         */
        var epgTimeOffsetGlobal: Long = 0L
        var startEpgTimeGlobal: Long = 0L
        var stopEpgTimeGlobal: Long = 0L

        val OFFSET_FOR_CENTER_SELECTED_PROGRAMME = 0
        // two hours in milliseconds
        val EPG_TIME_LINE_PERIOD: Long = 7200000L
    }
}
