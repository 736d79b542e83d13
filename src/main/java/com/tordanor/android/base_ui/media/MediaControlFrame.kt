/*
 * A ConstraintLayout that lets one optional listener intercept key, pre-IME key, shortcut and
 * touch dispatch, and hear size changes. When the listener returns true, the event is consumed.
 * When it returns false, or there is no listener, normal dispatch to children runs. The frame also
 * keeps one global focus-change listener, registered on and removed from its ViewTreeObserver by
 * paired calls.
 */
package com.tordanor.android.base_ui.media

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import com.tordanor.android.base_core.qa.SPlog

class MediaControlFrame @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var onMediaControlFrameEventListener: OnMediaControlFrameEventListener? = null

    fun setOnMediaControlFrameEventListener(listener: OnMediaControlFrameEventListener?) {
        onMediaControlFrameEventListener = listener
    }

    /**
     * Holds only the latest listener passed to addGlobalListener; it is null until that is called.
     */
    private var onGlobalFocusChangeListener: ViewTreeObserver.OnGlobalFocusChangeListener? = null

    /**
     * Every method has a default, so implementers override only what they need. The false defaults
     * leave events to the frame.
     */
    interface OnMediaControlFrameEventListener {

        fun dispatchKeyEvent(event: KeyEvent): Boolean {
            return false
        }

        fun dispatchKeyEventPreIme(event: KeyEvent): Boolean {
            return false
        }

        fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
            return false
        }

        fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            return false
        }

        fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {}
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The == true check treats a missing listener the same as one returning false.
        return if (onMediaControlFrameEventListener?.dispatchKeyEvent(event) == true) {
            true
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    override fun dispatchKeyEventPreIme(event: KeyEvent): Boolean {
        return if (onMediaControlFrameEventListener?.dispatchKeyEventPreIme(event) == true) {
            true
        } else {
            super.dispatchKeyEventPreIme(event)
        }
    }

    override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
        return if (onMediaControlFrameEventListener?.dispatchKeyShortcutEvent(event) == true) {
            true
        } else {
            super.dispatchKeyShortcutEvent(event)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The listener sees each touch before any child does; returning true keeps that event from
        // every child.
        return if (onMediaControlFrameEventListener?.dispatchTouchEvent(ev) == true) {
            true
        } else {
            super.dispatchTouchEvent(ev)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The listener is told after the layout's own size handling, with the new and previous
        // sizes in pixels.
        super.onSizeChanged(w, h, oldw, oldh)

        onMediaControlFrameEventListener?.onSizeChanged(w, h, oldw, oldh)
    }

    fun addGlobalListener(onGlobalFocusChangeListener: ViewTreeObserver.OnGlobalFocusChangeListener) {
        // Stored so removeGlobalFocus can later unregister this same instance; a later call
        // replaces the stored reference.
        this.onGlobalFocusChangeListener = onGlobalFocusChangeListener
        SPlog.d("Global", " addGlobalListener $onGlobalFocusChangeListener viewTreeObserver $viewTreeObserver ")
        viewTreeObserver?.addOnGlobalFocusChangeListener(onGlobalFocusChangeListener)
    }

    fun removeGlobalFocus() {
        SPlog.d("Global", " removeGlobalFocus $onGlobalFocusChangeListener viewTreeObserver $viewTreeObserver ")
        // Unregisters the stored listener from the observer the view currently has.
        viewTreeObserver?.removeOnGlobalFocusChangeListener(
            onGlobalFocusChangeListener
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }
}
