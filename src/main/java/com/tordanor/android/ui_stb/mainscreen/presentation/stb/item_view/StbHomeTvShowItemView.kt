/*
 * A focusable FrameLayout tile that shows one TV show's landscape poster, with the show name over
 * a gradient shadow. Init inflates the layout, loads the rounded gradient into the shadow, and
 * builds one poster target and one Glide listener. Setting tvShow records whether a poster URL
 * exists and starts the poster load after the view is laid out. The focus listener and the Glide
 * listener share isPlaceholderByDefault and posterLoadingError to decide name visibility. The name
 * always shows while focused, and without focus it shows only when there is no real poster.
 */
package com.tordanor.android.ui_stb.mainscreen.presentation.stb.item_view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.ui_stb.R
import com.tordanor.android.vod_core.tv_show.entity.TvShow

class StbHomeTvShowItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Built once per view with argument 25 and reused by both the shadow request and every poster
     * request.
     */
    private val multiTranformation: MultiTransformation<Bitmap> = GlideHelper.getMultipleCenterCropTransforamtion(25)

    var image: ImageView? = null
    var nameView: AppCompatTextView? = null
    var nameShadow: AppCompatImageView? = null
    var favMark: AppCompatImageView? = null
    /**
     * True when the current show's landscape URL is null or empty; the tvShow setter updates it
     * before each load starts.
     */
    private var isPlaceholderByDefault: Boolean = false
    /**
     * Set only by the listener: true after a failed load, or when a load finished for a show
     * without a URL.
     */
    private var posterLoadingError: Boolean = false

    /**
     * Created once in init around image and passed to every poster load from the tvShow setter.
     */
    lateinit var target: DrawableImageViewTarget
    private val listener: RequestListener<Drawable>

    init {
        val view = inflate(context, R.layout.stb_home_tv_show_item_view, this)
        image = view.findViewById(R.id.stb_tv_show_item_image)
        nameView = view.findViewById(R.id.stb_tv_show_item_name)
        nameShadow = view.findViewById(R.id.stb_tv_show_item_name_shadow)
        favMark = view.findViewById(R.id.stb_tv_show_item_fav_mark)
        isFocusable = true
        isFocusableInTouchMode = true
        // Without focus the name stays visible only when there is no poster to show
        setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                nameShadow?.visibility = View.VISIBLE
                nameView?.visibility = View.VISIBLE
            } else {
                nameShadow?.visibility = View.GONE
                // Example: a show with an empty landscape URL sets isPlaceholderByDefault, so its
                // name stays visible after focus moves away.
                nameView?.visibility = if (isPlaceholderByDefault || posterLoadingError) View.VISIBLE else View.GONE
            }
        }

        // The layout must contain all four ids; the !! here and on image throw during construction
        // otherwise.
        GlideApp.with(nameShadow!!)
                .load(R.drawable.stb_tv_show_info_gradient_without_corners)
                .apply(RequestOptions.bitmapTransform(multiTranformation))
                .into(nameShadow!!)

        target = DrawableImageViewTarget(image!!)

        listener = object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                nameView?.visibility = View.VISIBLE
                nameShadow?.visibility = View.GONE
                posterLoadingError = true
                // Returning false lets Glide go on with its normal failure handling for the
                // target.
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {

                // With no URL the drawable that arrives is the fallback image, so it counts as a
                // poster error and the name stays shown.
                if (isPlaceholderByDefault) {
                    nameView?.visibility = View.VISIBLE
                    nameShadow?.visibility = View.GONE
                    posterLoadingError = true
                } else {
                    nameView?.visibility = if (isFocused) View.VISIBLE else View.GONE
                    nameShadow?.visibility = if (isFocused) View.VISIBLE else View.GONE
                    posterLoadingError = false
                }
                // Returning false lets Glide put the drawable into the target as usual.
                return false
            }
        }
    }

    var tvShow: TvShow? = null
        set(value) {
            field = value
            nameView?.text = value?.name
            val imageUrl = value?.landscapeImageUrl
            // Both null and "" count as having no poster.
            isPlaceholderByDefault = imageUrl == null || imageUrl.isEmpty()
            // The load is posted to run later so that override uses the image's measured width and
            // height, which are 0 before layout.
            image?.post {
                val t1 = RequestOptions.bitmapTransform(multiTranformation)
                val t2 = t1.override(image!!.width, image!!.height)
                // The same options t2 go into both option slots; the fallback resource is read
                // from the theme attribute tv_no_logo_vod_horizontal.
                GlideHelper.loadImage(target, imageUrl, false,
                        t2, getResIdFromAttribute(context, com.tordanor.android.vod_ui.R.attr.tv_no_logo_vod_horizontal),
                        t2,
                        "235x332",
                        "137x193",
                        listener)
            }
        }
}
