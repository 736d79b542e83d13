/*
 * Subcomponent of the two main-frame activities; each activity casts the component it asks for to
 * its own type and injects itself.
 */
package com.tordanor.android.base_ui.di.main_frame

interface MainFrameSubComponent {
    fun provideMobileComponent(): Any
    fun provideStbComponent(): Any
}
