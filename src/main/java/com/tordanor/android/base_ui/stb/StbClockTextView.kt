/*
 * Builds a vertical, end-aligned clock from two child text views, with the time above the date,
 * and keeps them current with a ticker that reposts itself on the view's handler. The constructor
 * creates and adds both children, then reads the ClockTextView styled attributes to store the
 * formats and, optionally, to trim top padding. Attaching to a window starts the ticker unless
 * switchClock(false) has turned it off, and detaching removes it. Each tick
 * rewrites both texts: the time comes from the stored pattern or the default clock string, and the date comes
 * from the stored pattern or the default date string.
 */
package com.tordanor.android.base_ui.stb

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.os.SystemClock
import android.text.TextPaint
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.utils.getColorFromAttr

import java.util.Date

class StbClockTextView : LinearLayoutCompat {
    protected lateinit var timeTextView: TextView
    protected lateinit var dateTextView: TextView
    private val LOG_TAG: String
    private var formatTime: String? = null
    private var formatDate: String? = null
    /**
     * Set true whenever switchClock(false) runs. onAttachedToWindow restarts
     * the ticker only while it is false.
     */
    private var switchOf = false

    /**
     * Updates both texts, then reposts itself, so removing it from the handler is the only thing
     * that ends the chain.
     */
    private val mTicker: Runnable = object : Runnable {
        override fun run() {
            onTimeChanged()

            val now = SystemClock.uptimeMillis()
            // Adds the time left until the next wall-clock minute, so runs land just after each
            // minute change.
            val next = now + (60000 - System.currentTimeMillis() % 60000)

            handler.postAtTime(this, next)
        }
    }

