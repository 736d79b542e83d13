/*
 * Implements the debug toast contract with both methods as no-ops, so calls are accepted and
 * nothing is shown.
 */
package com.tordanor.android.utils

import com.tordanor.android.ApplicationTordanor
import com.tordanor.android.base_core.qa.SPToast

internal class SPToastImpl(val applicationTordanor: ApplicationTordanor) : SPToast {
    override fun sendDebugLongTimeToast(message: String) {
    }

    override fun sendDebugShortTimeToast(message: String) {
    }
}
