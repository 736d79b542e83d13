/*
 * Holds one row of the category list and fills it from a MovieCategory. bind stores the category
 * id, sets the display name through showedName with localized captions for the special categories,
 * and applies a text color list that switches on the view's selected state. A right-arrow icon is
 * shown only when the category has subcategories. The adapter and its listener change the selected
 * flag, which picks the color.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.category

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.base_ui.views_fabric.getTextColorStateListSelectedUnselected
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.showedName
import com.tordanor.android.vod_ui.R

class MobileMoviesCategoryViewHolder(private var view: View, val viewFabric: ViewsFabric) : RecyclerView.ViewHolder(view) {
    companion object {
        /**
         * Inflates with attachToRoot false, so the parent supplies layout params while the
         * RecyclerView handles attaching the view.
         */
        fun create(parent: ViewGroup, viewFabric: ViewsFabric): MobileMoviesCategoryViewHolder {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.mobile_movies_category_item, parent, false)
            return MobileMoviesCategoryViewHolder(view, viewFabric)
        }
    }

    /**
     * Nullable because findViewById returns null if the layout has no view with that id; every use
     * is null-safe.
     */
    val categoryNameView: TextView? = view.findViewById(R.id.mobile_vod_category_name)
    /**
     * Stays -1 until bind receives a non-null category.
     */
    var categoryId: Int = -1

    fun bind(movieCategory: MovieCategory?) {
        // A null category leaves the holder as it is, so a reused holder keeps its previous text
        // and id.
        movieCategory?.let { category ->
            categoryId = category.id
            categoryNameView?.text = category.showedName(null, categoryNameView.context.getString(R.string.all_category_caption), categoryNameView.context.getString(R.string.last_added_caption))
            // Accent color when the view is selected, header text color otherwise, both read from
            // the current theme attributes.
            categoryNameView?.setTextColor(getTextColorStateListSelectedUnselected(view.context.getColorFromAttr(R.attr.custom_theme_accent_color), view.context.getColorFromAttr(R.attr.custom_theme_header_text_color)))

            // Null and empty both remove any drawable, which clears an arrow left over from a
            // previous binding of this holder.
            if (category.subCategories.isNullOrEmpty()) {
                categoryNameView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            } else {
                val arrowDrawable = itemView.context.getDrawable(R.drawable.ic_arrow_right_24dp)
                arrowDrawable?.setTint(ContextCompat.getColor(itemView.context, R.color.santa_grey_mob))
                categoryNameView?.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null)
            }
        }
    }
}
