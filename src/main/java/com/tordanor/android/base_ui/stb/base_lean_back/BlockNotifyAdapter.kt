/*
 * Leanback adapter whose change notifications can be held back, e.g. while a D-pad key is held
 * down and the grid scrolls fast.
 */
package com.tordanor.android.base_ui.stb.base_lean_back

interface BlockNotifyAdapter {
    var blockNotify: Boolean
}
