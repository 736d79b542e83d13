/*
 * Pairs a text view with an optional icon drawn above its text. The icon is attached when the
 * object is built, and tinting replaces it with a wrapped, tinted copy.
 */
package com.tordanor.android.base_ui.views_fabric

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.drawable.DrawableCompat

class NavigationBarItemWithImgAndDesc(val textView: AppCompatTextView, private val topDrawable: Drawable?) {

    init {
        textView.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null)
    }

    fun setTintColorStateList(colorStateList: ColorStateList) {
        // With a null icon, tinting does nothing.
        topDrawable?.let {
            val tintedDrawable = DrawableCompat.wrap(it)
            DrawableCompat.setTintList(tintedDrawable, colorStateList)
            textView.setCompoundDrawablesWithIntrinsicBounds(null, tintedDrawable, null, null)
        }
    }

}
