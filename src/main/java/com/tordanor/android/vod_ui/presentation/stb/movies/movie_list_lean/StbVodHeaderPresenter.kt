/*
 * Draws Leanback row headers from the header_item layout. Binding reads the name from the
 * HeaderItem of each ListRow and puts it in the header_label text view. As a header's select level
 * changes, its alpha fades linearly from 0.4 to fully opaque.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowHeaderPresenter
import com.tordanor.android.vod_ui.R

class StbVodHeaderPresenter : RowHeaderPresenter() {
    private var mUnselectedAlpha: Float = 0.4f

    override fun onCreateViewHolder(parent: ViewGroup): RowHeaderPresenter.ViewHolder {

        val infalter = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rootView = infalter.inflate(R.layout.header_item, null)
        rootView.let { return RowHeaderPresenter.ViewHolder(rootView) }
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {

        // Every bound item must be a ListRow with a HeaderItem.
        val listRow = item as ListRow
        val header = listRow.headerItem as HeaderItem

        val rootView = viewHolder.view

        val mHeaderView = rootView.findViewById<View>(R.id.header_label) as TextView

        mHeaderView.text = header.name
    }

    override fun onSelectLevelChanged(holder: RowHeaderPresenter.ViewHolder) {
        // Alpha is 0.4 + level × 0.6. A level of 0 gives 0.4, 0.5 gives 0.7 and 1 gives 1.0.
        holder.view.alpha = mUnselectedAlpha + holder.selectLevel * (1.0f - mUnselectedAlpha)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {

    }

    companion object {
        private val TAG = StbVodHeaderPresenter::class.java.simpleName
    }
}
