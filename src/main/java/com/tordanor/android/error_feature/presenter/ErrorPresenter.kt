/*
 * Presenter contract of the error screens, implemented by ErrorPresenterImpl.
 */
package com.tordanor.android.error_feature.presenter

import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.error_core.Entity.ErrorScreenModel

/**
 * The error screens call this contract to turn an internal error, a finished spam block or a
 * connection check into an ErrorScreenModel.
 */
interface ErrorPresenter {
    fun getErrorScreenModel(internalError: InternalErrorResult?): ErrorScreenModel
    fun onSpamBlockFinish(): ErrorScreenModel
    /**
     * The result may be null, so callers must handle a check that yields no screen model.
     */
    fun onErrorConnection(connectionResult: Boolean, withServerPing: Boolean): ErrorScreenModel?
    fun getSystemProvider(): SystemProvider
}
