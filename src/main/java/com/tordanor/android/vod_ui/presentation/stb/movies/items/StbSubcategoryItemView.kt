/*
 * A focusable subcategory card that shows a category's display name over a background image.
 * Assigning movieCategory runs setImageMock. That method picks a background from the
 * vod_sub_categories_bg resource array using the category id, writes the name, and loads the image
 * through Glide into vStbCategoryBGImageView.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.items

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.request.RequestOptions
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.showedName
import com.tordanor.android.vod_ui.R

class StbSubcategoryItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.stb_category_item_view, this)
        isFocusable = true
        isFocusableInTouchMode = true
    }

    var movieCategory: MovieCategory? = null
        set(value) {
            field = value

            setImageMock(value)
        }

    private fun setImageMock(movieCategory: MovieCategory?) {
        val transformation = GlideHelper.getMultipleCenterCropTransforamtion(5)
        val categoriesBgArray = context.resources.obtainTypedArray(R.array.vod_sub_categories_bg)
        // The background index is the category id modulo the array length, so ids wrap around the
        // array. For example, id 7 with a 4-entry array gives index 3. A null category uses index
        // 0. R.drawable.cards1 is used when the chosen entry holds no resource.
        val resId = categoriesBgArray.getResourceId(movieCategory?.let { it.id % categoriesBgArray.length() } ?: 0, R.drawable.cards1)
        categoriesBgArray.recycle()
        // The caption is written only for a non-null category. A null assignment leaves the text
        // view's earlier text unchanged and only reloads the background.
        if(movieCategory != null){
            (findViewById(R.id.vStbCategoryTextView) as AppCompatTextView).text = movieCategory.showedName(
                allCategoryCaption = context.getString(R.string.all_category_caption),
                lastAddedCaption = context.getString(R.string.last_added_caption))

            // showedName gets the "all" and "last added" captions from string resources and uses
            // them to produce the caption above.
            GlideApp.with(context)
                .load(resId)
                .apply(RequestOptions.bitmapTransform(transformation)).into(findViewById(R.id.vStbCategoryBGImageView) as AppCompatImageView)
        }else{
            GlideApp.with(context)
                .load(resId)
                .apply(RequestOptions.bitmapTransform(transformation)).into(findViewById(R.id.vStbCategoryBGImageView) as AppCompatImageView)
        }
    }
}
