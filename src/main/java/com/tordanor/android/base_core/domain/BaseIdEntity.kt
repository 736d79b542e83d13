/*
 * Anything the app lists or looks up by a numeric id.
 */
package com.tordanor.android.base_core.domain

interface BaseIdEntity {
    val id: Int
}
