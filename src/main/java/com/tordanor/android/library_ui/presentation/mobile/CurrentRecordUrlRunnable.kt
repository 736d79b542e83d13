/*
 * Loads the image at the given url with Glide into the left description image of the fragment's
 * media control drawer, using the fragment's shared request options. On success the drawable is
 * set on the view directly. On failure, Glide's error drawable, built from the theme's no-TV-logo
 * resource, goes through a second Glide request into the same view. As a Runnable, the load can be
 * posted to run later.
 */
package com.tordanor.android.library_ui.presentation.mobile

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.library_ui.R

internal class CurrentRecordUrlRunnable(private val fragment: MobileLibraryPlayerFragment,
                                        private val url: String) : Runnable {
    override fun run() {
        // The as ImageView cast throws if mediaControlDrawer or its image view is null when run
        // executes.
        GlideApp.with(fragment.mediaControlDrawer?.descriptionLeftImgView as ImageView)
            .load(url)
            .apply(fragment.requestOptions)
            .error(fragment.currentRecordChannelLogo.context?.getResIdFromAttribute(R.attr.custom_theme_no_tv_logo)!!)
            .into(object : CustomTarget<Drawable>() {
                override fun onLoadCleared(placeholder: Drawable?) = Unit

                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    (fragment.mediaControlDrawer?.descriptionLeftImgView as ImageView).setImageDrawable(resource)
                }

                // Receives the drawable from the error() call above and hands it to a new request
                // that targets the view directly.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    GlideApp.with(fragment.mediaControlDrawer?.descriptionLeftImgView as ImageView)
                        .load(errorDrawable)
                        .apply(fragment.requestOptions)
                        .into(fragment.mediaControlDrawer?.descriptionLeftImgView as ImageView)
                }
            })
    }
}
