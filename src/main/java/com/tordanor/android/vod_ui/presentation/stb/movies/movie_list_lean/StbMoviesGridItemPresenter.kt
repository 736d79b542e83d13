/*
 * Shows movie cards in a Leanback vertical grid. onCreateViewHolder inflates a focusable card of
 * fixed height, and onBindViewHolder passes each movie to ViewHolder.bind, which fills in the name
 * and favorite mark and queues a Glide poster load. A shared RequestListener decides from the load
 * result whether the title text stays visible, and focus changes then decide whether the shadow
 * overlay shows. A holder bound to a null movie waits until notifyImage is called after its movie
 * is set. The caller assigns gridView and expectedHoldersCount so that binding can switch off
 * extra layout space.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.VerticalGridView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_ui.R

/**
 * ITEM_HEIGHT is written into every card's layout params. isRecomendedGrid picks a different
 * placeholder drawable and a themed title color.
 */
class StbMoviesGridItemPresenter(
    var vodItemKeyListener: View.OnKeyListener,
    var painter: ViewsFabric.BaseStbViewPainter,
    val ITEM_HEIGHT: Int,
    var isRecomendedGrid: Boolean = false,
) : Presenter() {

    var gridView: VerticalGridView? = null
    /**
     * Null turns off the extra-layout-space check in onBindViewHolder. Binding lowers it to the
     * adapter's item count whenever fewer items exist.
     */
    var expectedHoldersCount: Int? = null

    class ViewHolder(view: View) : Presenter.ViewHolder(view) {
        var image: AppCompatImageView = view.findViewById(R.id.stb_vod_item_image)
        var imageShadow: AppCompatImageView = view.findViewById(R.id.stb_vod_item_image_shadow)
        var vodName: AppCompatTextView = view.findViewById(R.id.stb_vod_item_name)
        var vodFavMark: AppCompatImageView = view.findViewById(R.id.stb_vod_item_fav_mark)
        /**
         * Set when the movie has no img URL. A "successful" load then only shows the placeholder,
         * so it is treated like a failure and the title stays readable.
         */
        private var isPlaceholderByDefault: Boolean = false
        private var posterLoadingError: Boolean = false
        var movie: Movie? = null
        var imageLoaded: Boolean = false
        var target: DrawableImageViewTarget = DrawableImageViewTarget(image)
        var isRecomendedGrid = false

        /**
         * The same listener serves bind and notifyImage, so both paths leave the title, the error
         * flag and the shadow in the same state.
         */
        private val listener: RequestListener<Drawable> = object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                vodName.visibility = View.VISIBLE
                posterLoadingError = true
                setupShadowVisibilyty(view.hasFocus())
                // Returning false lets Glide go on and apply its own failure handling to the
                // target.
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // For example, a movie with a null img that resolves to the placeholder still sets
                // posterLoadingError, so the shadow appears when the card gets focus.
                if (isPlaceholderByDefault) {
                    vodName.visibility = View.VISIBLE
                    posterLoadingError = true
                } else {
                    vodName.visibility = View.GONE
                    posterLoadingError = false
                }
                setupShadowVisibilyty(view.hasFocus())
                return false
            }
        }
        /**
         * Becomes true after binding a null movie. notifyImage loads the poster once and then
         * clears it, so later calls only refresh the name, the shadow and the favorite mark.
         */
        private var needNotifyImage = true

        init {
            // The shadow shows only while the card is focused and its poster has failed or fallen
            // back to the placeholder.
            view.setOnFocusChangeListener { view, b -> setupShadowVisibilyty(b) }
        }

        private fun setupShadowVisibilyty(hasFocus: Boolean) {
            imageShadow.visibility =
                if (hasFocus && posterLoadingError) View.VISIBLE else View.INVISIBLE
        }

        fun notifyImage() {
            vodName.text = movie?.name
            setupShadowVisibilyty(view.hasFocus())
            vodFavMark.visibility = if (movie?.isFavorite == true) View.VISIBLE else View.GONE

            if (needNotifyImage) {
                // Logs the URL with the {{size}} token replaced by the loaded format. An empty
                // string is logged when there is no movie or no image.
                SPlog.d("test_url", movie?.img?.replace("{{size}}", "530x720") ?: "")
                movie?.let {
                    isPlaceholderByDefault = it.img.isNullOrEmpty()
                    needNotifyImage = false
                    vodName.text = movie?.name
                    GlideHelper.loadImage(
                        target,
                        movie?.img ?: "",
                        false,
                        null,
                        image.context.getResIdFromAttribute(
                            R.attr.tv_no_logo_vod_vertical
                        ),
                        null,
                        "530x720",
                        "235x332",
                        listener
                    )
                }
            }
        }

        /**
         * The image is reset to a placeholder right away, so a recycled card never briefly shows
         * the previous movie's poster. The real load is posted to run later on the main thread.
         */
        fun bind(movie: Movie?, gridView: VerticalGridView?, isRecomendedGrid: Boolean) {
            setupShadowVisibilyty(view.hasFocus())
            this.isRecomendedGrid = isRecomendedGrid
            val defIcon = image.context.getResIdFromAttribute(R.attr.tv_no_logo_vod_vertical)
            image.setImageResource(if (isRecomendedGrid) R.drawable.stb_no_logo_vod_grid_preview_vertical else defIcon)
            this.movie = movie
            vodName.text = movie?.name
            vodFavMark.visibility = if (movie?.isFavorite == true) View.VISIBLE else View.GONE

            // A null movie postpones the load. The caller must set movie and call notifyImage to
            // fetch the poster.
            if (movie == null) {
                needNotifyImage = true
            } else {
                needNotifyImage = false
                isPlaceholderByDefault = movie.img.isNullOrEmpty()
                // The title stays visible until the listener reports a real poster. Only then is
                // it hidden.
                vodName.visibility = View.VISIBLE
                image.post {
                    GlideHelper.loadImage(
                        target,
                        movie.img ?: "",
                        false,
                        null,
                        if (isRecomendedGrid) R.drawable.stb_no_logo_vod_grid_preview_vertical else image.context.getResIdFromAttribute(
                            R.attr.tv_no_logo_vod_vertical
                        ),
                        null,
                        "530x720",
                        "235x332",
                        listener
                    )
                }
            }
        }
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        (viewHolder as ViewHolder).bind(item as Movie?, gridView, isRecomendedGrid)

        // Once all expected holders are laid out, drop the extra layout space
        val count = gridView?.layoutManager?.itemCount ?: 0
        // For example, with expectedHoldersCount 12 and an adapter of 8 items, the value drops to
        // 8. When the 8th card binds while 7 children are attached, 7 + 1 == 8 and
        // setExtraLayoutSpace(-1) runs.
        if (count != 0 && expectedHoldersCount != null && count < expectedHoldersCount!!) {
            expectedHoldersCount = count
        }
        if (expectedHoldersCount != null && gridView?.layoutManager?.childCount?.plus(1) == expectedHoldersCount) {
            gridView?.setExtraLayoutSpace(-1)
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
        super.onViewDetachedFromWindow(viewHolder)
    }

    /**
     * Every card shares the presenter's key listener, so key handling lives with whoever built the
     * presenter.
     */
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val vodItem = LayoutInflater.from(parent.context)
            .inflate(R.layout.stb_base_grid_item_vod_type, parent, false)
        vodItem.isFocusable = true
        val holder = ViewHolder(vodItem)
        vodItem.setOnKeyListener(vodItemKeyListener)
        val lp = vodItem.layoutParams
        lp.height = ITEM_HEIGHT
        vodItem.layoutParams = lp
        // Only the recommended grid changes the title color, using the theme's button text color.
        if (isRecomendedGrid) {
            holder.vodName.setTextColor(
                holder.vodName.context.getColorFromAttr(
                    R.attr.tv_theme_in_buttons_text_color
                )
            )
        }
        return holder
    }
}
