/*
 * Minimal contract for on-demand items: an integer identifier and a display name.
 */
package com.tordanor.android.vod_core

interface Vod {
    val id: Int
    val name: String
}
