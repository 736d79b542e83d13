/*
 * Starts each login use case call in its own coroutine, runs the call off the main thread, and
 * hands whatever it returns to updateViewModelState.
 */
package com.tordanor.android.login_ui.presenter

import com.tordanor.android.login_core.LoginUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * MainScope gives every launch a SupervisorJob on Dispatchers.Main, so one failed login coroutine
 * does not cancel the others, and each result is handled on the main thread.
 */
class LoginPresenterImpl(
    private val loginUseCase: LoginUseCase
) : CoroutineScope by MainScope() {

    fun sendSecurityCode(securityCode: String) {
        launch {
            // Use case call runs on the IO dispatcher, the result is handled back in this scope
            val data = withContext(Dispatchers.IO) { loginUseCase.sendSecurityCode(securityCode) }
            updateViewModelState(data)
        }
    }

    fun loginSimple() {
        launch {
            val data = withContext(Dispatchers.IO) { loginUseCase.loginSimple() }
            updateViewModelState(data)
        }
    }

    /**
     * Calls are not serialized: two quick calls start two coroutines, and their results reach
     * updateViewModelState in whatever order they finish.
     */
    fun loginUsrPsw(userName: String, password: String) {
        launch {
            val data = withContext(Dispatchers.IO) { loginUseCase.loginWithUsrPswUseCase(userName, password) }
            updateViewModelState(data)
        }
    }

    fun loginWithPid(pid: String) {
        launch {
            val data = withContext(Dispatchers.IO) { loginUseCase.loginWithPidUseCase(pid) }
            updateViewModelState(data)
        }
    }
}
