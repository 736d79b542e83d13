/*
 * Draws the current-time marker over an EPG grid: a vertical line at "now", a left-to-right
 * gradient band that ends at that line, and a pill-shaped label with a pointer. Times are mapped
 * onto the view width using the timeline start, scroll offset and period stored on
 * StbEpgMainLayout. prepareDraw turns these values into pixel offsets whenever the size or the
 * outside coordinates change. onDraw shifts the canvas by the scroll offset and keeps the label
 * inside the visible window. The clock is read only in prepareDraw, so the marker moves only when
 * offsetChanged or setOutSideCoordinates is called.
 */
package com.tordanor.android.epg_ui.presentation.stb.grid

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.GradientDrawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.epg_ui.R

/**
 * The vertical line is drawn in two pieces: from gridTopY to expandedGapTop, and from
 * expandedGapBottom to the bottom of the view. This leaves the expanded area between them
 * uncovered.
 */
class StbEpgCurrentTimeOverlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private var textSize = context.resources.getDimension(R.dimen.stb_secondary_font_size)
    private var textPaint = TextPaint()
    private var gridLiveLineColor: Int = context.getColorFromAttr(R.attr.tv_theme_disable_text_color)
    private var gridGradientLineColor: Int = context.getColorFromAttr(R.attr.tv_theme_accent_with_opacity_60_color)
    /**
     * The top rectangle spans gridTopY..expandedGapTop and the bottom one spans
     * expandedGapBottom..height; onDraw overwrites their left and right edges on every frame.
     */
    private lateinit var gradientRectTop: RectF
    private lateinit var gradientRectBottom: RectF

    /**
     * Left edge of the visible window, in timeline pixels; onDraw translates the canvas left by
     * this amount, so the visible range is epgWidthOffset..epgWidthOffset+width.
     */
    private var epgWidthOffset = 0f
    private lateinit var shapeTriangle: Path

    /**
     * X of "now" in the same timeline pixels; with width 1000 and now a quarter of a period after
     * the start, this is 250.
     */
    private var epgCurrentTimeWidthOffset = 0f

    /**
     * These values are set only through setOutSideCoordinates and stay 0 until then.
     */
    private var gridTopY: Float = 0f
    private var expandedGapTop: Float = 0f
    private var expandedGapBottom: Float = 0f

    private lateinit var currentTimePaint: Paint
    private lateinit var currentTimeGradientPaint: Paint
    private lateinit var textShapePaint: Paint

    /**
     * Integer height of a capital letter; the label layout uses it as its padding and sizing unit.
     */
    private var textHeight = 0
    private var textWidth = 0f

    private lateinit var gradientShader: LinearGradient
    private lateinit var gradientDrawable: GradientDrawable

    /**
     * Reflects the clamp decision made on the last onDraw, not the current clock.
     */
    var livePosition: LivePosition = LivePosition.CENTER
    private val liveText = context.getString(R.string.atb_epg_overlay_current_time_indicator_text)

    init {
        gradientRectTop = RectF(0f, 0f, 0f, 0f)
        gradientRectBottom = RectF(0f, 0f, 0f, 0f)
        shapeTriangle = Path()

        currentTimePaint = Paint()
        currentTimePaint.setStrokeWidth(2.0f)
        currentTimePaint.style = Paint.Style.STROKE

        currentTimeGradientPaint = Paint()
        gradientShader = LinearGradient(0f, 0f, 0f, 0f, Color.TRANSPARENT, Color.TRANSPARENT, Shader.TileMode.CLAMP)
        gradientDrawable = GradientDrawable()

        val ibmplexsansBold = ResourcesCompat.getFont(context, R.font.ibmplexsans_bold)
        textPaint.textSize = textSize
        textPaint.typeface = ibmplexsansBold
        textPaint.isAntiAlias = true
        val bounds = Rect()
        // Measuring "M" gives the cap height, which vertically centres the label text.
        textPaint.getTextBounds("M", 0, "M".length, bounds)
        textHeight = bounds.height()
        // refreshColors below replaces this colour with white.
        textPaint.color = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_in_buttons_text_color)
        textWidth = textPaint.measureText(liveText);

        textShapePaint = Paint()
        textShapePaint.style = Paint.Style.FILL_AND_STROKE
        textShapePaint.isAntiAlias = true
        refreshColors()
    }

    /**
     * Every offset scales with width, so a resize must recompute them before the next draw.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        prepareDraw()
    }

    private fun refreshColors() {
        currentTimePaint.color = gridLiveLineColor
        textPaint.color = Color.WHITE
        textShapePaint.color = context.getColorFromAttr(R.attr.custom_theme_secondary_color)
    }

    private fun prepareDraw() {
        // Fraction of the period that is scrolled away, times width; half a period with width 1920
        // gives 960.
        epgWidthOffset = ((StbEpgMainLayout.epgTimeOffsetGlobal - StbEpgMainLayout.startEpgTimeGlobal).toFloat() / StbEpgMainLayout.EPG_TIME_LINE_PERIOD) * width;
        // Fraction of the period elapsed since the timeline start; this can be negative or greater
        // than 1 when now is outside the loaded range.
        val onePoint = (System.currentTimeMillis() - StbEpgMainLayout.startEpgTimeGlobal).toFloat() / StbEpgMainLayout.EPG_TIME_LINE_PERIOD
        epgCurrentTimeWidthOffset = onePoint * width

        val colors = intArrayOf(Color.TRANSPARENT, gridGradientLineColor)
        // Runs from transparent on the left to the accent colour on the right, so the band
        // brightens toward the current-time line.
        gradientDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
        gradientShader = LinearGradient(0f, 0f, width * 0.5f, 0f, Color.TRANSPARENT, gridGradientLineColor, Shader.TileMode.MIRROR)

        currentTimeGradientPaint = Paint()
        currentTimeGradientPaint.shader = gradientShader

        // Only the top and bottom edges set here last; onDraw replaces left and right.
        gradientRectTop = RectF(0f, gridTopY, width * onePoint, expandedGapTop)
        gradientRectBottom = RectF(0f, expandedGapBottom, width * onePoint, height.toFloat())
        shapeTriangle = Path()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // After this translation, drawing in timeline coordinates lands in view coordinates.
        canvas.translate(-epgWidthOffset, 0f)
        SPlog.d("EPGDraw", " epgCurrentTimeWidthOffset $epgCurrentTimeWidthOffset height $height epgWidthOffset $epgWidthOffset textWidth() $textWidth textHeight() $textHeight grudTop $gridTopY")
        // The band is half the view wide and ends at now; with width 1000 and now at 700 it spans
        // 200..700.
        gradientRectTop.left = epgCurrentTimeWidthOffset - width * 0.5f
        gradientRectTop.right = epgCurrentTimeWidthOffset
        gradientRectBottom.left = gradientRectTop.right - width * 0.5f
        gradientRectBottom.right = epgCurrentTimeWidthOffset
        gradientDrawable.setBounds(gradientRectTop.left.toInt(), gradientRectTop.top.toInt(), gradientRectTop.right.toInt(), gradientRectTop.bottom.toInt())
        gradientDrawable.draw(canvas)
        gradientDrawable.setBounds(gradientRectBottom.left.toInt(), gradientRectBottom.top.toInt(), gradientRectBottom.right.toInt(), gradientRectBottom.bottom.toInt())
        gradientDrawable.draw(canvas)
        // When no gap was supplied, expandedGapTop equals gridTopY, so this segment has zero
        // length and only the lower segment shows.
        canvas.drawLine(epgCurrentTimeWidthOffset, gridTopY, epgCurrentTimeWidthOffset, expandedGapTop, currentTimePaint)
        canvas.drawLine(epgCurrentTimeWidthOffset, expandedGapBottom, epgCurrentTimeWidthOffset, height.toFloat(), currentTimePaint)
        val triangleOffset = textHeight * 0.5f
        // Keep the "live" marker inside the visible part of the timeline
        var textMarkerX = epgCurrentTimeWidthOffset
        // When now is scrolled off to the left, the label is pinned near the left edge. With
        // textHeight 20 and textWidth 60, its centre sits 70 px in, the pill body starts at 40,
        // the end cap of radius 30 reaches 10, and the pointer tip touches the edge.
        if (epgCurrentTimeWidthOffset < epgWidthOffset) {
            textMarkerX = epgWidthOffset + textWidth / 2 + textHeight + textHeight / 2 + textHeight / 2
            livePosition = LivePosition.LEFT
        } else if (epgCurrentTimeWidthOffset > epgWidthOffset + width) {
            SPlog.d("EPGDraw", "epgCurrentTimeWidthOffset to Right " + width)
            textMarkerX = epgWidthOffset + width - textWidth / 2 - textHeight - textHeight / 2 - textHeight / 2
            livePosition = LivePosition.RIGHT
        } else {
            livePosition = LivePosition.CENTER
        }
        SPlog.d("EPGDraw", "textMarkerX  " + textMarkerX)

        val x1 = textMarkerX - textWidth / 2f
        // The box is 3·textHeight tall, centred on gridTopY. textHeight is an Int, so textHeight /
        // 2 uses integer division.
        val y1 = gridTopY - textHeight / 2 - textHeight
        val x2 = x1 + textWidth
        val y2 = gridTopY - textHeight / 2 + textHeight * 2
        val textX = x1
        val textY = gridTopY - textHeight / 2
        SPlog.d("EPGDraw", " x1 $x1 y1 $y1 x2 $x2 y2 $y2 textX $textX textY $textY textHeight*0.1 ${textHeight * 0.1f}")

        // The rectangle plus a circle at each end forms the pill shape.
        canvas.drawRect(textX, y1, x2, y2, textShapePaint)
        when (livePosition) {
            StbEpgCurrentTimeOverlay.LivePosition.LEFT -> {
                val radius = (y2 - y1) / 2.0f;
                val yCenter = y1 + radius

                canvas.drawCircle(x2, yCenter, radius, textShapePaint);
                canvas.drawCircle(textX, yCenter, radius, textShapePaint);
                // A triangle from the pill's left end to the visible left edge points toward the
                // off-screen current time.
                shapeTriangle.moveTo(textX, y1)
                shapeTriangle.lineTo(epgWidthOffset, yCenter)
                shapeTriangle.lineTo(textX, y2)
                shapeTriangle.lineTo(textX, y1)
                shapeTriangle.fillType = Path.FillType.WINDING
                canvas.drawPath(shapeTriangle, textShapePaint)
            }
            StbEpgCurrentTimeOverlay.LivePosition.CENTER -> {
                val radius = (y2 - y1) / 2.0f;
                val yCenter = y1 + radius
                canvas.drawCircle(textX, yCenter, radius, textShapePaint);
                canvas.drawCircle(x2, yCenter, radius, textShapePaint);
                // A small downward pointer under the pill, aimed at the line below.
                shapeTriangle.moveTo(textMarkerX, y2)
                shapeTriangle.lineTo(textMarkerX + triangleOffset, y2)
                shapeTriangle.lineTo(textMarkerX, y2 + triangleOffset)
                shapeTriangle.lineTo(textMarkerX - triangleOffset, y2)
                shapeTriangle.lineTo(textMarkerX, y2)
                shapeTriangle.fillType = Path.FillType.WINDING
                canvas.drawPath(shapeTriangle, textShapePaint)
            }
            StbEpgCurrentTimeOverlay.LivePosition.RIGHT -> {
                val radius = (y2 - y1) / 2.0f;
                val yCenter = y1 + radius
                canvas.drawCircle(textX, yCenter, radius, textShapePaint);
                canvas.drawCircle(x2, yCenter, radius, textShapePaint);

                shapeTriangle.moveTo(x2, y1)
                // The tip sits at the visible right edge, mirroring the LEFT case.
                shapeTriangle.lineTo(epgWidthOffset + width, yCenter)
                shapeTriangle.lineTo(x2, y2)
                shapeTriangle.lineTo(x2, y1)
                shapeTriangle.fillType = Path.FillType.WINDING
                canvas.drawPath(shapeTriangle, textShapePaint)
            }
        }
        // The baseline is half a cap height below gridTopY, which centres the text on the pill.
        // The text starts at the pill body's left edge x1.
        canvas.drawText(liveText, textMarkerX - textWidth / 2f, gridTopY + textHeight / 2, textPaint)

    }

    /**
     * A null gap bound falls back to gridTopY, and a null gridTopY falls back to 0. With no gap
     * values, both lines start at gridTopY.
     */
    fun setOutSideCoordinates(gridTopY: Float?, expandedGapTop: Float?, expandedGapBottom: Float?) {
        this.gridTopY = gridTopY ?: 0f
        this.expandedGapTop = expandedGapTop ?: gridTopY ?: 0f
        this.expandedGapBottom = expandedGapBottom ?: gridTopY ?: 0f

        offsetChanged()
    }


    /**
     * Re-reads the clock and the global offsets, then requests a redraw; call this after scrolling
     * or as time passes.
     */
    fun offsetChanged() {
        prepareDraw()
        invalidate()
    }

    /**
     * Where the label was placed on the last draw: clamped to the left edge, at the current-time
     * line, or clamped to the right edge.
     */
    enum class LivePosition {
        LEFT, CENTER, RIGHT
    }
}
