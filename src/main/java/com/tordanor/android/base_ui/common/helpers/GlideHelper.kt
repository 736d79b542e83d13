/*
 * Builds Glide bitmap transformations and request options, and loads images into a target through
 * a chain of fallback requests. loadImage turns a URL template into sized URLs with getUrlForSize.
 * It then builds each request with formRequest and links the requests through Glide's error()
 * fallback, so a failed load moves on to the next URL and finally to an error resource. Only the
 * last request in the chain is started, with into().
 */
package com.tordanor.android.base_ui.common.helpers

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.NORMAL_IMAGE_SIZE_HEIGHT
import com.tordanor.android.base_core.NORMAL_IMAGE_SIZE_WIDTH
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.glidemodule.GlideRequest
import com.tordanor.android.base_ui.common.glidemodule.GlideRequests
import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

object GlideHelper {

    /**
     * Applies FitCenter and then rounded corners with zero margin on all corners. The result
     * matches getMultipleFitCenterTransforamtion.
     */
    fun getMultipleTransforamtion(cornerRaduis: Int = 0): MultiTransformation<Bitmap> {
        return MultiTransformation(FitCenter(), RoundedCornersTransformation(cornerRaduis, 0, RoundedCornersTransformation.CornerType.ALL))
    }

    fun getMultipleTransforamtionNoScale(cornerRaduis: Int = 0): MultiTransformation<Bitmap> {
        return MultiTransformation(RoundedCornersTransformation(cornerRaduis, 0, RoundedCornersTransformation.CornerType.ALL))
    }

    fun getMultipleCenterCropTransforamtion(cornerRaduis: Int = 0): MultiTransformation<Bitmap> {
        return MultiTransformation(CenterCrop(), RoundedCornersTransformation(cornerRaduis, 0, RoundedCornersTransformation.CornerType.ALL))
    }

    fun getMultipleFitCenterTransforamtion(cornerRaduis: Int = 0): MultiTransformation<Bitmap> {
        return MultiTransformation(FitCenter(), RoundedCornersTransformation(cornerRaduis, 0, RoundedCornersTransformation.CornerType.ALL))
    }

    fun getMultipleCenterInsideTransforamtion(cornerRaduis: Int = 0): MultiTransformation<Bitmap> {
        return MultiTransformation(CenterInside(), RoundedCornersTransformation(cornerRaduis, 0, RoundedCornersTransformation.CornerType.ALL))
    }

    fun getMultipleCenterCropAutoCornerTransforamtion(cornerRaduis: Int = 0): MultiTransformation<Bitmap> {
        return MultiTransformation(CenterCrop(), RoundedCornersTransformationDependHeight(cornerRaduis))
    }

    fun getMultipleCenterCropResizeTransformation(cornerRadius: Int = 0, cornerType: RoundedCornersTransformation.CornerType = RoundedCornersTransformation.CornerType.ALL): MultiTransformation<Bitmap> {
        return MultiTransformation(CenterCrop(), RoundedCornersTransformation(cornerRadius, 0, cornerType))
    }

    fun getMultipleBlurCenterCropTransforamtion(): MultiTransformation<Bitmap> {
        // Passes a blur radius of 50 and a sampling factor of 3, applied to the center-cropped
        // bitmap.
        return MultiTransformation(CenterCrop(), BlurTransformation(50, 3))
    }

    fun getRequestOptionsCropCenterWithCornerAndResizingImgToNormal(rad: Int? = null): RequestOptions {
        // A null radius gives square corners. override fixes the decode size at 235 by 332 pixels,
        // whatever the view size.
        return RequestOptions.bitmapTransform(getMultipleCenterCropTransforamtion(rad ?: 0)).override(NORMAL_IMAGE_SIZE_WIDTH, NORMAL_IMAGE_SIZE_HEIGHT)
    }

    fun getRequestOptionsInsideCenterWithCornerAndResizingImgToNormal(rad: Int? = null): RequestOptions {
        return RequestOptions.bitmapTransform(getMultipleCenterInsideTransforamtion(rad ?: 0)).override(NORMAL_IMAGE_SIZE_WIDTH, NORMAL_IMAGE_SIZE_HEIGHT)
    }

