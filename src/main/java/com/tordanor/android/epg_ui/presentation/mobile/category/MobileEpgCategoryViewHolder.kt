/*
 * Binds one category row by setting its display name and its text colors, and creates rows with a
 * shared click listener. The name comes from showedName, with localized captions passed in for the
 * special "all" and "others" categories. The companion also formats a name with a count appended.
 */
package com.tordanor.android.epg_ui.presentation.mobile.category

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
import com.tordanor.android.epg_ui.R

class MobileEpgCategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    internal val categoryNameView = view.findViewById<AppCompatTextView>(R.id.mobile_epg_category_name)

    fun bind(category: TvCategory?) {
        // A null category leaves the view untouched, so a recycled row keeps the text it had
        // before.
        category?.let {
            categoryNameView.text = it.showedName(allCategoryName = categoryNameView.context.getString(R.string.all_category_caption),
                    otherCategoryName = categoryNameView.context.getString(R.string.others_category_caption))

            categoryNameView?.apply {
                // Builds a color state list from the theme's accent color and header text color.
                setTextColor(
                        getTextColorStateListSelectedUnselected(
                                context.getColorFromAttr(R.attr.custom_theme_accent_color),
                                categoryNameView.context.getColorFromAttr(R.attr.custom_theme_header_text_color)))
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup, viewFabric: ViewsFabric, categoryClickListener: View.OnClickListener): MobileEpgCategoryViewHolder {
            // Inflates with attachToRoot false, because RecyclerView attaches the row itself.
            val v: View = LayoutInflater.from(parent.context).inflate(R.layout.mobile_epg_category_item, parent, false)

            return MobileEpgCategoryViewHolder(v).apply { itemView.setOnClickListener(categoryClickListener) }
        }

        fun replaceToNameWithCount(name: String?, count: Int): String {
            // Adds no space, e.g. ("Sports", 12) gives "Sports(12)", and a null name gives
            // "null(12)".
            return "$name($count)"
        }
    }
}
