/*
 * Preloads eight TV background drawables into PictureCacheManager, each decoded at reduced size
 * and then blurred by Glide. Each image is first measured without decoding pixels and then decoded
 * with a sample size aimed at 960×540. It is then passed through a blur transformation and stored
 * under its resource id once Glide delivers the result asynchronously.
 */
package com.tordanor.android

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.picture_cache.PictureCacheManager
import jp.wasabeef.glide.transformations.BlurTransformation

fun preloadBGImages(context: Context, resources: Resources) {
    loadBGtoCache(context, resources, R.drawable.tv_bg_calm_sunset)
    loadBGtoCache(context, resources, R.drawable.tv_bg_texas_river)
    loadBGtoCache(context, resources, R.drawable.tv_bg_forest_light)
    loadBGtoCache(context, resources, R.drawable.tv_bg_forest_dark)
    loadBGtoCache(context, resources, R.drawable.tv_bg_light_mountain)
    loadBGtoCache(context, resources, R.drawable.tv_bg_dark_mountain)
    loadBGtoCache(context, resources, R.drawable.tv_bg_default_dark)
    loadBGtoCache(context, resources, R.drawable.tv_bg_default_light)
}

private fun loadBGtoCache(context: Context, resources: Resources, resId: Int) {
    // The downsampled bitmap is decoded synchronously on the calling thread, because it is an
    // argument to load; only the blur and delivery go through Glide.
    GlideApp.with(context)
        .load(decodeSampledBitmapFromResource(resources, resId, 960, 540))
        .apply(bitmapTransform(BlurTransformation(50, 3)))
        .into(object : CustomTarget<Drawable>() {
            override fun onLoadCleared(placeholder: Drawable?) {}
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                // The resource id is the cache key, so preloading the same id again overwrites the
                // entry with the newer drawable.
                PictureCacheManager.put(resId, resource)
            }
        })
}

fun decodeSampledBitmapFromResource(res: Resources, resId: Int, reqWidth: Int, reqHeight: Int): Bitmap {
    val options = BitmapFactory.Options().apply {
        // A bounds-only pass fills outWidth and outHeight without allocating pixel memory.
        inJustDecodeBounds = true
        BitmapFactory.decodeResource(res, resId, this)
        inSampleSize = calculateInSampleSize(this, reqWidth, reqHeight)
        // Must be reset before the second decode, or that call would again return no bitmap.
        inJustDecodeBounds = false
    }
    return BitmapFactory.decodeResource(res, resId, options)
}

private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
    val (height: Int, width: Int) = options.run { outHeight to outWidth }
    var inSampleSize = 1

    // Example: 1920×1080 gives ratios 2 and 2, so the sample size is 2, while a 960×540 or smaller
    // image keeps 1. Taking the smaller ratio keeps both sides near or above the target.
    if (height > reqHeight || width > reqWidth) {
        val halfHeight: Int = Math.round(height.toFloat() / reqHeight)
        val halfWidth: Int = Math.round(width.toFloat() / reqWidth)
        inSampleSize = if (halfHeight < halfWidth) halfHeight else halfWidth
    }

    return inSampleSize
}
