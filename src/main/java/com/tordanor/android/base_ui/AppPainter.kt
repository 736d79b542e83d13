/*
 * Loads images into activity backgrounds through Picasso and into logos through Glide, with
 * fallbacks to resource drawables.
 */
package com.tordanor.android.base_ui

import android.app.Activity
import android.util.DisplayMetrics
import android.widget.ImageView
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

object AppPainter {
    fun refreshActivityBackground(activity: Activity, target: Target, defaultBg: Int, errorBg: Int) {
        val metrics = DisplayMetrics()
        val wm = activity.windowManager

        // Fills metrics from the default display, so background images are resized to the full
        // screen size in pixels.
        wm.defaultDisplay.getMetrics(metrics)

        val url: String = ""
        if (url != null && url.isNotEmpty()) {
            Picasso.get().load(url).resize(metrics.widthPixels, metrics.heightPixels)
                .error(errorBg).into(target)
        } else {
            // A zero defaultBg means no resource, so nothing loads and the target is left
            // unchanged.
            if (defaultBg != 0) {
                Picasso.get().load(defaultBg).resize(metrics.widthPixels, metrics.heightPixels)
                    .error(errorBg).placeholder(errorBg).into(target)
            }
        }
    }

    fun refreshLogo(url: String?, imageView: ImageView?, defaultDrawableRes: Int) {
        // A missing view is ignored without error.
        if (imageView == null) {
            return
        }
        // An absent or empty URL shows the default resource directly, without a network load.
        // Otherwise Glide shows the same resource if the load fails.
        if (url == null || url.isEmpty()) {
            imageView.setImageResource(defaultDrawableRes)
        } else {
            GlideApp.with(imageView).load(url).error(defaultDrawableRes).into(imageView)
        }
    }
}
