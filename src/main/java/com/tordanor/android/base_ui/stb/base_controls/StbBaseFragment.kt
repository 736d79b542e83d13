/*
 * Base fragment that exposes an injectable view-model factory and the application-wide component
 * used to inject it.
 */
package com.tordanor.android.base_ui.stb.base_controls

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.di.ApplicationComponent

import javax.inject.Inject

import kotlin.LazyThreadSafetyMode

open class StbBaseFragment : Fragment() {

    @Inject
    @get:JvmName("viewModelFactoryProperty")
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Getter form of viewModelFactory, as some screens call it.
     */
    fun getViewModelFactory(): ViewModelProvider.Factory = viewModelFactory

    /**
     * Resolved on first access from the host activity's application. Reading it before attach, or
     * under another Application type, throws at the cast.
     */
    val appComponent: ApplicationComponent by lazy(LazyThreadSafetyMode.NONE) { (activity?.application as AppTordanor).applicationComponent }
}
