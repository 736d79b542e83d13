/*
 * Movie tile for the set-top-box home screen that shows a poster, or a placeholder with the movie
 * name, plus a shadow overlay on focus. Setting movie resets the overlay and records whether an
 * image exists. After layout it loads the poster through GlideHelper. The Glide listener and the
 * focus listener share posterLoadingError and isPlaceholderByDefault, so the shadow appears only
 * over a placeholder.
 */
package com.tordanor.android.ui_stb.mainscreen.presentation.stb.item_view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.ui_stb.R
import com.tordanor.android.vod_core.movies.entity.Movie
import android.widget.ImageView
import android.widget.TextView

class StbHomeMovieItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    // Shared by the shadow, poster and thumbnail requests, so they all get the same multi-step
    // center-inside transform.
    private val requestOptions = RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterInsideTransforamtion(25))

    private val vStbVodItemImageViewShadow: ImageView get() = findViewById(R.id.vStbVodItemImageViewShadow)
    private val vStbVodItemImageView: ImageView get() = findViewById(R.id.vStbVodItemImageView)
    private val vStbVodItemName: TextView get() = findViewById(R.id.vStbVodItemName)
    private val vStbVodFavMark: View get() = findViewById(R.id.vStbVodFavMark)

    var target: DrawableImageViewTarget
    private val listener: RequestListener<Drawable>

    // True when the last poster load failed or delivered only a fallback; the focus listener reads
    // it.
    private var posterLoadingError = false;

    init {
        View.inflate(context, R.layout.stb_home_movie_item_view, this)

        isFocusable = true
        isFocusableInTouchMode = true

        GlideApp.with(vStbVodItemImageViewShadow)
            .load(R.drawable.stb_tv_show_info_gradient_without_corners)
            .apply(requestOptions)
            .into(vStbVodItemImageViewShadow)

        onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            vStbVodItemImageViewShadow.visibility = if (hasFocus && (isPlaceholderByDefault || posterLoadingError)) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        target = DrawableImageViewTarget(vStbVodItemImageView)

        listener = object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                vStbVodItemName.visibility = View.VISIBLE
                posterLoadingError = true
                // Returning false lets Glide still hand the failure to the target, so its error or
                // placeholder drawable is shown.
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                // With no image URL the delivered drawable is not a real poster, so the name stays
                // shown and the error flag is set, letting focus reveal the shadow.
                if (isPlaceholderByDefault) {
                    vStbVodItemName.visibility = View.VISIBLE
                    posterLoadingError = true
                } else {
                    vStbVodItemImageViewShadow.visibility = View.GONE
                    vStbVodItemName.visibility = View.GONE
                    posterLoadingError = false
                }

                return false
            }
        }
    }

    private var isPlaceholderByDefault: Boolean = false
    var movie: Movie? = null
        set(value) {
            field = value
            // Hidden on each bind until focus or a load result decides again; INVISIBLE keeps its
            // layout space.
            vStbVodItemImageViewShadow.visibility = View.INVISIBLE
            if (vStbVodFavMark != null) {
                vStbVodFavMark.visibility = View.GONE
            }

            vStbVodItemName.text = value?.name

            val url: String? = value?.img

            // A null movie or a null or empty img both count as a placeholder-only tile.
            isPlaceholderByDefault = value?.img.isNullOrEmpty()

            // Load after layout so the image view size is known
            vStbVodItemImageView.post(Runnable {
                // Uses the laid-out view size, which is only known inside this posted runnable.
                requestOptions.override(vStbVodItemImageView.width, vStbVodItemImageView.height)

                GlideHelper.loadImage(
                    target,
                    url,
                    false,
                    requestOptions,
                    errorResId = context.getResIdFromAttribute(R.attr.tv_no_logo_vod_vertical),
                    requestOptionsForError = requestOptions,
                    prefferedSize = "235x332",
                    additionalSize = "137x193",
                    requestListener = listener
                )
            })
        }
}
