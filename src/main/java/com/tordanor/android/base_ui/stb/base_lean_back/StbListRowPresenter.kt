/*
 * Configures a single-row Leanback list row presenter and relays its item selection and click
 * events to listeners set from outside. createRowViewHolder tunes the row's grid and attaches
 * private forwarding listeners, which call whatever external listener is set at the time of the
 * event, so listeners may be set before or after the row is created. The most recently created row
 * holder is kept and exposed through viewHolder.
 */
package com.tordanor.android.base_ui.stb.base_lean_back

import android.view.ViewGroup

import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.BaseOnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter

import com.tordanor.android.base_ui.stb.base_lean_back.java_part.LeanListRowPresenter

/**
 * Paddings and spacings default to 50, 20, 20, 10 and 10 and go to the base presenter with the
 * zoom factor; windowAligmentOffsetPercent is applied to each created row's grid.
 */
abstract class StbListRowPresenter(focusZoomFactor:Int,
                                        var windowAligmentOffsetPercent:Float,
                                        leftRightPadding:Int = 50, topPadding:Int = 20,
                                        bottomPadding:Int = 20,gridVerticalSpacing:Int = 10, gridHorizontalSpacing:Int = 10)
    : LeanListRowPresenter(focusZoomFactor, leftRightPadding, topPadding, bottomPadding,
        gridVerticalSpacing,gridHorizontalSpacing) {

    private var listRowItemViewClickedListener : BaseOnItemViewClickedListener<Any>? = null
    private var listRowItemViewSelectedListener : BaseOnItemViewSelectedListener<Any>? = null

    private lateinit var rowViewHolder : ViewHolder

    /**
     * Reading this before any row holder has been created throws
     * UninitializedPropertyAccessException.
     */
    val viewHolder : ViewHolder
        get() = rowViewHolder

    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
        rowViewHolder = super.createRowViewHolder(parent) as ViewHolder
        rowViewHolder.gridView.setWindowAlignmentOffsetPercent(windowAligmentOffsetPercent)
        rowViewHolder.gridView.setNumRows(1)
        rowViewHolder.gridView.isFocusable = true
        rowViewHolder.gridView.isFocusableInTouchMode = true
        rowViewHolder.setOnItemViewSelectedListener(onItemViewSelectedListener)
        rowViewHolder.setOnItemViewClickedListener(onItemViewClickedListener)
        // The row is marked selected at creation, so it shows its selected state without waiting
        // for focus.
        setRowViewSelected(rowViewHolder,true)
        return rowViewHolder
    }

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(holder, item)
    }

    override fun onUnbindRowViewHolder(holder: RowPresenter.ViewHolder) {

        super.onUnbindRowViewHolder(holder)
    }

    fun setListRowItemViewClickedListener(listRowItemViewClickedListener : BaseOnItemViewClickedListener<Any>?) {
        this.listRowItemViewClickedListener = listRowItemViewClickedListener
    }

    fun setListRowItemViewSelectedListener(listRowItemViewSelectedListener : BaseOnItemViewSelectedListener<Any>?) {
        this.listRowItemViewSelectedListener = listRowItemViewSelectedListener
    }


    /**
     * Forwards to the external listener when one is set; otherwise the event is dropped.
     */
    private val onItemViewSelectedListener = object : BaseOnItemViewSelectedListener<Any> {
        override fun onItemSelected(holder1: Presenter.ViewHolder?, item: Any?, holder2: RowPresenter.ViewHolder?, row: Any?) {
            listRowItemViewSelectedListener?.onItemSelected(holder1, item, holder2, row)
        }
    }

    private  val onItemViewClickedListener = object : BaseOnItemViewClickedListener<Any> {
        override fun onItemClicked(holder1: Presenter.ViewHolder?, item: Any?, holder2: RowPresenter.ViewHolder?,row: Any?) {
            listRowItemViewClickedListener?.onItemClicked(holder1, item, holder2, row)
        }
    }
}
