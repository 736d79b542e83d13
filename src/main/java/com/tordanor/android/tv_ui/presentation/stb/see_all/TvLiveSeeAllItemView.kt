/*
 * Draws the see-all tile of a live TV row as a focusable frame inflated from a layout. Assigning
 * seeAllItem redraws it: the background comes from a theme attribute, and the item count is shown
 * only when it is positive.
 */
package com.tordanor.android.tv_ui.presentation.stb.see_all

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.request.RequestOptions
import com.tordanor.android.base_core.domain.tv_core.LiveSeeAllItem
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.tv_ui.R

class TvLiveSeeAllItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Focusable in touch mode as well, so the tile can take focus from both D-pad and touch
     * navigation.
     */
    init {
        inflate(context, R.layout.tv_live_see_all, this)
        this.isFocusable = true
        this.isFocusableInTouchMode = true
    }

    var seeAllItem: LiveSeeAllItem? = null
        set(value) {
            field = value
            // The background reloads on every assignment, including null, through a transformation
            // built with the argument 10.
            val defaultLogoOption = RequestOptions
                .bitmapTransform(GlideHelper.getMultipleCenterCropTransforamtion(10))
            GlideApp.with(context)
                .load(getResIdFromAttribute(context, R.attr.tv_live_see_all))
                .apply(defaultLogoOption)
                .into(this@TvLiveSeeAllItemView.findViewById<AppCompatImageView>(R.id.vSeeAllBG))
            // A null item or a count of zero clears the count text.
            if (value != null && value.itemsInCategory > 0) {
                findViewById<AppCompatTextView>(R.id.vStbSeeAllItemCountTextView).text =
                    context.getString(R.string.atb_seeall_item_count, value.itemsInCategory)
            } else {
                findViewById<AppCompatTextView>(R.id.vStbSeeAllItemCountTextView).text = ""
            }
        }
}
