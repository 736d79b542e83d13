/*
 * Mobile view model for the error screen that forwards every call to ErrorPresenterImpl, which in
 * turn delegates to ErrorUseCase. It keeps no state of its own, so each call returns whatever
 * ErrorScreenModel the use case builds. It exposes the SystemProvider and ErrorUseCase, the two
 * dependencies CheckConnectionAsyncTask needs.
 */
package com.tordanor.android.error_feature.presentation.mobile

import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.android.error_core.Entity.ErrorScreenModel
import com.tordanor.android.error_core.ErrorUseCase
import com.tordanor.android.error_feature.presenter.ErrorPresenterImpl

import javax.inject.Inject

class MobileErrorViewModel @Inject constructor(
        private val errorPresenterImpl: ErrorPresenterImpl
) : MobileBaseViewModel() {

    fun getSystemProvider() : SystemProvider = errorPresenterImpl.getSystemProvider()

    fun getUseCase(): ErrorUseCase = errorPresenterImpl.getUseCase()

    fun getErrorScreenModel(internalError: InternalErrorResult?): ErrorScreenModel = errorPresenterImpl.getErrorScreenModel(internalError)

    /**
     * Both strategy hooks required by the base class are left empty, so this screen sets up
     * nothing for either.
     */
    override fun setDefaultStrategy() {}

    override fun setStubStrategy() {}

    fun onSpamBlockFinish(): ErrorScreenModel = errorPresenterImpl.onSpamBlockFinish()

    /**
     * withServerPing defaults to true, so callers pass it only when they need false.
     */
    fun onErrorConnection(connectionResult: Boolean, withServerPing: Boolean = true): ErrorScreenModel? = errorPresenterImpl.onErrorConnection(connectionResult, withServerPing)
}
