/*
 * Shows an EmptyObject's message as a non-focusable item: the layout is inflated into this frame
 * on construction, and assigning emptyObject updates the text view inside it.
 */
package com.tordanor.android.base_ui.stb.base_lean_back

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import com.tordanor.android.base_core.domain.EmptyObject
import com.tordanor.android.base_ui.R

class EmptyObjectItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Setting null clears the label; the lookup relies on the layout inflated in init having
     * already run.
     */
    var emptyObject: EmptyObject? = null
        set(value) {
            field = value
            val textView = findViewById<AppCompatTextView>(R.id.emptyObjectId)
            textView.text = value?.message
        }

    init {
        View.inflate(context, R.layout.stb_movie_empty_object_item_view, this)
        isFocusable = false
        isFocusableInTouchMode = false
    }
}
