/*
 * Holds one category entry's text view. It is built through create, so the shared key listener is
 * set once per holder rather than on every bind. bind stores the category id, shows the name from
 * showedName using both caption strings from resources, and sets a click handler that marks the
 * view selected and tells the listener to switch to that category.
 */
package com.tordanor.android.epg_ui.presentation.stb.category

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.showedName
import com.tordanor.android.epg_ui.R

class StbEpgCategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * This stays -1 until bind receives a non-null category. A null category leaves the earlier
     * id, text and click handler in place.
     */
    var categoryId: Int = -1
    val categoryNameView: AppCompatTextView = view.findViewById(R.id.stb_epg_category_name)

    fun bind(category: TvCategory?, listener: StbEpgCategoryAdapter.CategoryEventListener) {
        if (category != null) {
            categoryId = category.id
            var selectedAllCategoryCaption: String = categoryNameView.context.getString(R.string.all_category_caption)
            categoryNameView.text = category.showedName(
                allCategoryName = selectedAllCategoryCaption,
                otherCategoryName = categoryNameView.context.getString(R.string.others_category_caption)
            )
            categoryNameView.setOnClickListener(View.OnClickListener {
                it.isSelected = true
                listener.`switch`(category)
            })
        }
    }

    companion object {

        fun create(parent: ViewGroup, categoryKeyListener: View.OnKeyListener): StbEpgCategoryViewHolder {
            val viewHolder = StbEpgCategoryViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.stb_epg_category_item, parent, false)
            )
            viewHolder.categoryNameView.setOnKeyListener(categoryKeyListener)
            return viewHolder
        }

        /**
         * Appends the count in parentheses with no space, so "News" and 12 give "News(12)", and a
         * null name gives "null(12)".
         */
        fun replaceToNameWithCount(name: String?, count: Int): String {
            return "$name($count)"
        }
    }
}
