/*
 * Fetches the TV category list, then loads up to 36 main-screen items per category, each in its
 * own coroutine on the IO dispatcher. Each result goes to the strategy as soon as it arrives, and
 * nothing waits for these jobs.
 */
package com.tordanor.android.tv_core

import com.tordanor.android.base_core.domain.DataResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class LiveMainScreenContentLoader(
    private val tuc: TvUseCase,
    private val isNeedSeeAllButton: Boolean
) {
    suspend fun loadContent(scope: CoroutineScope) {
        // If the category list is null, nothing is launched.
        tuc.tVRepository.getTvCategoryList().data?.let {
            for (category in it) {
                with(scope) {
                    launch(Dispatchers.IO) {
                        val result = try {
                            tuc.tVRepository.getCategoryContentForMainScreen(category, 36, isNeedSeeAllButton)
                        } catch (ex: Exception) {
                            DataResult.error(ex.message, null, ex)
                        }

                        tuc.strategy.manageLiveMainScreenResult(category = category, dataResult = result)
                    }
                }
            }
        }
    }
}
