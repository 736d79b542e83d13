/*
 * Rounds all four corners of a Glide bitmap by handing the work to a RoundedCornersTransformation.
 * transform resolves a height, derives a radius from it and builds a fresh delegate on every call,
 * while the cache key comes from a separate delegate fixed at defaultRadius.
 */
package com.tordanor.android.base_ui.common.helpers

import android.content.Context
import android.graphics.Bitmap

import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.Resource

import java.security.MessageDigest

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class RoundedCornersTransformationDependHeight(val defaultRadius: Int) : Transformation<Bitmap> {
    var roundedCornersTransformationDef: RoundedCornersTransformation =
            RoundedCornersTransformation(defaultRadius, 0, RoundedCornersTransformation.CornerType.ALL)

    /**
     * The key never depends on outHeight, so results for different target heights share one cache
     * key.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        roundedCornersTransformationDef.updateDiskCacheKey(messageDigest)
    }

    override fun transform(context: Context, resource: Resource<Bitmap>, outWidth: Int, outHeight: Int): Resource<Bitmap> {
        val sourceBitmap = resource.get()

        // Falls back to the bitmap height when the target height is unspecified (Int.MIN_VALUE)
        val defPercent = if (outHeight == Int.MIN_VALUE) sourceBitmap.height else outHeight
        val customRound = defPercent * defaultRadius / 100
        // Margin 0 draws the rounding flush with the bitmap edges.
        val rd: RoundedCornersTransformation = RoundedCornersTransformation(customRound, 0, RoundedCornersTransformation.CornerType.ALL)
        return rd.transform(context, resource, outWidth, outHeight)
    }
}
