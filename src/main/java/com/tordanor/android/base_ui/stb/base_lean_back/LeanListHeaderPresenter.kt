/*
 * Renders row headers from a layout, writing the ListRow header's name into a label and fading the
 * header with its selection level.
 */
package com.tordanor.android.base_ui.stb.base_lean_back

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowHeaderPresenter

import com.tordanor.android.base_ui.R

class LeanListHeaderPresenter : RowHeaderPresenter() {
    private var mUnselectedAlpha = 0.4f

    override fun onCreateViewHolder(viewGroup: ViewGroup): ViewHolder {
        val inflater = viewGroup.context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v: View
        // Inflated without a parent, so the layout params of the XML root are not applied and the
        // row framework attaches the view.
        v = inflater.inflate(R.layout.tv_list_row_header_item, null)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, o: Any) {
        val row = o as ListRow
        val headerItem = row.headerItem
        val label = viewHolder.view.findViewById<TextView>(R.id.tv_list_row_header_label)
        label.text = headerItem.name
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {}

    override fun onSelectLevelChanged(holder: ViewHolder) {
        // Alpha runs linearly from 0.4 when unselected to 1.0 when fully selected; a select level
        // of 0.5 gives 0.4 + 0.5 × 0.6 = 0.7.
        holder.view.alpha = mUnselectedAlpha + holder.selectLevel * (1.0f - mUnselectedAlpha)
    }

    companion object {
        private val TAG = LeanListHeaderPresenter::class.java.simpleName
    }
}
