/*
 * Check box for selecting list items; setChecked(checked, animate) sets the state with the
 * drawable's transition, or jumps straight to it when animate is false.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox

class SmoothCheckBox @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = androidx.appcompat.R.attr.checkboxStyle
) : AppCompatCheckBox(context, attrs, defStyleAttr) {

    fun setChecked(checked: Boolean, animate: Boolean) {
        isChecked = checked
        if (!animate) jumpDrawablesToCurrentState()
    }
}
