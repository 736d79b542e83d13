/*
 * Base view model whose subclasses must offer a default and a stub strategy.
 */
package com.tordanor.android.base_ui.stb.base_controls

import androidx.lifecycle.ViewModel

abstract class StbBaseViewModel : ViewModel(){

    abstract fun setDefaultStrategy()

    abstract fun setStubStrategy()
}
