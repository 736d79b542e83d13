/*
 * An item with an id and a display name, the common type of the rows on the main screens.
 */
package com.tordanor.android.base_core.domain

interface BaseNameEntity : BaseIdEntity {
    val name: String?
}
