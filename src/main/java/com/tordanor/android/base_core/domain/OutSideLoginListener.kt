/*
 * Told when a background re-login has finished, whether it succeeded or not.
 */
package com.tordanor.android.base_core.domain

interface OutSideLoginListener {
    fun onLoginFinished()
}
