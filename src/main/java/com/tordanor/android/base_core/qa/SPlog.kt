/*
 * Wraps android.util.Log, so each entry's tag is "Tordanor:" plus a title and its message is
 * prefixed with the caller's file and method; debug output is dropped.
 */
package com.tordanor.android.base_core.qa

import android.util.Log

object SPlog {
    private var TAG = "Tordanor"

    internal fun getTAG(): String {
        return TAG
    }

    fun e(title: String, message: String) {
        // With title "Net", the tag becomes "Tordanor:Net".
        Log.e(TAG + ":" + title, buildLogMsg(message))
    }

    fun w(title: String, message: String) {
        Log.w(TAG + ":" + title, buildLogMsg(message))
    }

    fun i(title: String, message: String) {
        Log.i(TAG + ":" + title, buildLogMsg(message))
    }

    fun v(title: String, message: String) {
        Log.v(TAG + ":" + title, buildLogMsg(message))
    }

    // Debug logging is disabled.
    fun d(title: String, message: String) {
    }

    /**
     * Message "hi" from method onCreate in file Main.kt yields "[Main::onCreate]hi". The fixed
     * frame depth only names the right caller when this runs through e, w, i or v; a direct call
     * reports a different frame.
     */
    fun buildLogMsg(message: String): String {
        // Index 4 is the caller of the public logging method.
        val ste = Thread.currentThread().stackTrace[4]

        val sb = StringBuilder()
        sb.append("[")
        sb.append(ste.fileName.replace(".java", "").replace(".kt", ""))
        sb.append("::")
        sb.append(ste.methodName)
        sb.append("]")
        sb.append(message)

        return sb.toString()
    }
}
