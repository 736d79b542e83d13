/*
 * Letter avatar drawable: a picture bitmap drawn through a BitmapShader, cut to the shape of a
 * mask bitmap, with a letter drawn in the middle in the given text colour. Made through its
 * factory, then given the letter, the picture (with the text colour) and the mask.
 */
package com.tordanor.android.base_ui.common.maskedbitmaps

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

class TextMaskDrawableBitmapShader : Drawable() {

    /**
     * Stays null until setPictureBitmap; while it is null, draw paints nothing, not even the
     * letter.
     */
    private var pictureBitmap: Bitmap? = null
    private var maskBitmap: Bitmap? = null
    /**
     * Empty means no letter is drawn.
     */
    private var logoLatter: String = ""
    private val picturePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * DST_IN keeps what is already in the layer only where the mask is opaque, scaled by the
     * mask's alpha.
     */
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }
    /**
     * White until setPictureBitmap supplies the text colour.
     */
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }

    fun setLogoLatter(latter: String) {
        logoLatter = latter
        invalidateSelf()
    }

    fun setPictureBitmap(bitmap: Bitmap, textColor: Int) {
        pictureBitmap = bitmap
        picturePaint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        textPaint.color = textColor
        invalidateSelf()
    }

    fun setMaskBitmap(bitmap: Bitmap) {
        maskBitmap = bitmap
        invalidateSelf()
    }

    /**
     * Mask size wins over picture size; -1 tells callers there is no intrinsic size.
     */
    override fun getIntrinsicWidth(): Int = maskBitmap?.width ?: pictureBitmap?.width ?: -1

    override fun getIntrinsicHeight(): Int = maskBitmap?.height ?: pictureBitmap?.height ?: -1

    override fun draw(canvas: Canvas) {
        val picture = pictureBitmap ?: return
        val bounds: Rect = bounds
        // Offscreen layer, so the DST_IN mask cuts only the picture and letter, not what the
        // canvas already holds beneath.
        val layer = canvas.saveLayer(RectF(bounds), null)
        canvas.save()
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        // Maps picture pixels onto the bounds; for example, a 100x100 picture in 200x150 bounds
        // scales by 2 and 1.5.
        canvas.scale(bounds.width() / picture.width.toFloat(), bounds.height() / picture.height.toFloat())
        canvas.drawRect(0f, 0f, picture.width.toFloat(), picture.height.toFloat(), picturePaint)
        canvas.restore()
        if (logoLatter.isNotEmpty()) {
            // The letter's size is half the bounds height, for example 60 px for 120 px bounds.
            textPaint.textSize = bounds.height() * 0.5f
            // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline.
            // With ascent -44 and descent 12 it sits 16 px below the centre, which centres the
            // glyphs.
            val y = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
            canvas.drawText(logoLatter, bounds.exactCenterX(), y, textPaint)
        }
        maskBitmap?.let { canvas.drawBitmap(it, null, bounds, maskPaint) }
        // Composites the masked layer back onto the canvas.
        canvas.restoreToCount(layer)
    }

    /**
     * Alpha reaches only the picture and letter paints.
     */
    override fun setAlpha(alpha: Int) {
        picturePaint.alpha = alpha
        textPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        picturePaint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * Translucent because the mask leaves transparent pixels.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    class Factory {
        fun createMaskedDrawable(): TextMaskDrawableBitmapShader = TextMaskDrawableBitmapShader()
    }

    companion object {
        private val FACTORY = Factory()

        val factory: Factory
            /**
             * JvmName keeps this getter's JVM name apart from getFactory below, which would
             * otherwise clash with it.
             */
            @JvmName("factoryProperty") get() = FACTORY

        @JvmStatic
        fun getFactory(): Factory = FACTORY
    }
}
