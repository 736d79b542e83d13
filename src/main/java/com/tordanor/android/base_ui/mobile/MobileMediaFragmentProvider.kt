/*
 * Implemented by the phone activity: hands screens the shared player fragment and the fragment
 * manager it lives in.
 */
package com.tordanor.android.base_ui.mobile

import androidx.fragment.app.FragmentManager
import com.tordanor.android.base_ui.MediaFragment

interface MobileMediaFragmentProvider {
    fun provideMediaFragment(): MediaFragment
    fun provideFragmentManager(): FragmentManager
}
