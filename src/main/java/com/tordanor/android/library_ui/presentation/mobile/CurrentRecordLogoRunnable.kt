/*
 * Shows the theme's no-TV-logo placeholder in the left description image of the media control
 * drawer. It does this by loading that resource id through Glide with the fragment's request
 * options. A successful load is set on the view directly. A failed load sends Glide's error
 * drawable into the same view through a second request.
 */
package com.tordanor.android.library_ui.presentation.mobile

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.library_ui.R

internal class CurrentRecordLogoRunnable(private val fragment: MobileLibraryPlayerFragment) : Runnable {
    override fun run() {
        GlideApp.with(fragment.mediaControlDrawer?.descriptionLeftImgView as ImageView)
            .load(fragment.currentRecordChannelLogo.context?.getResIdFromAttribute(R.attr.custom_theme_no_tv_logo)!!)
            .apply(fragment.requestOptions)
            .into(object : CustomTarget<Drawable>() {
                override fun onLoadCleared(placeholder: Drawable?) = Unit

                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    (fragment.mediaControlDrawer?.descriptionLeftImgView as ImageView).setImageDrawable(resource)
                }

                // This request sets no error() of its own. So errorDrawable is null unless the
                // fragment's request options supply one.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    GlideApp.with(fragment.mediaControlDrawer?.descriptionLeftImgView as ImageView)
                        .load(errorDrawable)
                        .apply(fragment.requestOptions)
                        .into(fragment.mediaControlDrawer?.descriptionLeftImgView as ImageView)
                }
            })
    }
}
