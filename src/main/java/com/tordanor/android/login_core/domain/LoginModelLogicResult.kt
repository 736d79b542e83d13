/*
 * Carries a login domain state plus optional error message, code and error type; all fields except
 * the error type can be reassigned.
 */
package com.tordanor.android.login_core.domain

import com.tordanor.android.base_core.domain.InternalErrorResult

class LoginModelLogicResult(
    var loginDomainState: LoginModel.LoginDomainState,
    var errorMessage: String? = null,
    var code: String? = null,
    val loginErrorType: InternalErrorResult? = null

)
