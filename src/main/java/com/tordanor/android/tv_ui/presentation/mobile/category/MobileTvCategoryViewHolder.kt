/*
 * Binds one category row: the inflated layout's root is cast to AppCompatTextView, so
 * mobile_tv_category_item must be a single text view. The click listener is attached once at
 * creation, while bind only sets the text and its colours.
 */
package com.tordanor.android.tv_ui.presentation.mobile.category

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.showedName
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.base_ui.views_fabric.getTextColorStateListSelectedUnselected
import com.tordanor.android.tv_ui.R

class MobileTvCategoryViewHolder(private var view: View) : RecyclerView.ViewHolder(view) {

    /**
     * A null category changes nothing, so the row keeps the text and colours from its previous
     * bind.
     */
    fun bind(category: TvCategory?) {
        // The all and others categories get localized captions through showedName; the colour
        // state list is built from the accent and header-text theme colours, so a change of
        // isSelected recolours the text without a rebind.
        category?.let {
            (view as AppCompatTextView).text = category.showedName(
                allCategoryName = view.context.getString(R.string.all_category_caption),
                otherCategoryName = view.context.getString(R.string.others_category_caption)
            )
            (view as AppCompatTextView).setTextColor(
                getTextColorStateListSelectedUnselected(
                    view.context.getColorFromAttr(R.attr.custom_theme_accent_color),
                    view.context.getColorFromAttr(R.attr.custom_theme_header_text_color)
                )
            )
        }
    }

    companion object {
        fun create(parent: ViewGroup, painter: ViewsFabric.BaseMobViewPainter, categoryClickListener: View.OnClickListener): MobileTvCategoryViewHolder {
            // attachToRoot is false because the RecyclerView attaches the item view itself.
            return MobileTvCategoryViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.mobile_tv_category_item, parent, false))
                .also {
                    it.itemView.setOnClickListener(categoryClickListener)
                }
        }
    }
}
