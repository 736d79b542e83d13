/*
 * Fills a guide time span that has no programme, using a default placeholder title.
 */
package com.tordanor.android.base_core.domain.tv_core.epg

class NoProgramme(
    override val startMillis: Long,
    override val stopMillis: Long,
    override val title: String = "No Program Data"
) : EpgProgramme
