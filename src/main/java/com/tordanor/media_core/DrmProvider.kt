/*
 * String constants naming DRM license providers, kept as plain identifiers.
 */
package com.tordanor.media_core

const val EZDRM: String = "ezdrm"
const val PALLYCON: String = "pallycon"
