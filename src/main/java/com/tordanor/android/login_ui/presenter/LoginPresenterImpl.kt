/*
 * Runs each login action through the use case on the IO dispatcher inside a launched coroutine,
 * then passes the result to updateViewModelState. Country lookups instead post their map to
 * countriesLiveData.
 */
package com.tordanor.android.login_ui.presenter

import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.qa.SPlog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginPresenterImpl : BasePresenterImpl(), LoginPresenter {

    override fun acceptTOA() {
        launch {
            val loginResult = withContext(Dispatchers.IO) { loginUseCase.acceptTOA() }
            updateViewModelState(loginResult)
        }
    }

    override fun beginState(beginState: NavigationItems) {
        launch {
            val loginResult = withContext(Dispatchers.IO) {
                loginUseCase.setBeginState(beginState)
            }
            updateViewModelState(loginResult)
        }
    }

    override fun getCountries() {
        launch {
            val countries = withContext(Dispatchers.IO) {
                // The nullable cast lets missing data through as null but throws if data is a
                // non-null value that is not a HashMap.
                loginUseCase.getCountries().data
            } as HashMap<*, *>?
            countriesLiveData.postValue(countries)
            // When countries is null, the log shows the text null.
            SPlog.d("Countries", countries?.keys.toString())
        }
    }

    override fun loginLinkCode(linkCode: String) {
        launch {
            val result = withContext(Dispatchers.IO) { loginUseCase.loginWithLinkCodeUseCase(linkCode) }
            updateViewModelState(result)
        }
    }
}
