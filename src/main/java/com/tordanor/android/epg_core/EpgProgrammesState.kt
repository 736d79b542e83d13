/*
 * What an EPG row shows for a channel: its loaded programmes, a loading row, no programmes, no EPG
 * data at all, or the locked-channel row.
 */
package com.tordanor.android.epg_core

enum class EpgProgrammesState {
    LOADED, LOADING, NO_PROGRAMM, NO_EPG, LOCKED
}
