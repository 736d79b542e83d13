/*
 * A ConstraintLayout that offers every key event to one optional listener before its normal
 * dispatch to children. When the listener returns true, the event counts as consumed and children
 * never see it. When it returns false, or no listener is set, the layout dispatches as usual.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import com.tordanor.android.base_core.qa.SPlog

class HandlerKeyByConstraintLayout : androidx.constraintlayout.widget.ConstraintLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    private var globalFragmentDispatchKeyListener: OnDispatchKeyListener? = null

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        SPlog.d("KEYHAND", "Key Handler " + event)
        return globalFragmentDispatchKeyListener?.onDispatchKey(event) == true
                || super.dispatchKeyEvent(event)
    }

    override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean {
        SPlog.d("KEYHAND", "Key Handler dispatchKeyShortcutEvent " + event)
        // Shortcut events take the same route, and they fall back to super.dispatchKeyShortcutEvent
        // for the shortcut dispatch.
        return event?.let {
            globalFragmentDispatchKeyListener?.onDispatchKey(it) == true
                    || super.dispatchKeyShortcutEvent(it)
        } ?: super.dispatchKeyShortcutEvent(event)
    }

    /**
     * Only one listener is kept. A new call replaces the old one, and a non-null parameter means
     * it cannot be cleared here.
     */
    fun setGlobalDispatchKeyListener(listener: OnDispatchKeyListener) {
        globalFragmentDispatchKeyListener = listener
    }


    interface OnDispatchKeyListener {
        fun onDispatchKey(event: KeyEvent): Boolean
    }

}
