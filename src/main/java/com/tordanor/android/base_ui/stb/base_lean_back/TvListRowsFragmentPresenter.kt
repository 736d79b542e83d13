/*
 * Presents TvListRow items as horizontal leanback lists with a custom header presenter, rounded
 * item corners and fixed side padding. Binding copies each row's numRows into its grid and pads
 * the header before the standard bind runs.
 */
package com.tordanor.android.base_ui.stb.base_lean_back

import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.ListRowView
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.ShadowOverlayHelper
import com.tordanor.android.base_ui.R

class TvListRowsFragmentPresenter(cornerRadius: Int) : ListRowPresenter() {

    /**
     * The constructor argument always replaces the 10; the value is used only for the shadow
     * overlay's corner radius.
     */
    private var cornerRadius = 10

    init {
        this.cornerRadius = cornerRadius
        ListRowPresenter()
        setHeaderPresenter(LeanListHeaderPresenter())
        enableChildRoundedCorners(true)
    }

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any) {

        // Items must be TvListRow; any other Row type fails this cast.
        val rows = (item as TvListRow).numRows
        (holder as ViewHolder).gridView.setNumRows(rows)

        val view = holder.view
        val arrowSize = view.context.resources.getDimension(R.dimen.stb_90px_dp).toInt()
        (holder as ViewHolder).headerViewHolder.view.setPadding(arrowSize, 0, 0, 0)

        // Rows are set before super binds, so layout uses the requested row count.
        super.onBindRowViewHolder(holder, item)
    }

    override fun initializeRowViewHolder(holder: RowPresenter.ViewHolder) {
        super.initializeRowViewHolder(holder)
        var listRowView = holder.view as ListRowView
        val right = listRowView.paddingEnd
        val bottom = listRowView.paddingBottom
        // Raw pixel values; turning off clipping lets zoomed items draw into the padding.
        listRowView.setPadding(90, listRowView.paddingTop, 30, bottom)
        listRowView.clipToPadding = false
    }

    /**
     * Returning false stops the default select effect on each child.
     */
    override fun isUsingDefaultListSelectEffect(): Boolean {
        return false
    }

    override fun createShadowOverlayOptions(): ShadowOverlayHelper.Options {
        val dynamicZ: ShadowOverlayHelper.Options = ShadowOverlayHelper.Options()
        dynamicZ.roundedCornerRadius(cornerRadius)
        return dynamicZ
    }

    companion object {
        private val TAG = TvListRowsFragmentPresenter::class.java.simpleName
    }
}
