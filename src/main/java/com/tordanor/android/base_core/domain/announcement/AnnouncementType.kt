/*
 * The kinds of server announcement; Disabled means the account is switched off.
 */
package com.tordanor.android.base_core.domain.announcement

enum class AnnouncementType {
    Announcement, Reminder, Disabled
}
