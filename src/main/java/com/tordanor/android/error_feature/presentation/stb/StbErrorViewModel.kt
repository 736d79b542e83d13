/*
 * Set-top-box counterpart of the mobile error view model, with the same members and the same
 * delegation through ErrorPresenterImpl to ErrorUseCase. Only the base class differs. It holds no
 * state, so results depend entirely on the use case.
 */
package com.tordanor.android.error_feature.presentation.stb

import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.android.error_core.Entity.ErrorScreenModel
import com.tordanor.android.error_core.ErrorUseCase
import com.tordanor.android.error_feature.presenter.ErrorPresenterImpl

import javax.inject.Inject

class StbErrorViewModel @Inject constructor(
        private val errorPresenterImpl: ErrorPresenterImpl
) : StbBaseViewModel()
{
    fun getSystemProvider(): SystemProvider = errorPresenterImpl.getSystemProvider()

    fun getUseCase(): ErrorUseCase = errorPresenterImpl.getUseCase()

    fun getErrorScreenModel(errorResult: InternalErrorResult?): ErrorScreenModel = errorPresenterImpl.getErrorScreenModel(errorResult)

    /**
     * Neither strategy hook sets anything up here, matching the mobile view model.
     */
    override fun setDefaultStrategy() {}

    override fun setStubStrategy() {}

    fun onSpamBlockFinish(): ErrorScreenModel = errorPresenterImpl.onSpamBlockFinish()

    /**
     * Same default as on mobile: omitting printToLog passes true down to the use case as withServerPing.
     */
    fun onErrorConnection(isConnected: Boolean, printToLog: Boolean = true): ErrorScreenModel? = errorPresenterImpl.onErrorConnection(isConnected, printToLog)
}
