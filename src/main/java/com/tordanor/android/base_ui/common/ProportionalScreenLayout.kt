/*
 * ConstraintLayout used as the body of the STB list cards; its children are placed by the
 * layout's own constraints and percentages, so the card keeps its proportions on any screen.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class ProportionalScreenLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr)
