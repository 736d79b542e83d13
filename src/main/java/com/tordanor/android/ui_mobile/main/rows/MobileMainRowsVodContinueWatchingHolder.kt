/*
 * Binds a continue-watching card in a RecyclerView row for a Vod item that is either a Movie or a
 * TvShowDashboardEpisode. The companion create inflates the card layout and wraps it in a holder.
 * bind is then called for each item shown: it picks an image URL and playback numbers by item
 * type, fills the progress bar and time text, and starts an image load through GlideHelper. Each
 * load goes into the single target owned by the holder.
 */
package com.tordanor.android.ui_mobile.main.rows

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.ui_mobile.R
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.tv_show.entity.TvShowDashboardEpisode

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class MobileMainRowsVodContinueWatchingHolder(view: View) : RecyclerView.ViewHolder(view) {
    private var isPlaceholderByDefault: Boolean = false
    private val bgView: ImageView = view.findViewById(R.id.mobile_main_rows_vod_continue_watching_image)
    private val nameView: TextView = view.findViewById(R.id.mobile_main_rows_vod_continue_watching_name_view)
    private val progressView: ProgressBar = view.findViewById(R.id.mobile_main_rows_vod_continue_watching_progress_bar_view)
    private val timeView: TextView = view.findViewById(R.id.mobile_main_rows_vod_continue_watching_time_view)
    private val defaultImage: Int? = itemView.context?.getResIdFromAttribute(R.attr.tv_no_logo_vod_horizontal)

    /**
     * One target per holder, handed to every image load that bind starts for this card.
     */
    var target: DrawableImageViewTarget = DrawableImageViewTarget(bgView)

    /**
     * The radius comes from a dimension resource, and only the top corners of the image are
     * rounded.
     */
    private var requestOptionsMovie: RequestOptions = RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterCropResizeTransformation(itemView.context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!, RoundedCornersTransformation.CornerType.TOP))

    fun bind(item: Vod) {

        var url: String? = null
        var sizeImage: String? = null
        var sizeThumbnail: String? = null
        var videoDuration: Long = 0L
        var latestProgress: Long = 0L
        // Types other than these two leave the URL null and both playback values at 0.
        when (item) {
            is Movie -> {
                // -1 marks a missing value, and the check before the progress bar is filled tests
                // for it.
                videoDuration = if (item.videoDuration != null) item.videoDuration!! else -1L
                latestProgress = if (item.latestPosition != null) item.latestPosition!! else -1L
                url = item.img
                // These size strings are passed to GlideHelper as image and thumbnail sizes;
                // episodes leave both null.
                sizeImage = "235x332"
                sizeThumbnail = "137x193"
            }
            is TvShowDashboardEpisode -> {
                // The fallback order is episode landscape, episode background, show landscape,
                // then show background, which can still be null.
                url = if (item.episode.landscapeImageUrl != null) item.episode.landscapeImageUrl else
                    if (item.episode.backgroundImageUrl != null) {
                        item.episode.backgroundImageUrl
                    } else if (item.tvShow?.landscapeImageUrl != null) {
                        item.tvShow?.landscapeImageUrl
                    } else {
                        item.tvShow?.backgroundImageUrl
                    }
                videoDuration = if (item.episode.videoDuration != null) item.episode.videoDuration!! else -1L
                latestProgress = if (item.episode.latestPosition != null) item.episode.latestPosition!! else -1L
            }
        }
        if (videoDuration != -1L && latestProgress != -1L) {
            progressView.max = 100
            // The percentage is taken as a float ratio, so 1800 of 3600 gives 0.5 × 100 = 50.
            progressView.progress = ((latestProgress.toFloat() / videoDuration.toFloat()) * 100).toInt()
            timeView.text = "${DateFormatUtils.formVideoTimeString(latestProgress)} - ${DateFormatUtils.formVideoTimeString(videoDuration)} "
        } else {
            // Every field is reset because the holder is reused, so a card without playback data
            // must not keep the previous item's bar or times.
            progressView.max = 0
            progressView.progress = 0
            timeView.text = ""
        }
        isPlaceholderByDefault = url.isNullOrEmpty()
        // The same options serve both the main request and the thumbnail request, and no listener
        // is attached.
        GlideHelper.loadImage(target, url, false, requestOptionsMovie, defaultImage!!, requestOptionsMovie, sizeImage, sizeThumbnail, null)
        nameView.text = item.name
    }

    companion object {
        fun create(parent: ViewGroup): MobileMainRowsVodContinueWatchingHolder {
            val view = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.mobile_main_rows_vod_continue_watching_layout, parent, false)
            return MobileMainRowsVodContinueWatchingHolder(view)
        }
    }
}
