/*
 * Dagger subcomponent that injects the view-model factory into the mobile settings screens:
 * the hub, account, device, global settings, themes and the profile list, create and edit screens.
 */
package com.tordanor.android.settings_ui.presentation.mobile.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsAccountInformationFragment
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsDeviceInformationFragment
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsFragment
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsGlobalSettingsFragment
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsThemesFragment
import com.tordanor.android.settings_ui.presentation.mobile.profiles.MobileSettingsCreateProfileFragment
import com.tordanor.android.settings_ui.presentation.mobile.profiles.MobileSettingsEditProfileFragment
import com.tordanor.android.settings_ui.presentation.mobile.profiles.MobileSettingsProfilesFragment

import dagger.Subcomponent

/**
 * Declares member injection for eight mobile settings fragments, all resolved through one
 * subcomponent that installs ViewModelFactoryModule. Each inject overload fills the injectable
 * members of the fragment it is given from this subcomponent's graph. A fragment's injected fields
 * therefore stay unset until its matching overload has been called.
 */
@Subcomponent(modules = [ViewModelFactoryModule::class])
interface MobileSettingsFragmentSubComponent {

    /**
     * Dagger member injection follows the declared parameter type. A subclass passed here would
     * only have the members of MobileSettingsFragment injected, so each screen needs its own
     * overload.
     */
    fun inject(mobileSettingsFragment: MobileSettingsFragment)
    fun inject(mobileSettingsAccountInformationFragment: MobileSettingsAccountInformationFragment)
    fun inject(mobileSettingsDeviceInformationFragment: MobileSettingsDeviceInformationFragment)
    fun inject(mobileSettingsGlobalSettingsFragment: MobileSettingsGlobalSettingsFragment)
    fun inject(mobileSettingsThemesFragment: MobileSettingsThemesFragment)
    /**
     * The three profile screens from here down live in the profiles subpackage but draw on this
     * same graph.
     */
    fun inject(mobileSettingsProfilesFragment: MobileSettingsProfilesFragment)
    fun inject(mobileSettingsCreateProfileFragment: MobileSettingsCreateProfileFragment)
    fun inject(mobileSettingsEditProfileFragment: MobileSettingsEditProfileFragment)
}
