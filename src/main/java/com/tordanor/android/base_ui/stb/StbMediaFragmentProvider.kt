/*
 * Implemented by the STB activity: hands screens the shared player fragment and the fragment
 * manager it lives in.
 */
package com.tordanor.android.base_ui.stb

import androidx.fragment.app.FragmentManager
import com.tordanor.android.base_ui.MediaFragment

interface StbMediaFragmentProvider {
    fun provideMediaFragment(): MediaFragment
    fun provideFragmentManager(): FragmentManager
}
