/*
 * Presenter contract that takes whole VodModel state updates and refreshed search results as Vod
 * lists.
 */
package com.tordanor.android.vod_core

import com.tordanor.android.VodModel
import com.tordanor.android.base_core.domain.BasePresenter

interface VodPresenter : BasePresenter {
    fun globalVodStateChanged(model: VodModel)
    fun refreshSearchResult(items: List<Vod>)
}
