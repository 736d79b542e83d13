/*
 * Performs one page load; completion must come back through updatePageState.
 */
package com.tordanor.android.base_ui.common.simple_paging_adapters

interface SimplePagingEventListener {
    fun doLoad(page: Int)
}
