/*
 * Runs one login attempt as a suspend function taking a CoroutineScope. The use-case call with the
 * pid, credentials and link code runs on the IO dispatcher.
 */
package com.tordanor.android.login_ui.presenter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginPresenterImplSubmitBtn(
    private val presenter: LoginPresenterImpl,
    private val pid: String, private val userName: String, private val password: String, private val linkCode: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Login runs on the IO dispatcher; the result is handed back to the presenter afterwards
        val result = withContext(Dispatchers.IO) {
            presenter.loginUseCase.login(pid, userName, password, linkCode)
        }
        // After withContext returns, this runs back on the caller's context.
        presenter.updateViewModelState(result)
    }

}
