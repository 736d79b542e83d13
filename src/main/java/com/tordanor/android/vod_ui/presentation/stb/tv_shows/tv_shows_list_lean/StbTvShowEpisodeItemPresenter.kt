/*
 * Builds and fills the Leanback episode cards for a TV show list, in either a normal or a player
 * layout chosen by isPlayerType. onCreateViewHolder inflates the layout, colours its text views
 * through the painter and attaches the shared key listener. onBindViewHolder passes the episode
 * and the current season poster URL to ViewHolder.bind, which formats the texts and loads the
 * poster with Glide. The hover state of each card follows the isEpisodeSelected callback when the
 * card is attached and is cleared when it is detached.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.Presenter
import com.bumptech.glide.request.RequestOptions
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_ui.common.ProportionalScreenLayout
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode
import com.tordanor.android.vod_ui.R

/**
 * seasonPosterUrl is a var that is read on every bind, so changing it affects only cards bound
 * afterwards.
 */
class StbTvShowEpisodeItemPresenter(
        var vodItemKeyListener: View.OnKeyListener,
        var painter: ViewsFabric.BaseStbViewPainter,
        var isEpisodeSelected: ((Presenter.ViewHolder?) -> Boolean)?,
        private val isPlayerType: Boolean = false,
        var seasonPosterUrl: String? = null
) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        // The normal and player layouts are expected to share the view ids looked up below. Any
        // view missing from a layout just stays null in the ViewHolder.
        val root = if (isPlayerType) LayoutInflater.from(parent.context).inflate(R.layout.stb_tv_show_player_episode_item, parent, false)
        else LayoutInflater.from(parent.context).inflate(R.layout.stb_tv_show_episode_item, parent, false)
        // The card itself must be focusable so that D-pad focus lands on it, and so
        // vodItemKeyListener receives key events.
        root.isFocusable = true
        val viewHolder = ViewHolder(root, isPlayerType)

        // Assigning to a non-null type makes Kotlin check the result, so a layout without this
        // container throws here.
        val mainContainer: ProportionalScreenLayout = root.findViewById(R.id.stb_tv_show_episodes_item_main_container)

        // The name keeps the layout's own colour in the player layout; only the normal layout
        // repaints it.
        viewHolder.nameView?.let { if (!isPlayerType) painter.paintTextColorHoveredUnfocusMainInButtons(it) }
        viewHolder.lengthView?.let { painter.paintTextColorHoveredUnfocusMainInButtons(it) }
        viewHolder.resolutionView?.let { painter.paintTextColorHoveredUnfocusMainInButtons(it) }
        viewHolder.releaseView?.let { painter.tvShowEpisodeCardPainterSecondaryText(it) }

        root.setOnKeyListener(vodItemKeyListener)

        return viewHolder
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
    }

    /**
     * The hard cast means a non-null item that is not a TvShowEpisode throws. A holder of another
     * type is silently skipped.
     */
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        (viewHolder as? ViewHolder)?.bind(item as TvShowEpisode?, seasonPosterUrl)
    }

    override fun onViewAttachedToWindow(viewHolder: Presenter.ViewHolder?) {
        // A missing callback or a null holder counts as not selected.
        val selected = isEpisodeSelected?.invoke(viewHolder) ?: false
        viewHolder?.view?.isHovered = selected
        (viewHolder as? ViewHolder)?.let {
            it.nameView?.isHovered = selected
            it.lengthView?.isHovered = selected
            it.resolutionView?.isHovered = selected
            it.releaseView?.isHovered = selected
        }
        super.onViewAttachedToWindow(viewHolder)
    }

    override fun onViewDetachedFromWindow(viewHolder: Presenter.ViewHolder?) {
        // Clearing hover on detach stops a recycled card from showing the highlight of the episode
        // it showed before.
        viewHolder?.view?.isHovered = false
        (viewHolder as? ViewHolder)?.let {
            it.nameView?.isHovered = false
            it.lengthView?.isHovered = false
            it.resolutionView?.isHovered = false
            it.releaseView?.isHovered = false
        }
        super.onViewDetachedFromWindow(viewHolder)
    }

    class ViewHolder(view: View, private val isPlayerType: Boolean = false) : Presenter.ViewHolder(view) {
        val noLogo = R.drawable.ic_tv_shows_preview_episode_no_logo_land

        var nameView: AppCompatTextView? = view.findViewById(R.id.stb_tv_show_episode_item_name)
        var lengthView: AppCompatTextView? = view.findViewById(R.id.stb_tv_show_episode_lenght_view)
        var resolutionView: AppCompatTextView? = view.findViewById(R.id.stb_tv_show_episode_resolution_view)
        var releaseView: AppCompatTextView? = view.findViewById(R.id.stb_tv_show_episode_release_date_view)
        var posterView: AppCompatImageView? = view.findViewById(R.id.tv_show_episode_poster)

        /**
         * The format strings are resolved once per holder, so every bind reuses them.
         */
        val nameStringFormat = view.context.resources.getString(R.string.stb_tv_show_episode)
        /**
         * The same rounded center-crop transform, sized from the card corner radius dimension, is
         * applied to both the episode request and the season poster request.
         */
        val requestOption: RequestOptions = RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterCropTransforamtion(
                view.context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!
            )
        )
        val lengthStringFormat = if (!isPlayerType) view.context.resources.getString(R.string.stb_tv_show_length)
        else view.context.resources.getString(R.string.stb_tv_show_player_length)
        val resolutionStringFormat = if (!isPlayerType) view.context.resources.getString(R.string.stb_tv_show_resolution)
        else view.context.resources.getString(R.string.stb_tv_show_player_resolution)
        val releaseStringFormat = if (!isPlayerType) view.context.resources.getString(R.string.stb_tv_show_release)
        else view.context.resources.getString(R.string.stb_tv_show_player_release)

        fun bind(item: TvShowEpisode?, additionalUrl: String?) {
            item?.let {
                // For example, displayNumber 3 and name "Pilot" are filled into the episode format
                // in that order.
                nameView?.text = String.format(nameStringFormat, it.displayNumber, it.name)
                lengthView?.text = String.format(lengthStringFormat, it.length)
                resolutionView?.text = String.format(resolutionStringFormat, it.resolution)
                releaseView?.text = String.format(releaseStringFormat,
                        it.releaseTime?.let { time -> DateFormatUtils.formatMillisToDayShortMonthYear(time * 1000L) })

                if (posterView != null) {
                    val postersRequest = GlideApp.with(posterView!!)
                    val landscapeImageUrl = it.landscapeImageUrl
                    // Loading order with an episode image is episode image, then season poster,
                    // then noLogo. Without an episode image, the season URL is loaded directly,
                    // with noLogo on error.
                    if (landscapeImageUrl != null) {
                        // The additional (season) poster request is handed over as the fallback for the episode image
                        val noPictureLoader = additionalUrl?.let { url ->
                            GlideHelper.formRequest(postersRequest, url, requestOption, null, noLogo, null)
                        }
                        val imageLoader = GlideHelper.formRequest(postersRequest, landscapeImageUrl, requestOption, noPictureLoader, noLogo, null)
                        imageLoader.into(posterView!!)
                    } else {
                        postersRequest.load(additionalUrl).apply(requestOption).error(noLogo).into(posterView!!)
                    }
                }
            }
        }
    }
}
