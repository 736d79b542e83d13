/*
 * Holds how long, in milliseconds, the connection-success state stays visible before work resumes.
 */
package com.tordanor.android.base_ui.main_frame

const val SHOW_NETWORK_CHECKING_SUCCESS_DELAY_MLS = 2000L
