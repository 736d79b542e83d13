/*
 * Declares the Dagger subcomponent that injects the mobile VOD fragments. MobileVodViewModelModule
 * and ViewModelFactoryModule supply the bindings, including the ViewModel factory. Because the
 * component is annotated with VodFragmentScope, scoped bindings are shared by every fragment
 * injected from the same subcomponent instance. Extending VodFragmentSubcomponent lets code that
 * holds only the shared interface obtain it.
 */
package com.tordanor.android.vod_ui.presentation.mobile.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodFragment
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodSearchFragment
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesCategoryContentFragment
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesListFragment
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesMainFragment
import com.tordanor.android.vod_ui.presentation.mobile.movies.preview.MobileVodPreviewFragment
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowFragment
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.preview.MobileTvShowPreviewFragment
import com.tordanor.android.vod_ui.presenter.di.VodFragmentScope
import com.tordanor.android.vod_ui.presenter.di.VodFragmentSubcomponent
import dagger.Subcomponent

@VodFragmentScope
@Subcomponent(modules = [MobileVodViewModelModule::class, ViewModelFactoryModule::class])
interface MobileVodFragmentSubcomponent : VodFragmentSubcomponent {

    fun inject(vodFragment: MobileVodFragment)

    fun inject(vodFragment: MobileVodSearchFragment)

    fun inject(vodFragment: MobileMoviesCategoryContentFragment)

    fun inject(vodListFragment: MobileMoviesListFragment)

    fun inject(vodFragment: MobileMoviesMainFragment)

    fun inject(vodFragment: MobileVodPreviewFragment)

    fun inject(vodFragment: MobileTvShowFragment)

    fun inject(vodFragment: MobileTvShowPreviewFragment)

}
