/*
 * RecyclerView adapter base that builds its SimplePagingEngine at construction, which requests the
 * page containing targetPosition at once. Each bound position is forwarded to the engine so it can
 * load adjacent pages, and updatePageState relays load results back.
 */
package com.tordanor.android.base_ui.common.simple_paging_adapters

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.getPageByPosition

abstract class SimplePagingAdapterForRowsRecycleType<T : RecyclerView.ViewHolder>(pageSize: Int,
                                                                                  eventListener: SimplePagingEventListener?,
                                                                                  pagedData: Map<Int, List<*>>,
                                                                                  var targetPosition: Int) : RecyclerView.Adapter<T>() {
    private var simplePagingEngine: SimplePagingEngine? = null

    init {
        this.simplePagingEngine = SimplePagingEngine(pagedData, pageSize, eventListener, getPageByPosition(targetPosition, pageSize))
    }

    /**
     * Subclasses must call super here, otherwise bound positions never reach the engine and no
     * more pages load.
     */
    override fun onBindViewHolder(holder: T, position: Int) {
        simplePagingEngine?.doPaging(position)
    }

    fun clearEnvironments() {
        simplePagingEngine = null
    }

    fun updatePageState(page: Int, state: PageState) {
        simplePagingEngine?.updatePageState(page, state)
    }
}
