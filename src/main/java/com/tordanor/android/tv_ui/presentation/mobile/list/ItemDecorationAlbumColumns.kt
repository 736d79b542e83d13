/*
 * Grid item decoration that spreads a fixed spacing, in pixels, evenly between the columns of a
 * grid and puts the same spacing above every row but the first. The column count can change when
 * the grid switches layout.
 */
package com.tordanor.android.tv_ui.presentation.mobile.list

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemDecorationAlbumColumns(private val spacing: Int, private var spanCount: Int = 1) : RecyclerView.ItemDecoration() {

    fun setSpanCount(spanCount: Int) {
        this.spanCount = spanCount
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || spanCount <= 0) return
        val column = position % spanCount
        outRect.left = column * spacing / spanCount
        outRect.right = spacing - (column + 1) * spacing / spanCount
        if (position >= spanCount) outRect.top = spacing
    }
}
