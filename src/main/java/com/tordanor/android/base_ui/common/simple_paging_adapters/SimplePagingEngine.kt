/*
 * Schedules page loads one at a time for a paged list. The snapshot tracks each page's state, and
 * doPaging maps a visited index to its page and asks for that page or its neighbour in the scroll
 * direction. Requests made while a load is running wait on a stack. The caller's
 * SimplePagingEventListener performs each load and must answer with updatePageState(page, LOADED),
 * which releases the next waiting page; nothing is paged until the target page has loaded.
 */
package com.tordanor.android.base_ui.common.simple_paging_adapters

import com.tordanor.android.base_core.getEndPagePosition
import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.base_core.getStartPagePositionSubStyled
import com.tordanor.android.base_core.isNeedLoadNextPage
import com.tordanor.android.base_core.isNeedLoadPrevPage

import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap

class SimplePagingEngine(pagedData: Map<Int, List<*>>,
                         val pageSize: Int,
                         private var eventListener: SimplePagingEventListener?,
                         var targetPage: Int) {
    private var isLoadingProcessing: Boolean = false
    private var isTargetPageLoaded: Boolean = false
    private var prevPosition: Int = 0

    /**
     * Pages waiting while a load runs; push and pop make it last-in first-out, so the most
     * recently requested page loads next.
     */
    private val stack: ArrayDeque<Int> = ArrayDeque()
    private val snapshot: ConcurrentHashMap<Int, PageState> = ConcurrentHashMap()

    init {
        initSnapShot(pagedData)
        // Nothing is loading yet, so the target page is requested at once and marked LOADING.
        doLoadOrAddInStack(targetPage)
    }

    private fun initSnapShot(splitListByPages: Map<Int, List<*>>): ConcurrentHashMap<Int, PageState> {
        for (pageNumber in splitListByPages.keys)
            snapshot[pageNumber] = PageState.READY_TO_LOADING
        return snapshot;
    }

    fun doPaging(index: Int) {
        if (isTargetPageLoaded) {
            val startPositionPage = getPageByPosition(index, pageSize)

            val isNeedStateStartPage = isPageNeedLoad(startPositionPage)
            if (isNeedStateStartPage == PageState.READY_TO_LOADING) {
                doLoadOrAddInStack(startPositionPage)
            }

            // An index smaller than the last call counts as scrolling back; an equal or larger one
            // counts as scrolling forward.
            if (index < prevPosition) { //prev Page
                val startPagePositionSubStyled = getStartPagePositionSubStyled(startPositionPage, pageSize)
                if (startPositionPage != 0) {
                    val prevPage = startPositionPage - 1
                    val isNeedStatePrevPage = isPageNeedLoad(prevPage)
                    if (isNeedStatePrevPage == PageState.READY_TO_LOADING) {
                        if (isNeedLoadPrevPage(startPagePositionSubStyled, index)) {
                            doLoadOrAddInStack(prevPage)
                        }
                    }
                }
            } else { // next Page
                val endPositionPage = getEndPagePosition(startPositionPage, pageSize)
                // The last page is taken as snapshot.size - 1, which holds when page keys run from
                // 0 to n-1.
                if (startPositionPage != snapshot.size - 1) {
                    val nextPage = startPositionPage + 1
                    val isNeedStateNextPage = isPageNeedLoad(nextPage)
                    if (isNeedStateNextPage == PageState.READY_TO_LOADING) {
                        if (isNeedLoadNextPage(endPositionPage, index)) {
                            doLoadOrAddInStack(nextPage)
                        }
                    }
                }
            }
        }

        prevPosition = index
    }

    private fun isPageNeedLoad(pageNumber: Int): PageState? {
        return snapshot[pageNumber]
    }

    fun updatePageState(page: Int, state: PageState) {
        snapshot[page] = state
        if (state == PageState.LOADED) {
            if (page == targetPage) {
                isTargetPageLoaded = true
            }

            isLoadingProcessing = false
            // Each LOADED report frees the single loading slot and starts the most recently queued
            // page, marking it LOADING.
            if (stack.isEmpty().not()) {
                isLoadingProcessing = true

                val pageNeedLoad = stack.pop()
                snapshot[pageNeedLoad] = PageState.LOADING
                eventListener?.doLoad(pageNeedLoad)
            }
        }
    }

    private fun doLoadOrAddInStack(pageNumber: Int) {
        if (isLoadingProcessing) {
            // Queued pages stay READY_TO_LOADING in the snapshot, so without this check repeated
            // visits would queue them again.
            if (!stack.contains(pageNumber)) {
                stack.push(pageNumber)
            }
        } else {
            updatePageState(pageNumber, PageState.LOADING)
            isLoadingProcessing = true;
            eventListener?.doLoad(pageNumber)
        }
    }
}
