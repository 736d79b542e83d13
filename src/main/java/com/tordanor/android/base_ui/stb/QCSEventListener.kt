/*
 * Told by the quick channel selection overlay when its entry timer ends, with the digits typed.
 */
package com.tordanor.android.base_ui.stb

interface QCSEventListener {
    fun onFinishTimer(string: String)
}
