/*
 * Entry point for image loading. No Glide annotation processor runs in this build, so instead of
 * the generated GlideApp, GlideRequests and GlideRequest this hands out Glide's own request
 * manager and request builder under those names.
 */
package com.tordanor.android.base_ui.common.glidemodule

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager

typealias GlideRequests = RequestManager

typealias GlideRequest<T> = RequestBuilder<T>

object GlideApp {

    @JvmStatic
    fun with(context: Context): GlideRequests = Glide.with(context)

    @JvmStatic
    fun with(activity: Activity): GlideRequests = Glide.with(activity)

    @JvmStatic
    fun with(activity: FragmentActivity): GlideRequests = Glide.with(activity)

    @JvmStatic
    fun with(fragment: Fragment): GlideRequests = Glide.with(fragment)

    @JvmStatic
    fun with(view: View): GlideRequests = Glide.with(view)
}
