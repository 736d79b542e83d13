/*
 * Common parent of the mobile and Stb home fragment subcomponents.
 */
package com.tordanor.android.mainscreen_ui.di

interface MainFragmentSubComponent
