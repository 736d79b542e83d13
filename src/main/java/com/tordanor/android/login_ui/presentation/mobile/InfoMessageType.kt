/*
 * Picks which content the login info dialog shows.
 */
package com.tordanor.android.login_ui.presentation.mobile

enum class InfoMessageType {
    SUBSCRIBER_CREATED,
    SUBSCRIBER_ERROR
}
