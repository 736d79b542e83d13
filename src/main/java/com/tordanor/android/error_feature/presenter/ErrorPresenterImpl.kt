/*
 * Implements ErrorPresenter as a thin pass-through to the injected ErrorUseCase. Each override
 * returns the use case's result unchanged, so any logic for building error screens lives in the
 * use case, not here.
 */
package com.tordanor.android.error_feature.presenter

import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.error_core.Entity.ErrorScreenModel
import com.tordanor.android.error_core.ErrorUseCase

import javax.inject.Inject

class ErrorPresenterImpl @Inject constructor(private val useCase: ErrorUseCase) : ErrorPresenter {

    override fun getErrorScreenModel(internalError: InternalErrorResult?): ErrorScreenModel = useCase.getErrorScreenModel(internalError)

    /**
     * Not an ErrorPresenter override: both view models call it to hand the raw use case to
     * callers.
     */
    fun getUseCase(): ErrorUseCase = useCase

    override fun onSpamBlockFinish(): ErrorScreenModel = useCase.onSpamBlockFinish()

    override fun onErrorConnection(connectionResult: Boolean, withServerPing: Boolean): ErrorScreenModel? = useCase.onErrorConnection(connectionResult, withServerPing)

    override fun getSystemProvider(): SystemProvider = useCase.systemProvider
}
