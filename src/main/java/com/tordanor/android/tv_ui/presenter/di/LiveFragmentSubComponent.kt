/*
 * Common parent of the mobile and set-top-box live fragment subcomponents, which LIveSubComponent
 * hands out; each fragment casts it to its own subcomponent to inject itself.
 */
package com.tordanor.android.tv_ui.presenter.di

interface LiveFragmentSubComponent
