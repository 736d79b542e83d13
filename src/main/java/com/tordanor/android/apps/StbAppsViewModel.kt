/*
 * A view model for the apps screen, built by injection with a SystemProvider, whose two strategy
 * overrides do nothing.
 */
package com.tordanor.android.apps

import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel

import javax.inject.Inject

class StbAppsViewModel @Inject constructor(
    private var systemProvider: SystemProvider
) : StbBaseViewModel() {

    override fun setDefaultStrategy() {
    }

    override fun setStubStrategy() {
    }
}
