/*
 * Routes every key event first to one listener that can be swapped at runtime. A true result
 * consumes the event; false, or no listener, hands it to the standard FrameLayout dispatch to
 * focused children.
 */
package com.tordanor.android.base_ui.stb.base_controls

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.FrameLayout

import com.tordanor.android.base_core.qa.SPlog

class HandlerKeyFrameLayout : FrameLayout {

    @set:JvmName("setGlobalFragmentDispatchKeyListenerProperty")
    var globalFragmentDispatchKeyListener: OnDispatchKeyListener? = null

    /**
     * Setter form of globalFragmentDispatchKeyListener, as the screens call it.
     */
    fun setGlobalFragmentDispatchKeyListener(listener: OnDispatchKeyListener?) {
        globalFragmentDispatchKeyListener = listener
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        SPlog.d("KEYHAND", "Key Handler $event")
        val localHandlingResult = globalFragmentDispatchKeyListener?.onDispatchKey(event)
        // With no listener the safe call yields null, so the event falls through to super. Only an
        // explicit true keeps child views from seeing the key.
        return if (localHandlingResult != null && localHandlingResult) {
            true
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    interface OnDispatchKeyListener {
        fun onDispatchKey(event: KeyEvent): Boolean
    }
}
