/*
 * Debug toasts, short and long.
 */
package com.tordanor.android.base_core.qa

interface SPToast {
    fun sendDebugLongTimeToast(message: String)
    fun sendDebugShortTimeToast(message: String)
}
