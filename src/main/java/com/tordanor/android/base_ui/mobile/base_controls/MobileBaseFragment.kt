/*
 * Base fragment that runs subclass dependency injection in onCreate, so injected fields such as
 * viewModelFactory are set before any subclass onCreate code that follows.
 */
package com.tordanor.android.base_ui.mobile.base_controls

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.di.ApplicationComponent
import javax.inject.Inject
import kotlin.LazyThreadSafetyMode

abstract class MobileBaseFragment : Fragment() {

    @Inject
    @get:JvmName("viewModelFactoryProperty")
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Getter form of viewModelFactory, as some screens call it.
     */
    fun getViewModelFactory(): ViewModelProvider.Factory = viewModelFactory

    /**
     * Resolved on first access; throws if the fragment has no activity, because a null application
     * cannot be cast.
     */
    val appComponent: ApplicationComponent by lazy(LazyThreadSafetyMode.NONE) {
        (activity?.application as AppTordanor).applicationComponent
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        injectComponents()
    }

    abstract fun injectComponents()
}
