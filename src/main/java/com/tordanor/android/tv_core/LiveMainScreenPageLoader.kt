/*
 * Loads one page of TV categories for the live main screen. It takes a slice of the category list
 * starting at startPagePosition and fetches each category's content in parallel on the IO
 * dispatcher. Each result goes to the strategy as it completes. After every fetch finishes, the
 * page number and the collected results go to the presenter in a single refresh.
 */
package com.tordanor.android.tv_core

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.getPageByPosition
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class LiveMainScreenPageLoader(private val tuc: TvUseCase, private val startPagePosition: Int, private val isNeedSeeAllButton: Boolean) {
    suspend fun loadPage(scope: CoroutineScope) {
        val categoryList = tuc.tVRepository.getTvCategoryList().data ?: listOf()

        // Keyed by category id and written from parallel IO coroutines, hence a concurrent map.
        val resultMap = ConcurrentHashMap<Int, List<BaseNameEntity>>()

        val deferredList = ArrayList<Deferred<Any>>()

        // Take one page of categories starting at startPagePosition, or the rest of the list if shorter
        val newPageCategories = ArrayList<TvCategory>()
        // With rowPageSize 10 and 25 categories, start 10 takes indices 10 to 19, while start 20
        // fails this test and takes 20 to 24.
        if (startPagePosition + tuc.model.rowPageSize <= categoryList.size && categoryList.size > tuc.model.rowPageSize) {
            newPageCategories.addAll(categoryList.subList(startPagePosition, startPagePosition + tuc.model.rowPageSize))
        } else if (startPagePosition <= categoryList.size) {
            newPageCategories.addAll(categoryList.subList(startPagePosition, categoryList.size))
        }

        with(scope) {
            for (tvCategory in newPageCategories) {
                val defer = this.async(Dispatchers.IO) {
                    val result = try {
                        (tuc.tVRepository.getCategoryContentForMainScreen(tvCategory, 36, isNeedSeeAllButton))
                    } catch (ex: Exception) {
                        DataResult.error(ex.message, null, ex)
                    }

                    result.data?.let { resultMap[tvCategory.id] = it }
                    tuc.strategy.manageLiveMainScreenResult(category = tvCategory, dataResult = result)
                }

                deferredList.add(defer)
            }
            // Waiting here means the presenter refresh sees every category of the page.
            deferredList.awaitAll()

            tuc.tvPresenter.refreshLiveMainScreenContent(Pair(getPageByPosition(startPagePosition, tuc.model.rowPageSize), resultMap))
        }
    }
}
