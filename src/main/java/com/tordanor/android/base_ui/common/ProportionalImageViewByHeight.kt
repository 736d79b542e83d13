/*
 * ImageView whose width follows its height: the width keeps the image's own aspect ratio, or
 * equals the height while there is no image.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class ProportionalImageViewByHeight @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val image = drawable
        val ratio = if (image != null && image.intrinsicWidth > 0 && image.intrinsicHeight > 0)
            image.intrinsicWidth.toFloat() / image.intrinsicHeight else 1f
        setMeasuredDimension((height * ratio).toInt(), height)
    }
}
