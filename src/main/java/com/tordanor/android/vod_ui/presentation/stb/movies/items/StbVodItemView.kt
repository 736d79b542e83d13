/*
 * A poster card for one Movie. Assigning movie resets the state flags, shows or hides the
 * favourite mark, sets the name text and starts a poster load through GlideHelper.loadImage into a
 * reused DrawableImageViewTarget. The RequestListener records whether a real poster arrived in
 * isPlaceholderByDefault and posterLoadingError. The focus listener reads those flags to decide
 * whether to show the shadow overlay. So the shadow appears only on a focused card that has no
 * real poster.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.items

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_ui.R

class StbVodItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Built once in init around the poster view, and reused by every later load.
     */
    lateinit var target: DrawableImageViewTarget

    init {
        View.inflate(context, R.layout.stb_vod_item_view, this)
        target = DrawableImageViewTarget(findViewById(R.id.vStbVodItemImageView) as AppCompatImageView)
        isFocusable = true
        isFocusableInTouchMode = true

        // The shadow is shown only while the card has focus and it is showing a placeholder or a
        // poster that failed to load.
        onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                (findViewById(R.id.vStbVodItemImageViewShadow) as AppCompatImageView).visibility = if (hasFocus && (isPlaceholderByDefault || posterLoadingError)) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            }
        }
    }

    /**
     * These flags and the listener below are initialised after the init block runs. They are only
     * read from callbacks and the movie setter, which run after construction.
     */
    private var isPlaceholderByDefault = false
    private var posterLoadingError = false


    var movie: Movie? = null

        set(value) {
            // A null movie, a null image URL or an empty image URL counts as having no poster. For
            // example, img = "" gives true.
            isPlaceholderByDefault = value == null || value.img == null || value.img?.length == 0
            posterLoadingError = false
            ((findViewById(R.id.vStbVodItemImageViewShadow)) as AppCompatImageView).visibility = View.INVISIBLE
            field = value
            var transformation = GlideHelper.getMultipleCenterCropTransforamtion(10)

            // The image is decoded at the poster view's current width and height.
            var requestOptions = RequestOptions.bitmapTransform(transformation)
                    .override((findViewById(R.id.vStbVodItemImageView) as AppCompatImageView).width, (findViewById(R.id.vStbVodItemImageView) as AppCompatImageView).height)

            if (value?.isFavorite == true) {
                (findViewById(R.id.vStbVodFavMark) as AppCompatImageView?)?.visibility = View.VISIBLE
            } else {
                (findViewById(R.id.vStbVodFavMark) as AppCompatImageView?)?.visibility = View.GONE
            }

            (findViewById(R.id.vStbVodItemName) as AppCompatTextView).text = value?.name
            // A missing URL is passed as an empty string. The theme attribute
            // tv_no_logo_vod_vertical supplies the fallback drawable. The load result comes back
            // through the listener.
            GlideHelper.loadImage(
                    target,
                    value?.img ?: "",
                    false,
                    requestOptions,
                    getResIdFromAttribute(context, R.attr.tv_no_logo_vod_vertical),
                    requestOptions,
                    "235x332",
                    "137x193",
                    listener
            )
        }

    /**
     * Returning false from both callbacks lets Glide go on with its default handling of the
     * target.
     */
    private val listener = object : RequestListener<Drawable> {
        override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: com.bumptech.glide.request.target.Target<Drawable>,
                isFirstResource: Boolean
        ): Boolean {
            (findViewById(R.id.vStbVodItemName) as AppCompatTextView).visibility = View.VISIBLE
            // On a failed load the name is shown so the card stays identifiable. The error flag
            // makes a focused card show the shadow.
            posterLoadingError = true
            return false
        }

        override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: com.bumptech.glide.request.target.Target<Drawable>,
                dataSource: DataSource,
                isFirstResource: Boolean
        ): Boolean {
            // When the movie had no image URL, even a successful load counts as no poster: the
            // name stays visible and the error flag is set.
            if (isPlaceholderByDefault) {
                (findViewById(R.id.vStbVodItemName) as AppCompatTextView).visibility = View.VISIBLE
                posterLoadingError = true
            } else {
                (findViewById(R.id.vStbVodItemImageViewShadow) as AppCompatImageView).visibility = View.GONE
                (findViewById(R.id.vStbVodItemName) as AppCompatTextView).visibility = View.GONE
                // A real poster arrived, so the shadow and name are hidden and the error flag is
                // cleared.
                posterLoadingError = false
            }
            return false
        }
    }
}
