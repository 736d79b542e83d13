/*
 * Leanback row adapter that drives a SimplePagingEngine. Every item read through get reports its
 * index, which lets the engine request neighbouring pages, and the page owner feeds load results
 * back through updatePageState. Construction immediately asks for the page holding targetPosition.
 */
package com.tordanor.android.base_ui.common.simple_paging_adapters

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRowPresenter

import com.tordanor.android.base_core.getPageByPosition

class SimplePagingAdapterForRowsLeanbackType(presenterSelector: ListRowPresenter, pageSize: Int,
                                             eventListener: SimplePagingEventListener?,
                                             pagedData: Map<Int, List<*>>,
                                             var targetPosition: Int) : ArrayObjectAdapter(presenterSelector) {
    private var simplePagingEngine: SimplePagingEngine? = null

    init {
        this.simplePagingEngine = SimplePagingEngine(pagedData, pageSize, eventListener, getPageByPosition(targetPosition, pageSize))
    }

    override fun get(index: Int): Any {
        simplePagingEngine?.doPaging(index)
        return super.get(index)
    }

    /**
     * After this, reads and state updates no longer reach the engine, so no further loads are
     * requested.
     */
    fun clearEnvironments() {
        simplePagingEngine = null
    }

    fun updatePageState(page: Int, state: PageState) {
        simplePagingEngine?.updatePageState(page, state)
    }
}
