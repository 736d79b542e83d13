/*
 * Compound view that inflates a layout holding a text and optional left and right images. In init
 * it finds the child views and measures a text height from the text view's size. The image setters
 * then show or hide each image and set its height to that measured value, so the icons match the
 * text. Focus and selection of this view are mirrored onto the children as hovered and activated
 * states, and changeColor tints all three children with one color.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tordanor.android.base_ui.R

class TextAndImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    var mTextView: AppCompatTextView? = null
    private var mLeftImageView: AppCompatImageView? = null
    private var mRightImageView: AppCompatImageView? = null
    private var mTopContainer: ConstraintLayout? = null
    /**
     * Set once in init; while it is null the image setters leave the image height unchanged.
     */
    private var mTextHeight: Int? = null

    @set:JvmName("setLeftImageProperty")
    var leftImage: Drawable? = null
        set(value) {
            // GONE rather than INVISIBLE, so a missing image takes no space in the constraint
            // layout.
            if (value != null) {
                mLeftImageView?.setImageDrawable(value)
                mLeftImageView?.visibility = View.VISIBLE
            } else {
                mLeftImageView?.setImageDrawable(null)
                mLeftImageView?.visibility = View.GONE
            }
            val params = mLeftImageView?.layoutParams as ConstraintLayout.LayoutParams
            mTextHeight?.let {
                params.height = it
                // Reassigning layoutParams is what applies the changed height to the view.
                mLeftImageView?.layoutParams = params
            }
            field = value
        }

    @set:JvmName("setRightImageProperty")
    var rightImage: Drawable? = null
        set(value) {
            if (value != null) {
                mRightImageView?.setImageDrawable(value)
                mRightImageView?.visibility = View.VISIBLE
            } else {
                mRightImageView?.setImageDrawable(null)
                mRightImageView?.visibility = View.GONE
            }
            val params = mRightImageView?.layoutParams as ConstraintLayout.LayoutParams
            mTextHeight?.let {
                params.height = it
                mRightImageView?.layoutParams = params
            }
            field = value
        }

    @set:JvmName("setTextProperty")
    var text: String? = null
        set(value) {
            // Null or empty input keeps the old text on screen, while the field still stores the
            // new value.
            if (!value.isNullOrEmpty()) mTextView?.text = value
            field = value
        }


    /**
     * Setter forms of the properties above, as some callers write them.
     */
    fun setLeftImage(value: Drawable?) {
        leftImage = value
    }

    fun setRightImage(value: Drawable?) {
        rightImage = value
    }

    fun setText(value: String?) {
        text = value
    }

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is true, so the inflated views become direct children of this
        // ConstraintLayout.
        inflater.inflate(R.layout.text_and_image_view, this, true)

        mTextView = findViewById(R.id.text_and_image_text_view)
        mLeftImageView = findViewById(R.id.text_and_image_left_image_view)
        mRightImageView = findViewById(R.id.text_and_image_right_image_view)
        mTopContainer = findViewById(R.id.top_and_image_view_container)

        // Measure the text height so the images can be sized to match it
        val bounds = Rect()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG)
        // If the text view is missing, a text size of 0 gives a measured height of 0.
        paint.textSize = mTextView?.textSize ?: 0f
        // End index 1 measures only the first character, "a", so the height is that glyph's bounds
        // rather than a full line height.
        paint.getTextBounds("are", 0, 1, bounds)

        mTextHeight = bounds.height()
    }

    fun changeColor(color: Int) {
        mTextView?.setTextColor(color)
        mRightImageView?.setColorFilter(color)
        mLeftImageView?.setColorFilter(color)
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        // Children get the hovered state from this view's focus, so their state-list drawables and
        // colors react to it.
        mTextView?.isHovered = gainFocus
        mRightImageView?.isHovered = gainFocus
        mLeftImageView?.isHovered = gainFocus
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }

    override fun setSelected(selected: Boolean) {
        // Selection is passed on as the activated state, separate from the hovered state used for
        // focus.
        mTextView?.isActivated = selected
        mRightImageView?.isActivated = selected
        mLeftImageView?.isActivated = selected
        super.setSelected(selected)
    }
}
