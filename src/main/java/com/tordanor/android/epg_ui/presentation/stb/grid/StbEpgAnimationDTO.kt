/*
 * Holds an optional target time and a flag that turns off the animation.
 */
package com.tordanor.android.epg_ui.presentation.stb.grid

data class StbEpgAnimationDTO(var toTime: Long?, val noAnimation: Boolean = false)
