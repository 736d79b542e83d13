/*
 * Load state of one page in the simple paging adapters.
 */
package com.tordanor.android.base_ui.common.simple_paging_adapters

enum class PageState {
    READY_TO_LOADING,
    LOADING,
    LOADED
}
