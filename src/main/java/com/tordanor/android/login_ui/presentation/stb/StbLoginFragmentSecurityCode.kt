/*
 * Fetches the external IP string from StbLoginViewModel on Dispatchers.IO, off the calling thread,
 * then shows it as a short toast.
 */
package com.tordanor.android.login_ui.presentation.stb

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun StbLoginFragment.showSecurityCodeLayout(viewModel: StbLoginViewModel) {
    val resultIP = withContext(Dispatchers.IO) {
        viewModel.getExternalIP()
    }

    Toast.makeText(context, resultIP, Toast.LENGTH_SHORT).show()
}
