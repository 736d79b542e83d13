/*
 * Hosts a single row presenter's view inside a frame inflated from a layout, and binds a ListRow
 * to it. The presenter and the adapter can be given in either order: each setter calls
 * updateAdapter, which binds only once both a view holder and a ListRow exist. Detaching from the
 * window drops the view holder, so a presenter must be set again before later adapter changes are
 * bound.
 */
package com.tordanor.android.base_ui.stb.base_lean_back

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter

import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.stb.base_lean_back.java_part.LeanListRowPresenter

open class LeanFrameHorizontalGridView : FrameLayout {
    private var leanRowGridPresenter: LeanListRowPresenter? = null
    protected var mGridViewHolder: Presenter.ViewHolder? = null
    private  var gridDock: FrameLayout? = null
    /**
     * Last row given to setAdapter, kept so it can be bound when the presenter arrives later.
     */
    private var mAdapter: ListRow? = null

    var adapter: ListRow?
        get() = mAdapter
        @JvmName("setAdapterProperty")
        set(value) {
            value?.let { setAdapter(it) }
        }

    /**
     * Property form of setGridPresenter, as some rows assign it.
     */
    var gridPresenter: RowPresenter?
        get() = leanRowGridPresenter
        @JvmName("setGridPresenterProperty")
        set(value) {
            setGridPresenter(value)
        }

    constructor(context: Context) : super(context) {
        initComponent(getContext())
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initComponent(getContext())
    }

    constructor(context: Context, attrs: AttributeSet?,defStyle:Int) : super(context, attrs, defStyle) {
        initComponent(getContext())
    }

    constructor(context: Context, attrs: AttributeSet?,defStyle:Int, defRes:Int) : super(context, attrs, defStyle, defRes) {
        initComponent(getContext())
    }

    fun initComponent(context: Context) {
        LayoutInflater.from(context).inflate(
                R.layout.stb_lean_browse_rows_frame_layout, this)
        gridDock = findViewById(R.id.browse_grid_dock)
    }

    /**
     * Throws IllegalArgumentException on null and ClassCastException if the presenter is not a
     * LeanListRowPresenter; the view holder is created against the dock, but its view is added to
     * this frame itself, in place of any row view an earlier presenter added.
     */
    fun setGridPresenter(gridPresenter: RowPresenter?) {
        requireNotNull(gridPresenter) { "Grid presenter may not be null" }
        leanRowGridPresenter = gridPresenter as LeanListRowPresenter
        mGridViewHolder = leanRowGridPresenter!!.onCreateViewHolder(gridDock)
        // The row view of an earlier presenter stays in the frame even after a detach drops its
        // holder, so every view after the dock goes before the new one is added.
        removeViews(1, childCount - 1)
        addView(mGridViewHolder!!.view)
        updateAdapter()
    }

    public fun setAdapter(adapter: ListRow) {
        mAdapter = adapter
        updateAdapter()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mGridViewHolder = null

    }

    protected fun updateAdapter() {
        mGridViewHolder?.let { holder ->
            mAdapter?.let { adapter ->
                leanRowGridPresenter!!.onBindViewHolder(holder, adapter)
            }
        }
    }
}
