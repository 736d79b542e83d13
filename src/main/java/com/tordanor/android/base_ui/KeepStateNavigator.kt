/*
 * Fragment navigator for the two main-frame activities that keeps each screen's fragment (and so
 * its state) when another screen is shown: the current screen is detached instead of removed, and
 * a screen navigated to again is re-attached, with the new arguments, instead of being created
 * anew; back re-attaches the screen below. It is registered under the name "fragment", so the
 * graphs' plain fragment destinations use it. isDeviceTvBox records which activity registered it.
 */
package com.tordanor.android.base_ui

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator

@Navigator.Name("fragment")
class KeepStateNavigator(
    private val context: Context,
    private val manager: FragmentManager,
    private val containerId: Int,
    val isDeviceTvBox: Boolean
) : FragmentNavigator(context, manager, containerId) {

    override fun navigate(entries: List<NavBackStackEntry>, navOptions: NavOptions?, navigatorExtras: Navigator.Extras?) {
        if (manager.isStateSaved) return
        entries.forEach { navigate(it) }
    }

    private fun navigate(entry: NavBackStackEntry) {
        show(entry)
        state.push(entry)
    }

    /**
     * Back goes to the screen below the popped one, re-attaching its kept fragment.
     */
    override fun popBackStack(popUpTo: NavBackStackEntry, savedState: Boolean) {
        if (manager.isStateSaved) return
        val backStack = state.backStack.value
        val newTop = backStack.getOrNull(backStack.indexOf(popUpTo) - 1)
        state.pop(popUpTo, savedState)
        newTop?.let { show(it) }
    }

    private fun show(entry: NavBackStackEntry) {
        val destination = entry.destination as Destination
        val tag = destination.id.toString()
        val transaction = manager.beginTransaction()

        val current = manager.primaryNavigationFragment
        var fragment = manager.findFragmentByTag(tag)
        if (current != null && current != fragment) transaction.detach(current)

        if (fragment == null) {
            fragment = manager.fragmentFactory.instantiate(context.classLoader, destination.className)
            fragment.arguments = entry.arguments
            transaction.add(containerId, fragment, tag)
        } else {
            entry.arguments?.let { args -> fragment.arguments?.putAll(args) ?: run { fragment.arguments = args } }
            if (fragment.isDetached) transaction.attach(fragment)
        }

        transaction.setPrimaryNavigationFragment(fragment)
        transaction.setReorderingAllowed(true)
        transaction.commitNow()
    }
}
