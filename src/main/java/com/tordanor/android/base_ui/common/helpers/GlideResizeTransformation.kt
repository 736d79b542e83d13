/*
 * A Glide bitmap transformation that stretches the image to exactly the requested output size,
 * ignoring aspect ratio. It returns the input bitmap itself when the size already matches.
 */
package com.tordanor.android.base_ui.common.helpers

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class GlideResizeTransformation : BitmapTransformation() {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key is constant, so every instance gives the same cache key.
        messageDigest.update("glide resize transformation".toByteArray())
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return if (toTransform.width == outWidth && toTransform.height == outHeight) toTransform else {
            Bitmap.createScaledBitmap(toTransform, outWidth, outHeight, true)
        }
    }
}
