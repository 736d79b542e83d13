/*
 * Dagger subcomponent that injects the view-model factory into the mobile login, choose-profile
 * and create-profile screens.
 */
package com.tordanor.android.login_ui.presentation.mobile.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginChooseProfileFragment
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginCreateProfileFragment
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginFragment

import dagger.Subcomponent

/**
 * Gives the three mobile login screens one subcomponent whose graph adds ViewModelFactoryModule.
 * The inject overload that runs is chosen by the fragment's static type, and it writes that
 * fragment's injected fields.
 */
@Subcomponent(modules = [ViewModelFactoryModule::class])
interface MobileLoginFragmentSubcomponent {

    /**
     * Call this on a fragment that already exists, because inject fills its fields and does not
     * create it.
     */
    fun inject(mobileLoginFragment: MobileLoginFragment)
    fun inject(mobileLoginChooseProfileFragment: MobileLoginChooseProfileFragment)
    fun inject(mobileLoginCreateProfileFragment: MobileLoginCreateProfileFragment)
}