    constructor(context: Context) : this(context, null as AttributeSet?)

    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        0 as Int
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        orientation = VERTICAL
        gravity = Gravity.END
        createTimetextView()
        createDateTextView()
        // Both children must exist before initComponent, because trimming the ascent measures
        // their paints and sets their padding.
        addView(timeTextView)
        addView(dateTextView)
        // Assigned before initComponent because the format setters log with it when an attribute
        // is missing.
        LOG_TAG = StbClockTextView::class.java.simpleName
        initComponent(context, attrs, defStyleAttr, 0)
    }

    private fun createTimetextView() {
        val textView = AppCompatTextView(context)
        val layoutParams: LayoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Left margin of 10 raw pixels, not scaled by density.
        layoutParams.setMargins(10, 0, 0, 0)
        // The setTextAppearance overload without a context needs API 23, so older devices take the
        // context overload. The theme colour set afterwards overrides the style's colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(R.style.ClockTimeStyle45_323D47)
            textView.setTextColor(context.getColorFromAttr(R.attr.tv_theme_main_text_color))
        } else {
            textView.setTextAppearance(context, R.style.ClockTimeStyle45_323D47)
            textView.setTextColor(context.getColorFromAttr(R.attr.tv_theme_main_text_color))
        }
        textView.textAlignment = textView.gravity
        textView.gravity = Gravity.END
        textView.isFocusable = false
        textView.layoutParams = layoutParams
        textView.isAllCaps = true
        timeTextView = textView
    }

    private fun createDateTextView() {
        val textView = AppCompatTextView(context)
        val layoutParams: LayoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(10, 0, 0, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(R.style.ClockDateStyle25_323D47)
            textView.setTextColor(context.getColorFromAttr(R.attr.tv_theme_main_text_color))
        } else {
            textView.setTextAppearance(context, R.style.ClockDateStyle25_323D47)
            textView.setTextColor(context.getColorFromAttr(R.attr.tv_theme_main_text_color))
        }
        textView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        textView.gravity = Gravity.END
        textView.isFocusable = false
        textView.layoutParams = layoutParams
        dateTextView = textView
    }

    private fun initComponent(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defResAttr: Int) {
        val typedArray: TypedArray =
            context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.ClockTextView,
                defStyleAttr,
                defResAttr
            )
        try {
            val formatTime = typedArray.getString(R.styleable.ClockTextView_clock_format_time)
            val formatDate = typedArray.getString(R.styleable.ClockTextView_clock_format_date)
            setTimeFormat(formatTime)
            setDateFormat(formatDate)
            // When switch_off_text_ascent is true, each child's top padding is reduced by the
            // blank band above its glyphs.
            if (typedArray.getBoolean(R.styleable.ClockTextView_switch_off_text_ascent, false)) {
                deductAscentFromTopPadding(formatTime, timeTextView)
                deductAscentFromTopPadding(formatDate, dateTextView)
            }
        } finally {
            // Recycled in finally, so the TypedArray is released even if reading or measuring
            // throws.
            typedArray.recycle()
        }
    }

    private fun deductAscentFromTopPadding(format: String?, textView: TextView) {
        // Always measures the current time string, whatever format is passed, so both
        // children are measured against the time text.
        val fontHeight = getCurrentTimeString()
        val rect = Rect()
        val paint: TextPaint? = textView.getPaint()
        paint?.getTextBounds(fontHeight, 0, fontHeight.length, rect)
        val fontMetrics: Paint.FontMetrics = textView.getPaint().getFontMetrics()
        // Ascent is negative, and rect.top is the glyph top relative to the baseline, so their
        // difference is the empty space above the glyphs as a negative number. For example, ascent
        // -40 and rect.top -30 give -10.5, which truncates to -10.
        val topOffset: Int =
            (fontMetrics.ascent.toDouble() - rect.top.toDouble() - 0.5).toInt()
        // Starts from the child's own padding values and adds the negative
        // offset to the top.
        textView.setPadding(
            textView.paddingLeft,
            textView.paddingTop + topOffset,
            textView.paddingRight,
            textView.paddingBottom
        )
    }

    private fun onTimeChanged() {
        timeTextView.text = getCurrentTimeString()
        dateTextView.text = getCurrentDateString(formatDate)
    }

    fun refreshTime() {
        onTimeChanged()
    }

    /**
     * Null or empty input logs an error and leaves formatTime unchanged.
     */
    fun setTimeFormat(format: String?) {
        if (format != null && !format.isEmpty()) {
            formatTime = format
        } else {
            SPlog.e(LOG_TAG, "ClockTextView: time format is null")
        }
    }

    /**
     * Same rule as setTimeFormat. formatDate stays null when the attribute is absent, which
     * selects the default date string.
     */
    private fun setDateFormat(format: String?) {
        if (format != null && !format.isEmpty()) {
            formatDate = format
        } else {
            SPlog.e(LOG_TAG, "ClockTextView: date format is null")
        }
    }

    private fun getCurrentTimeString(): String {
        val format = formatTime
        if (format != null) {
            return DateFormat.format(format, System.currentTimeMillis()).toString()
        }
        return DateFormatUtils.formCurrentTimeClockViewDefaultString(context, Date())
    }

    private fun getCurrentDateString(formatDate: String?): String {
        var currentTime: String
        if (formatDate != null) {
            // The pattern is applied to the current wall-clock time in the device's default time
            // zone.
            currentTime = DateFormat.format(formatDate, System.currentTimeMillis()) as String
        } else {
            currentTime = DateFormatUtils.formCurrentDateClockViewDefaultString(context, Date())
        }

        return currentTime
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!switchOf) {
            switchClock(true)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handler?.removeCallbacks(mTicker)
    }

    fun switchClock(switchOn: Boolean) {
        // Clearing pending posts first keeps repeated switchClock(true) calls from running two
        // ticker chains. handler is null while detached, hence the ?. call.
        handler?.removeCallbacks(mTicker)

        if (switchOn) {
            switchOf = false
            // Running the ticker directly updates the texts at once and posts the next tick.
            mTicker.run()
        } else {
            switchOf = true
        }
    }

    fun timeTextView(): TextView {
        return timeTextView
    }

    fun dateTextView(): TextView {
        return dateTextView
    }

    /**
     * Both visibility callbacks refresh only the time text when this view is visible. The date
     * waits for the next tick.
     */
    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)

        if (visibility == View.VISIBLE) {
            timeTextView.text = getCurrentTimeString()
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        if (visibility == View.VISIBLE) {
            timeTextView.text = getCurrentTimeString()
        }
    }
}
