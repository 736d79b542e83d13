/*
 * Draws the EPG header timeline as a TextView, with a time caption every 30 minutes, shifted
 * sideways to follow the grid's scroll position. All time bounds and the current offset come from
 * globals on StbEpgMainLayout. A size change rebuilds the day list and segment lengths, then the
 * visible time window. An offset change rebuilds only the window and redraws. Drawing shifts the
 * canvas left by the pixel offset and then lays captions out from the start of the EPG.
 */
package com.tordanor.android.epg_ui.presentation.stb.grid

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.epg_ui.R

class StbEpgHeaderTimeline @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TextView(context, attrs, defStyleAttr) {
    var epgWidthOffset = 0f
    var currentPeriodTimeStart: Long = 0
    var currentPeriodTimeEnd: Long = 0
    var currentPeriodXStart = 0f

    var halfHourHeight: Float = resources.getDimension(R.dimen.stb_epg_header_half_hour_stick)
    var min5Height: Float = resources.getDimension(R.dimen.stb_epg_header_5_min_stick)

    val linesPaint = Paint()

    var time5min = DateFormatUtils.ONE_MINUTE * 5
    var time30min = DateFormatUtils.ONE_MINUTE * 30
    var length5min = 0F
    var length30min = 0F

    val textSizeTime = resources.getDimension(R.dimen.stb_main_font_size)
    val defaultPaddingBetweenItems = 3
    var timeTextPaint: TextPaint
    var timeTextHeight: Float

    var dayPoints = mutableListOf<Long>()

    init {
        linesPaint.color = context.getColorFromAttr(R.attr.tv_theme_main_text_color)
        timeTextPaint = createTextPaintForTimeCaptions(textSizeTime)
        timeTextHeight = measurePaintTextHeight(timeTextPaint)
    }

    fun prepareDraw() {
        // Turns the elapsed time into pixels. It takes the share of EPG_TIME_LINE_PERIOD between
        // the EPG start and the current offset and scales it to the view width: half a period on a
        // 1200px view gives 600px.
        epgWidthOffset = (StbEpgMainLayout.epgTimeOffsetGlobal - StbEpgMainLayout.startEpgTimeGlobal).toFloat() /
                StbEpgMainLayout.EPG_TIME_LINE_PERIOD * width
        // Floors the offset to a 5-minute boundary, then steps back 30 minutes so a caption that
        // begins just left of the view is still drawn. For example, 10:07 becomes 10:05 and then
        // 09:35.
        currentPeriodTimeStart = StbEpgMainLayout.epgTimeOffsetGlobal / time5min * time5min - time30min
        currentPeriodTimeEnd = currentPeriodTimeStart + StbEpgMainLayout.EPG_TIME_LINE_PERIOD + time30min
        currentPeriodXStart = 0f
    }

    fun initDrawValues() {
        dayPoints.clear()

        // Keeps one entry per day step from the EPG start, so caption times can be matched against
        // day boundaries by exact equality.
        for (day in StbEpgMainLayout.startEpgTimeGlobal..StbEpgMainLayout.stopEpgTimeGlobal step DateFormatUtils.ONE_DAY) {
            SPlog.d("EPG", " day $day")

            dayPoints.add(day)
        }

        // One sixth of width/4, so 30 minutes fill a quarter of the width and the view spans two
        // hours of timeline.
        length5min = width / 24f
        length30min = width / 4f
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        initDrawValues()
        // Runs after initDrawValues because both read the new width.
        prepareDraw()
        super.onSizeChanged(w, h, oldw, oldh)
    }

    fun drawPicture(canvas: Canvas) {
        var tmpEpgXStart = currentPeriodXStart
        var tmpEpgYStart = 0f

        for (time in StbEpgMainLayout.startEpgTimeGlobal..StbEpgMainLayout.stopEpgTimeGlobal step time5min) {
            tmpEpgYStart = length5min
        }

        // Time captions every 30 minutes, drawn only inside the visible period
        for (tmpTimeStart in StbEpgMainLayout.startEpgTimeGlobal..StbEpgMainLayout.stopEpgTimeGlobal step time30min) {
            if (currentPeriodTimeStart <= tmpTimeStart && currentPeriodTimeEnd >= tmpTimeStart) {

                val timeText = DateFormatUtils.formTimeString(context, tmpTimeStart)
                timeTextPaint.measureText(timeText)
                // Puts the baseline at the vertical centre plus half the height of an "M", which
                // centres the caption's cap height.
                canvas.drawText(timeText, tmpEpgXStart, height / 2f + timeTextHeight / 2f, timeTextPaint)
                SPlog.d("EPG", " time $tmpTimeStart dayPoints $dayPoints")
                if (dayPoints.contains(tmpTimeStart)) {
                    val dateText = DateFormatUtils.formEpgHeaderDateString(context, tmpTimeStart)

                }


            }
            // Advances for every half-hour, drawn or not, so each caption's x stays tied to its
            // distance from the EPG start.
            tmpEpgXStart += length30min
        }
    }

    private fun createTextPaintForTimeCaptions(size: Float): TextPaint {
        // Copies the view's own paint so the caption paint keeps its existing settings.
        val textPaint = TextPaint(paint)
        textPaint.textSize = size
        textPaint.color = context.getColorFromAttr(R.attr.tv_theme_main_text_color)
        val fontMetricsInt = textPaint.fontMetricsInt
        textPaint.typeface = ResourcesCompat.getFont(context, R.font.ibmplexsans_regular)
        return textPaint

    }

    private fun measurePaintTextHeight(textPaint: TextPaint): Float {
        val textRect = Rect()
        val REF_STRING = "M"
        textPaint.getTextBounds(REF_STRING, 0, REF_STRING.length, textRect)
        return textRect.height().toFloat()
    }

    private fun refreshColors() {
        linesPaint.color = textColors.defaultColor
        timeTextPaint.color = textColors.defaultColor
    }

    /**
     * Call this when the global EPG offset moves; the sizes stay as they are.
     */
    fun offsetChanged() {
        prepareDraw()
        invalidate()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Shifts the canvas before drawing so captions placed from the EPG start line up with the
        // scrolled grid.
        canvas.translate(-epgWidthOffset, 0f)
        drawPicture(canvas)
    }
}
