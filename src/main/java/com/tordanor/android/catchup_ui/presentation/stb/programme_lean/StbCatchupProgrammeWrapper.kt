/*
 * Holds a single CatchupProgramme, giving it data-class equality, hashing and copy.
 */
package com.tordanor.android.catchup_ui.presentation.stb.programme_lean

import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme

data class StbCatchupProgrammeWrapper(val programme: CatchupProgramme)