    fun loadImage(targetView: DrawableImageViewTarget?,
                  logoUrl: String?,
                  isLocked: Boolean,
                  requestOptions: RequestOptions?,
                  errorResId: Int,
                  requestOptionsForError: RequestOptions?,
                  prefferedSize: String?,
                  additionalSize: String?,
                  requestListener: RequestListener<Drawable>?,
                  additionalMainUrl: String? = null) {

        targetView?.let {

            val gliManager = GlideApp.with(targetView.view.context)
            var preloadHebavior: RequestBuilder<Drawable>? = null
            val lastLoadRequest: RequestBuilder<Drawable>

            // With no URL, the request loads errorResId itself, using the error options and the
            // caller's listener.
            if (logoUrl.isNullOrEmpty()) {
                lastLoadRequest = formRequest(gliManager, null, requestOptionsForError, null, errorResId, requestListener)
            } else {
                val currentLogoUrl: String? = logoUrl

                // This is the last fallback in every chain. It loads errorResId with no listener
                // attached.
                var firstDelim: RequestBuilder<Drawable>? = formRequest(gliManager, null, requestOptionsForError, null, errorResId, null)
                // The fallback order is the preferred-size URL, then the additional-size URL if
                // there is one, then the error resource. For "img/{{size}}/a.png" with
                // prefferedSize "300" and additionalSize "100", Glide tries img/300/a.png, then
                // img/100/a.png, then errorResId. preloadHebavior serves as an error fallback, not
                // a preload.
                val additionalS: String? = getUrlForSize(prefferedSize, currentLogoUrl!!)
                if (additionalS != null) {
                    val mainSUrl: String? = getUrlForSize(additionalSize, currentLogoUrl)

                    if (mainSUrl != null) {
                        preloadHebavior = formRequest(gliManager, mainSUrl, requestOptionsForError, firstDelim, errorResId, requestListener)
                    }
                    lastLoadRequest = formRequest(gliManager, additionalS, requestOptions, preloadHebavior ?: firstDelim, errorResId, requestListener)

                } else {
                    // Without a preferred size, the raw logoUrl is loaded. additionalMainUrl, if
                    // given, becomes a fallback before the error resource.
                    if (additionalMainUrl != null) {
                        preloadHebavior = formRequest(gliManager, additionalMainUrl, requestOptionsForError, firstDelim, errorResId, requestListener)
                    }

                    lastLoadRequest = formRequest(gliManager, currentLogoUrl, requestOptions, preloadHebavior ?: firstDelim, errorResId, requestListener)

                }
            }
            lastLoadRequest.into(targetView)
        }
    }

    /**
     * Loads url, or the resource errorResId when url is null, and caches the transformed result on
     * disk. requestOptions is applied after the cache strategy, so the options can override it. On
     * failure the request falls back to errorRequest if given, otherwise to errorResId.
     */
    fun formRequest(glideManager: GlideRequests,
                    url: String?,
                    requestOptions: RequestOptions?,
                    errorRequest: RequestBuilder<Drawable>?,
                    errorResId: Int,
                    listener: RequestListener<Drawable>?): GlideRequest<Drawable> {

        var localGlideRequest = glideManager
                .load(url ?: errorResId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        requestOptions?.let {
            localGlideRequest = localGlideRequest.apply(requestOptions)
        }
        if (errorRequest == null) {
            localGlideRequest = localGlideRequest.error(errorResId)
        } else {
            localGlideRequest = localGlideRequest.error(errorRequest)
        }

        listener?.let {
            localGlideRequest = localGlideRequest.listener(listener)
        }

        return localGlideRequest
    }

    /**
     * Replaces every "{{size}}", case-sensitively. Returns null only for a null or empty size. A
     * URL without the placeholder comes back unchanged, so loadImage still takes its sized branch.
     */
    private fun getUrlForSize(size: String?, url: String): String? {
        var path: String? = null

        if (!size.isNullOrEmpty()) {
            val replaceSize = "{{size}}"
            path = url.replace(replaceSize, size, false)
        }

        return path
    }
}
