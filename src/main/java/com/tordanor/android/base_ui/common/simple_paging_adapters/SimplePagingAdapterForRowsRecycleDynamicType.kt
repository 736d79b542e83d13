/*
 * RecyclerView adapter base whose paging engine is created later through initPagingEngine, so data
 * and target position can be supplied after construction; each bind then reports its position to
 * the engine.
 */
package com.tordanor.android.base_ui.common.simple_paging_adapters

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.getPageByPosition

abstract class SimplePagingAdapterForRowsRecycleDynamicType<T : RecyclerView.ViewHolder>() : RecyclerView.Adapter<T>() {

    private var simplePagingEngine: SimplePagingEngine? = null
    var targetPosition = 0

    fun initPagingEngine(pagedData: Map<Int, List<*>>,
                         targetPosition: Int, pageSize: Int, eventListener: SimplePagingEventListener?) {
        this.targetPosition = targetPosition
        simplePagingEngine = SimplePagingEngine(pagedData, pageSize, eventListener, getPageByPosition(targetPosition, pageSize))
    }

    /**
     * Until initPagingEngine runs, binding triggers no paging; subclasses overriding this must
     * call super to keep paging.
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
