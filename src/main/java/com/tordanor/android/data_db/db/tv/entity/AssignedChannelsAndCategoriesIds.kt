/*
 * Holds one pairing of a category id with a channel id.
 */
package com.tordanor.android.data_db.db.tv.entity

data class AssignedChannelsAndCategoriesIds(
        var categoryId: Int = 0,
        var channelId: Int = 0
)
