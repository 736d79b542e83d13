/*
 * Holds a nullable list of announcements with a nullable string-to-string token map.
 */
package com.tordanor.android.base_core.domain.announcement

import java.util.HashMap

class AnnouncementList (
        var announcements: List<Announcement>? = null,
        var tokens:  HashMap<String, String>? = null
)
