/*
 * Base view model whose subclasses switch between a default and a stub strategy; clearing installs
 * the stub, then cancels coroutines still running in viewModelScope.
 */
package com.tordanor.android.base_ui.mobile.base_controls

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.cancelChildren

abstract class MobileBaseViewModel : ViewModel() {
    abstract fun setDefaultStrategy()

    abstract fun setStubStrategy()

    override fun onCleared() {
        super.onCleared()
        setStubStrategy()
        viewModelScope.coroutineContext.cancelChildren()
    }
}
