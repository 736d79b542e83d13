/*
 * A compound view that inflates a layout with a text view between optional left and right images
 * inside an inner ConstraintLayout. Callers set the text and drawables through properties and
 * reposition the parts with setAlign. The view passes its focus, activated and, optionally,
 * selected state on to the children so their state-based styling follows the parent. Every setter
 * and setAlign depend on init having inflated the layout and looked up the children first.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.tordanor.android.base_ui.R

@Suppress("UNUSED_PARAMETER")
class TextAndImage_ver2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null

) : ConstraintLayout(context, attrs) {

    /**
     * These stay null until init finds them. The setters use safe calls, but setAlign
     * force-unwraps them.
     */
    var mTextView: AppCompatTextView? = null
    private var mLeftImageView: AppCompatImageView? = null
    private var mRightImageView: AppCompatImageView? = null
    private var mTopContainer: ConstraintLayout? = null
    private var mTextHeight: Int? = null
    /**
     * Gap in pixels used as the connection margin in setAlign. Set it before calling setAlign.
     */
    var drawablePadding: Int = 0
    /**
     * A non-null drawable is shown and made visible. Null clears the image and sets it GONE, so it
     * takes no space.
     */
    @set:JvmName("setLeftImageProperty")
    var leftImage: Drawable? = null
        set(value) {
            value?.let {
                mLeftImageView?.setImageDrawable(it)
                mLeftImageView?.visibility = View.VISIBLE
            }
                ?: kotlin.run {
                    mLeftImageView?.setImageDrawable(null)
                    mLeftImageView?.visibility = View.GONE
                }

            val set = mLeftImageView?.layoutParams as ConstraintLayout.LayoutParams
            field = value
        }
    @set:JvmName("setRightImageProperty")
    var rightImage: Drawable? = null
        set(value) {
            value?.let {
                mRightImageView?.setImageDrawable(it)
                mRightImageView?.visibility = View.VISIBLE
            }
                ?: kotlin.run {
                    mRightImageView?.setImageDrawable(null)
                    mRightImageView?.visibility = View.GONE
                }

            val set = mRightImageView?.layoutParams as ConstraintLayout.LayoutParams
            field = value
        }
    @set:JvmName("setTextProperty")
    var text: String? = null
        set(value) {
            // A null or empty value clears the text shown on screen.
            value?.let {
                mTextView?.text = it
            } ?: run {
                mTextView?.text = ""
            }
            field = value
        }

    /**
     * When true, setSelected also drives the children's activated state.
     */
    @set:JvmName("setNeedOverrideSelectedLogicProperty")
    var isNeedOverrideSelectedLogic: Boolean = false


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

    fun setNeedOverrideSelectedLogic(value: Boolean) {
        isNeedOverrideSelectedLogic = value
    }

    init {

        val mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing true for attachToRoot adds the inflated views under this view, which the
        // findViewById calls below need.
        mInflater.inflate(R.layout.text_and_image_v_2, this, true)



        mTextView = findViewById(R.id.text_and_image_text_view_v2)
        mLeftImageView = findViewById(R.id.text_and_image_left_image_view_v2)
        mRightImageView = findViewById(R.id.text_and_image_right_image_view_v2)
        mTopContainer = findViewById(R.id.top_and_image_view_container_v2)

        // Measure the glyph height at the text view's text size
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG)
        paint.textSize = mTextView?.textSize ?: 0f

        val bounds = Rect()
        // The end index of 1 measures only the first character. If the text view is missing, the
        // text size falls back to 0.
        paint.getTextBounds("are", 0, 1, bounds)

        mTextHeight = bounds.height()
    }

    /**
     * Only text at START with image at END changes the constraints. Any other combination
     * re-applies the cloned constraints unchanged. isRightImage picks which image moves.
     */
    fun setAlign(alignText: Int, alignImage: Int, isRightImage: Boolean) {
        var rect: ConstraintSet = ConstraintSet()
        rect.clone(mTopContainer)

        when {
            alignText == Gravity.START && alignImage == Gravity.END -> {
                if (isRightImage) {
                    rect.clear(mRightImageView!!.id, ConstraintSet.START)
                    rect.connect(mRightImageView!!.id, ConstraintSet.START, mTextView!!.id, ConstraintSet.END, drawablePadding)

                    // A bias of 1 places the image at the end side of its constrained horizontal
                    // span.
                    rect.setHorizontalBias(mRightImageView!!.id, 1f)

                    rect.connect(mTextView!!.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)

                } else {
                    rect.clear(mLeftImageView!!.id, ConstraintSet.START)
                    rect.connect(mLeftImageView!!.id, ConstraintSet.END, mTextView!!.id, ConstraintSet.START, drawablePadding)
                    rect.connect(mTextView!!.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                    rect.connect(mTextView!!.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                    // With the text tied to both parent edges and a bias of 0.5, the text is
                    // centered and the left image sits drawablePadding before its start.
                    rect.setHorizontalBias(mTextView!!.id, 0.5f)

                }
            }
        }
        rect.applyTo(mTopContainer)
    }



    /**
     * Focus is mirrored as the children's hovered state, so their drawables can style focus
     * through it.
     */
    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        mTextView?.isHovered = gainFocus
        mRightImageView?.isHovered = gainFocus
        mLeftImageView?.isHovered = gainFocus
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }

    override fun setActivated(activated: Boolean) {
        mTextView?.isActivated = activated
        mRightImageView?.isActivated = activated
        mLeftImageView?.isActivated = activated
        super.setActivated(activated)
    }

    override fun setSelected(selected: Boolean) {
        if (isNeedOverrideSelectedLogic) {
            mTextView?.isActivated = selected
            mRightImageView?.isActivated = selected
            mLeftImageView?.isActivated = selected
        }
        super.setSelected(selected)
    }

    fun setMarginBeetweenTextAndLeftImage(margin: Int = 0) {
        // Changes the existing params in place. If they are not ConstraintLayout params, the safe
        // cast gives null and nothing changes.
        val param = mTextView?.layoutParams as? ConstraintLayout.LayoutParams
        param?.marginStart = margin
        mTextView?.requestLayout()
    }
}
