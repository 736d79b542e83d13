/*
 * Builds and fills one row of the category list. create inflates the row, attaches the adapter's
 * shared click and key listeners and paints its text colour once, while bind runs on every reuse
 * to set the caption and the right-hand chevron.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.category

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_ui.common.TextAndImageView
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.showedName
import com.tordanor.android.vod_ui.R

class StbCategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup, painter: ViewsFabric.BaseStbViewPainter, categoryClickListener: View.OnClickListener,
                   categoryKeyListener: View.OnKeyListener): StbCategoryViewHolder {
            // The layout's root must be a TextAndImageView; any other root makes this cast throw.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.stb_category_item, parent, false) as TextAndImageView
            view.isFocusable = true
            val holder = StbCategoryViewHolder(view)
            view.setOnClickListener(categoryClickListener)
            view.setOnKeyListener(categoryKeyListener)
            painter.paintTextColorHoveredUnFocusSelectedInButtonsSecondaryMainText((holder.itemView as TextAndImageView).mTextView)
            return holder
        }
    }

    fun bind(category: MovieCategory?) {
        // A null category leaves whatever the row showed before.
        category?.let {
            (itemView as TextAndImageView).setText(it.showedName(allCategoryCaption = itemView.context.getString(R.string.all_category_caption),
                    lastAddedCaption = itemView.context.getString(R.string.last_added_caption)))
            // The chevron marks categories that have subcategories; setting null clears it, so a
            // reused row does not keep a previous category's arrow.
            if (it.subCategories.isNullOrEmpty()) {
                (itemView as TextAndImageView).setRightImage(null)
            } else {
                val image = itemView.context.getDrawable(R.drawable.tv_ic_chevron_right_selector)
                (itemView as TextAndImageView).setRightImage(image)
            }
        }
    }
}
