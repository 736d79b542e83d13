/*
 * Binds one TV show to a preview page of a set-top-box pager: the page shows background art, a
 * rounded poster, the title, the rating line, the directors, stars and description, and the play,
 * trailer and favorite buttons. The companion's create inflates the page and attaches the caller's
 * click and key listeners once, so setData only fills in content for each show. setupUIData runs
 * three steps: image loading through Glide, the text block, then the button states. The poster
 * goes through the shared CustomTarget and requestOptions fields, and the background image loads
 * directly into its view.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_ui.R

class ShowPagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        /**
         * Cross-fade length in milliseconds for both the background and the poster loads.
         */
        private const val DURATION_CROSS_FADE = 200

        fun create(
            parent: ViewGroup,
            playOnClickListener: View.OnClickListener,
            trailerOnClickListener: View.OnClickListener,
            addFavoriteOnClickListener: View.OnClickListener,
            onParentKeyListener: View.OnKeyListener,
            playOnKeyListener: View.OnKeyListener,
            onBackClickListener: View.OnClickListener,
            outlineProvider: ViewOutlineProvider
        ): ShowPagerViewHolder {
            // Every listener is set here at creation time and is never set again in setData, so a
            // recycled holder keeps the same handlers and only its content changes.
            return ShowPagerViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.stb_tv_show_preview_page_item, parent, false)
            ).apply {
                // Clipping works together with the outline provider set below, which trims the
                // whole page to that provider's outline.
                itemView.clipToOutline = true

                backButton?.setOnClickListener(onBackClickListener)
                playTrailerTvShowButton?.setOnClickListener(trailerOnClickListener)
                playTvShowButton?.setOnClickListener(playOnClickListener)
                // The back, trailer and play buttons share playOnKeyListener, while the favorite
                // button gets onParentKeyListener.
                backButton?.setOnKeyListener(playOnKeyListener)
                addToFavoriteTvShowButton?.setOnKeyListener(onParentKeyListener)
                playTrailerTvShowButton?.setOnKeyListener(playOnKeyListener)
                addToFavoriteTvShowButton?.setOnClickListener(addFavoriteOnClickListener)
                playTvShowButton?.setOnKeyListener(playOnKeyListener)
                itemView.outlineProvider = outlineProvider
            }
        }
    }

    /**
     * Views are looked up once per holder and declared nullable, so a layout without one of these
     * ids leaves that field null and the safe calls below skip it.
     */
    var tvShowDescriptionBlock: ConstraintLayout? = itemView.findViewById(R.id.stb_tv_show_preview_description_container) as ConstraintLayout?
    var backgroundImageView: AppCompatImageView? = itemView.findViewById(R.id.stb_tv_show_preview_background) as AppCompatImageView?
    var backButton: AppCompatImageView? = itemView.findViewById(R.id.stb_tv_show_preview_back_button) as AppCompatImageView?
    var tvShowPoster: AppCompatImageView? = itemView.findViewById(R.id.stb_tv_show_preview_image) as AppCompatImageView?
    var playTvShowButton: View? = itemView.findViewById(R.id.stb_tv_show_preview_play_movie) as View?
    var playTrailerTvShowButton: View? = itemView.findViewById(R.id.stb_tv_show_preview_play_trailer) as View?
    var addToFavoriteTvShowButton: View? = itemView.findViewById(R.id.stb_tv_show_preview_add_to_favorite) as View?

    var tvShowTitleView: AppCompatTextView? = itemView.findViewById(R.id.stb_tv_show_preview_movie_name) as AppCompatTextView?
    var tvShowRatingView: AppCompatTextView? = itemView.findViewById(R.id.stb_tv_show_preview_movie_rating) as AppCompatTextView?
    var tvShowDirectorsHeaderView: AppCompatTextView? = itemView.findViewById(R.id.stb_tv_show_preview_movie_directors_header) as AppCompatTextView?
    var tvShowDirectorsView: AppCompatTextView? = itemView.findViewById(R.id.stb_tv_show_preview_movie_directors) as AppCompatTextView?
    var tvShowStarsHeaderView: AppCompatTextView? = itemView.findViewById(R.id.stb_tv_show_preview_movie_stars_header) as AppCompatTextView?
    var tvShowStarsView: AppCompatTextView? = itemView.findViewById(R.id.stb_tv_show_preview_movie_stars) as AppCompatTextView?
    var tvShowDescriptionHeaderView: AppCompatTextView? = itemView.findViewById(R.id.stb_tv_show_preview_movie_description_header) as AppCompatTextView?
    var tvShowDescriptionView: AppCompatTextView? = itemView.findViewById(R.id.stb_tv_show_preview_movie_description) as AppCompatTextView?
    var gradientView: View? = itemView.findViewById(R.id.stb_show_page_item_gradient_view)
    /**
     * This field is cast to a non-null ViewGroup, so the inflated layout must contain this id or
     * construction throws.
     */
    var buttonsLayoutView: ViewGroup = itemView.findViewById(R.id.stb_tv_show_preview_buttons_layout) as ViewGroup
    var icnFavBtn: AppCompatImageView? = itemView.findViewById(R.id.icn_fav_btn) as AppCompatImageView?
    var textFavBtn: AppCompatTextView? = itemView.findViewById(R.id.text_fav_btn) as AppCompatTextView?
    var icnTrailerBtn: AppCompatImageView? = itemView.findViewById(R.id.icn_trailer_btn) as AppCompatImageView?
    var textTrailerBtn: AppCompatTextView? = itemView.findViewById(R.id.text_trailer_btn) as AppCompatTextView?
    var icnPlayBtn: AppCompatImageView? = itemView.findViewById(R.id.icn_play_btn) as AppCompatImageView?
    var textPlayBtn: AppCompatTextView? = itemView.findViewById(R.id.text_play_btn) as AppCompatTextView?

    val target: CustomTarget<Drawable> = object : CustomTarget<Drawable>() {
        // Glide calls this when the poster request is cleared, for example by the clear call in
        // loadImages, so a reused page does not keep showing the previous show's poster.
        override fun onLoadCleared(placeholder: Drawable?) {
            tvShowPoster?.setImageBitmap(null)
            tvShowPoster?.setImageDrawable(placeholder)
        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            tvShowPoster?.setImageDrawable(resource)
        }

        // When the portrait URL fails, Glide passes the drawable from the error() call in
        // loadImages, and this loads it straight into the poster with the same rounded crop.
        override fun onLoadFailed(errorDrawable: Drawable?) {
            GlideApp.with(tvShowPoster!!)
                .load(errorDrawable)
                .apply(requestOptions)
                .into(tvShowPoster!!)
        }
    }

    /**
     * Rounded center-crop options sized by a dimension resource. The target above reads this only
     * inside its callbacks, which run after construction, so it is already set when they read it.
     */
    val requestOptions: RequestOptions = RequestOptions.bitmapTransform(
        GlideHelper
            .getMultipleCenterCropTransforamtion(
                itemView.resources
                    .getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)
            )
    )

    fun setData(
        item: TvShow,
        isScrolledToSelected: Boolean,
        painter: ViewsFabric.BaseStbViewPainter?
    ) {
        setupUIData(item, painter)
    }

    /**
     * The order is images first, then text, then buttons. None of the steps depends on another,
     * but each one overwrites every view it touches so that nothing from a recycled show is left
     * behind.
     */
    fun setupUIData(item: TvShow, painter: ViewsFabric.BaseStbViewPainter?) {
        loadImages(item)
        setupInformationBlock(item)
        setupButtonsUI(item, painter)
    }

    private fun setupButtonsUI(item: TvShow, painter: ViewsFabric.BaseStbViewPainter?) {
        itemView.context.getDrawable(R.drawable.tv_ic_chevron_left_for_vod_selector)

        // The favorite button swaps both its label and its icon together: a show that is not a
        // favorite offers "add", and a favorite offers "remove".
        if (!item.isFavorite) {
            textFavBtn?.setText(R.string.add_to_favorite)
            icnFavBtn?.setImageResource(R.drawable.tv_ic_favorite_selector)
        } else {
            textFavBtn?.setText(R.string.remove_favorite)
            icnFavBtn?.setImageResource(R.drawable.tv_ic_favorite_full_selector)
        }

        // The comparison with true treats a null isTrailerExists as having no trailer, which hides
        // the button, its icon and its label.
        if (item.isTrailerExists == true) {
            playTrailerTvShowButton?.visibility = View.VISIBLE
            icnTrailerBtn?.visibility = View.VISIBLE
            textTrailerBtn?.visibility = View.VISIBLE
        } else {
            playTrailerTvShowButton?.visibility = View.GONE
            icnTrailerBtn?.visibility = View.GONE
            textTrailerBtn?.visibility = View.GONE
        }
    }

    private fun loadImages(item: TvShow) {
        // Cancels any poster request still running for this holder before a new one starts, so a
        // slow earlier load cannot land on the wrong show.
        GlideApp.with(tvShowPoster!!)
            .clear(target)

        if (backgroundImageView != null) {
            // Uses a black rectangle both while the background loads and if it fails.
            GlideApp.with(backgroundImageView!!)
                .load(item.backgroundImageUrl)
                .transition(DrawableTransitionOptions.withCrossFade(DURATION_CROSS_FADE))
                .placeholder(R.drawable.black_rectangle_shape)
                .error(R.drawable.black_rectangle_shape)
                .into(backgroundImageView!!)
        } else {
            GlideApp.with(backgroundImageView!!)
                .load(R.drawable.black_rectangle_shape)
                .transition(DrawableTransitionOptions.withCrossFade(DURATION_CROSS_FADE))
                .placeholder(R.drawable.black_rectangle_shape)
                .error(R.drawable.black_rectangle_shape)
                .into(backgroundImageView!!)
        }

        // The poster loads into the shared target, not into the view, so success, clearing and
        // failure all go through the callbacks above.
        tvShowPoster?.let {
            GlideApp.with(it)
                .load(item.portraitImageUrl)
                .error(R.drawable.ic_movie_preview_no_logo)
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade(DURATION_CROSS_FADE))
                .into(target)
        }
    }

    private fun setupInformationBlock(item: TvShow) {
        // Line breaks are stripped so the title stays on a single line of text.
        tvShowTitleView?.text = deleteAllLineBreaks(item.name)

        setupInfoBlock(item.directors, tvShowDirectorsHeaderView, tvShowDirectorsView)
        setupInfoBlock(item.stars, tvShowStarsHeaderView, tvShowStarsView)
        setupInfoBlock(item.description, tvShowDescriptionHeaderView, tvShowDescriptionView)

        // The formatted rating string gets the year as text and the age ratings. For example, a
        // year of 2019 fills its slot with the text "2019".
        tvShowRatingView?.text = itemView.context?.getString(
            R.string.stb_tv_show_age_rating_release_year,
            item.year.toString(),
            item.ageRatings
        )
    }

    /**
     * Hides the header and the body together when the cleaned text is empty. For example, a value
     * of "\n" becomes "" and hides both, while null hides both too.
     */
    private fun setupInfoBlock(rawInfo: String?, header: AppCompatTextView?, body: AppCompatTextView?) {
        val info = deleteAllLineBreaks(rawInfo)
        if (info.isEmpty()) {
            header?.visibility = View.GONE
            body?.visibility = View.GONE
            // The empty text is still written, so a hidden body never keeps the previous show's
            // text.
            body?.text = info
        } else {
            header?.visibility = View.VISIBLE
            body?.visibility = View.VISIBLE
            body?.text = info
        }
    }

    /**
     * Removes line-feed and carriage-return characters without inserting spaces, so "A\r\nB"
     * becomes "AB" and "one\ntwo" becomes "onetwo". A null or empty input returns "".
     */
    private fun deleteAllLineBreaks(text: String?): String {
        return if (!text.isNullOrEmpty()) {
            text.replace("\n", "").replace("\r", "")
        } else {
            ""
        }
    }
}
