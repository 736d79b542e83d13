/*
 * A text view that reads a corner radius from the ClippedRoundRect XML attributes once, while it
 * is being built. When the radius is non-zero, it installs an outline provider and turns on
 * clipToOutline, so text and background are drawn inside that rounded outline.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.graphics.Outline
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatTextView
import com.tordanor.android.base_ui.R

class RoundedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * This is set only from XML during construction. The outline provider keeps its own copy, so
     * assigning this later does not change the outline.
     */
    var cornerRadius: Float = 0f

    init {
        init(context, this, attrs, defStyleAttr, 0)
    }

    /**
     * Initializes the view object that use the custom outline provider to provide
     * rounded corners.
     *
     * @param context The context associated with this object.
     * @param attrs The view attributes provided in the XML format.
     * @param defStyleAttr An attribute in the current theme that contains a
     * reference to a style resource that supplies default values for
     * the view. Can be 0 to not look for defaults.
     */
    private fun init(context: Context, view: View, attrs: AttributeSet?, defStyleAttr: Int, defResAttr: Int) {
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.ClippedRoundRect, defStyleAttr, defResAttr)
        try {
            // getDimension turns the attribute's units into pixels. When the attribute is missing,
            // the default of 0 means no outline is installed.
            cornerRadius = ta.getDimension(R.styleable.ClippedRoundRect_roundRectRadius, 0f)
        } finally {
            // Recycling in finally returns the TypedArray even if reading the attribute throws.
            ta.recycle()
        }
        // We only need to set the rounded-corner outline if the corner radius is not zero.
        if (cornerRadius != 0f && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.outlineProvider = CustomOutlineProvider(cornerRadius)
            // Without clipping, the outline would only shape shadows and the content would still
            // draw with square corners.
            view.clipToOutline = true
        }
    }

    /**
     * CustomOutlineProvider establishes the shape of an outline.
     */
    class CustomOutlineProvider(var cornerRadius: Float) : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            // The rect's right edge is the full width. For example, a 200 px wide view
            // with a 16 px radius gets an outline from 0 to 200. A null view throws
            // NullPointerException.
            outline?.setRoundRect(0, 0, (view ?: throw NullPointerException()).width, view.height, cornerRadius)
            outline?.alpha = 1f
        }
    }
}
