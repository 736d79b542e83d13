/*
 * Draws a subcategory card inside a movie row: a rounded background image chosen by item id, with
 * the item's name on top. The card style is built once per holder, and bind loads the background
 * with Glide.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.main_screen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_ui.R

class MobileMoviesCategoryHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        fun create(parent: ViewGroup): MobileMoviesCategoryHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.movie_child_recycler_subcategory, parent, false)
            return MobileMoviesCategoryHolder(view)
        }
    }

    private val textView: AppCompatTextView? = itemView.findViewById(R.id.movie_category_name)
    private val imageView: ImageView? = itemView.findViewById(R.id.child_imageView)

    /**
     * Applies a rounded center-crop whose radius comes from a dimension resource; it is built once
     * in init and reused on every bind.
     */
    private lateinit var requestOptions: RequestOptions

    init {
        requestOptions = RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterCropTransforamtion(itemView?.context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!))
    }

    fun bind(item: Vod) {
        val circlesArray = itemView.context.resources.obtainTypedArray(R.array.mobile_vod_sub_categories_bg)
        // The index wraps around the typed array, so with 4 backgrounds an item with id 10 uses
        // index 2; if that entry is not a resource, mobile_card_1 is used instead.
        val currentItemBackGroundRes = circlesArray.getResourceId((item.id % circlesArray.length()), R.drawable.mobile_card_1)
        imageView?.let { image ->
            GlideApp.with(image).load(currentItemBackGroundRes)
                    .apply(requestOptions)
                    .into(image)
        }
        textView?.text = item.name
        // Returns the TypedArray to the system pool, which is allowed only after the last read
        // from it.
        circlesArray.recycle()
    }
}
