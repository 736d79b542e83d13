/*
 * Terms-of-agreement text shown during login: the first announcement's message and subject and the
 * tokens that formAnnouncementMessage substitutes into them.
 */
package com.tordanor.android.login_core.entity

data class LoginAnnouncement(
    val message: String?,
    val subject: String?,
    val tokens: HashMap<String, String>?
)
