/*
 * A function object that maps any view to its id.
 */
package com.tordanor.android.base_ui.views_fabric

import android.view.View

internal object ViewIdMapper : (View) -> Int {
    override fun invoke(view: View): Int = view.id
}
