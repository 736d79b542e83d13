/*
 * Presents each TV show as a fixed-height, focusable grid card whose landscape poster is loaded
 * through Glide, while the title and an overlay react to focus and to load results.
 * onCreateViewHolder builds the card and wires the key and focus listeners. onBindViewHolder may
 * drop the grid's extra layout space and then hands the show to ViewHolder.bind, and
 * onUnbindViewHolder cancels the pending image request. Inside the holder, the request listener
 * and the focus listener share posterLoadingError, which decides whether the title stays visible
 * once the card loses focus.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.VerticalGridView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_ui.R

/**
 * isRecomendedGrid picks the placeholder drawable in bind, and decides whether extra layout space
 * is dropped on every bind or only once the expected holders are laid out.
 */
class StbTvShowsGridItemPresenter(
        var vodItemKeyListener: View.OnKeyListener,
        var painter: ViewsFabric.BaseStbViewPainter,
        val elementHeight: Int,
        var isRecomendedGrid: Boolean = false
) : Presenter() {

    var gridView: VerticalGridView? = null
    /**
     * An upper bound on the holders the grid should lay out; it only ever shrinks, down to the
     * adapter's item count, and while it is null a recommended grid never drops its extra layout
     * space.
     */
    var expectedHoldersCount: Int? = null

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {

        // A missing grid or layout manager yields 0, which skips the clamp; for example, expected
        // 12 with 8 items becomes 8, so the check below fires when 7 children are attached.
        val count = gridView?.layoutManager?.itemCount ?: 0
        if (count != 0 && expectedHoldersCount != null) {
            if (count < expectedHoldersCount!!) {
                expectedHoldersCount = count
            }
        }

        // Drop the extra layout space once all expected holders are laid out, or always for a regular grid
        if ((expectedHoldersCount != null && gridView?.layoutManager?.childCount?.plus(1) == expectedHoldersCount) || !isRecomendedGrid) {
            gridView?.setExtraLayoutSpace(-1)
        }

        (viewHolder as ViewHolder).bind(item as TvShow?, isRecomendedGrid)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
        viewHolder?.let {
            if(viewHolder is ViewHolder){
                // Cancels any in-flight poster load for a recycled card, so a late result cannot
                // land on the holder after it is rebound.
                GlideApp.with(viewHolder.target.view).clear(viewHolder.target)
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.stb_base_grid_item_tv_show_type, parent, false)
        view.setFocusable(true)

        val viewHolder = ViewHolder(view)
        val layoutParams = viewHolder.view.layoutParams
        layoutParams.height = elementHeight
        viewHolder.view.layoutParams = layoutParams
        view.setOnKeyListener(vodItemKeyListener)
        // When focus leaves, makeOverlayVisible keeps the title only if the poster failed.
        view.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    viewHolder.makeOverlayVisible(true)
                } else {
                    viewHolder.makeOverlayVisible(false)
                }
            }
        }
        return viewHolder
    }

    class ViewHolder(view: View) : Presenter.ViewHolder(view) {

        var image: ImageView
        var nameView: AppCompatTextView
        var favMark: AppCompatImageView
        var viewOverlay: View

        /**
         * Set by the load listener; it is true both on a real load failure and when the
         * placeholder was drawn because the show had no image URL.
         */
        var posterLoadingError = false
        private var isPlaceholderByDefault = false

        val requestOptions: RequestOptions = RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterCropTransforamtion(10))
        private val listener: RequestListener<Drawable> = object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                nameView.visibility = View.VISIBLE
                // The view here is the holder's constructor parameter, so the overlay follows the
                // card's current focus; returning false lets Glide still apply its own failure
                // handling to the target.
                if (view.hasFocus()) viewOverlay.visibility = View.VISIBLE
                else viewOverlay.visibility = View.GONE
                posterLoadingError = true
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                // When the show had no URL, the resource that arrives is treated like a missing
                // poster, so the title stays visible.
                if (isPlaceholderByDefault) {
                    nameView.visibility = View.VISIBLE
                    viewOverlay.visibility = View.GONE
                    posterLoadingError = true
                } else {
                    nameView.visibility = View.GONE
                    posterLoadingError = false
                }
                // Re-applies the focus rule last, so a focused card shows the title and overlay
                // whichever branch ran above.
                makeOverlayVisible(view.hasFocus())
                return false
            }
        }

        val target: DrawableImageViewTarget

        init {
            image = view.findViewById(R.id.stb_tv_show_item_image)
            nameView = view.findViewById(R.id.stb_tv_show_item_name)
            favMark = view.findViewById(R.id.stb_tv_show_item_fav_mark)
            viewOverlay = view.findViewById(R.id.view_overlay)

            target = DrawableImageViewTarget(image)
        }

        /**
         * Visible shows both views; hidden keeps the title only when posterLoadingError is set, so
         * a card without a poster still shows its name.
         */
        fun makeOverlayVisible(isVisible: Boolean) {
            if (isVisible) {
                nameView.visibility = View.VISIBLE
                viewOverlay.visibility = View.VISIBLE
            } else {
                if (posterLoadingError) {
                    nameView.visibility = View.VISIBLE
                    viewOverlay.visibility = View.GONE
                } else {
                    nameView.visibility = View.GONE
                    viewOverlay.visibility = View.GONE
                }
            }
        }

        fun bind(item: TvShow?, isRecomendedGrid: Boolean) {

            // A null item counts as having no image, and a null URL is sent to the loader as an
            // empty string.
            isPlaceholderByDefault = item?.landscapeImageUrl.isNullOrEmpty()
            val placeholderId = if (isRecomendedGrid) {
                R.drawable.ic_tv_shows_preview_no_logo_land
            } else {
                getResIdFromAttribute(image.context, R.attr.tv_no_logo_vod_horizontal)
            }
            GlideHelper.loadImage(
                target,
                item?.landscapeImageUrl ?: "",
                false,
                requestOptions,
                placeholderId,
                requestOptions,
                null,
                null,
                listener
            )

            // For a null item, the favourite mark and the title keep whatever a previous bind
            // left.
            item?.let {
                if (item.isFavorite) favMark.visibility = View.VISIBLE
                else favMark.visibility = View.GONE

                nameView.text = item.name
            }
        }
    }
}
