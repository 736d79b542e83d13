/*
 * Anything the EPG grid draws as a programme cell: a real programme or a filler for a gap.
 */
package com.tordanor.android.base_core.domain.tv_core.epg

interface EpgProgramme {
    val startMillis: Long
    val stopMillis: Long
    val title: String
}
