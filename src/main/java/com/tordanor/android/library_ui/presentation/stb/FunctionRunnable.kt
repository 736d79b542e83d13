/*
 * Wraps a Kotlin lambda as a Runnable that calls it on each run.
 */
package com.tordanor.android.library_ui.presentation.stb

internal class FunctionRunnable(private val function: () -> Unit) : Runnable {

    override fun run() {
        function()
    }
}
