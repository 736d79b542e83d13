/*
 * Carries the result of a login call: an optional redirect URL, spam block time, announcements,
 * terms flag, account data and feature-enable flags.
 */
package com.tordanor.android.login_core.entity

import com.tordanor.android.base_core.domain.announcement.AnnouncementList

/**
 * Every field defaults to null, so a result can hold only what a response supplies; the catch-up,
 * VOD, EPG, radio and TV flags are fixed at construction, while the other fields can be
 * reassigned.
 */
data class LoginNetResult(
        var redirectUrl: String? = null,
        var spamBlockTime: Long? = null,
        var announcements: AnnouncementList? = null,
        var isToa: Boolean? = null,
        var loginData: AccountData? = null,
        val isCatchUpEnabled: Boolean? = null,
        val isVodEnabled: Boolean? = null,
        val isEpgEnabled: Boolean? = null,
        val isRadioEnabled: Boolean? = null,
        val isTvEnabled: Boolean? = null,
        var isLibraryEnabled: Boolean? = null
)
