/*
 * A focusable card for a "see all" entry in a movie row. Each time seeAllItem is assigned, the
 * setter reloads the fixed bg_see_all drawable into vSeeAllBG through Glide, with a transformation
 * built by GlideHelper. Only the act of assigning matters: the value itself never changes what is
 * shown.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.items

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.request.RequestOptions
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.vod_core.entity.VodSeeAllItem
import com.tordanor.android.vod_ui.R

class StbSeeAllItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.stb_see_all_item_view, this)
        isFocusable = true
        isFocusableInTouchMode = true
    }

    var seeAllItem: VodSeeAllItem? = null
        set(value) {
            field = value

            // This runs for every assignment, null included, and restarts the same background load
            // each time.
            setImageMock(value)
        }


    private fun setImageMock(value: VodSeeAllItem?) {
        // StbVodItemView passes the same argument to this helper.
        val transformation = GlideHelper.getMultipleCenterCropTransforamtion(10)

        GlideApp.with(context)
            .load(R.drawable.bg_see_all)
            .apply(RequestOptions.bitmapTransform(transformation))
            .into(findViewById(R.id.vSeeAllBG) as AppCompatImageView)
    }
}
