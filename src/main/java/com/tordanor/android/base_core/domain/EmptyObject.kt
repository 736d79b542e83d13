/*
 * Supplies an open placeholder entity whose defaults give a fixed message, an id of -2 and a name.
 */
package com.tordanor.android.base_core.domain

open class EmptyObject(val message: String = "There are no items in this category", override val id: Int = -2, override val name: String? = "EmptyObject") : BaseNameEntity
