/*
 * A no-argument predicate that always returns false.
 */
package com.tordanor.android.epg_ui.presentation.mobile

internal object ChannelScheduleTypeCheck : () -> Boolean {
    override fun invoke(): Boolean = false
}
