/*
 * Binds one episode row: its name, numbered label, a combined release-date and length line, and
 * two images loaded through Glide with the same centre-crop and rounded-corner transformation.
 * Views are looked up once in init and reused on every bind. The season poster URL given at
 * creation stays with the holder for its lifetime and is passed to GlideHelper on every poster
 * load. bind accepts null, so placeholder rows render with null values placed into the format
 * strings.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show.preview

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode
import com.tordanor.android.vod_ui.R

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class MobileTvShowEpisodeHolder(view: View, posterUrl: String?) : RecyclerView.ViewHolder(view) {
    private val episodeNameView: AppCompatTextView
    private val episodeNumberView: AppCompatTextView
    private val episodeDateTimeView: AppCompatTextView
    /**
     * This view is nullable, so a layout without it still binds and simply skips the poster load.
     */
    private val episodePosterView: AppCompatImageView?
    private val episodePosterGradientView: AppCompatImageView
    private val seasonPosterUrl: String?

    fun bind(item: TvShowEpisode?) {
        // A null item sets the text to null, which TextView shows as empty.
        episodeNameView.text = item?.name
        episodeNumberView.text =
                itemView.context.getString(R.string.mobile_tv_show_preview_episode_number, item?.displayNumber)


        // release time comes in seconds, the formatter expects milliseconds
        val releaseDateText = DateFormatUtils.getReleaseTime(item?.releaseTime?.let { it.toInt() * 1000L })
        val length = item?.length
        // The hour and minute tags come from string resources, so the formatted length uses the
        // app's localized unit labels.
        val hour = itemView.context.getString(R.string.stb_vod_length_hour_tag)
        val min = itemView.context.getString(R.string.stb_vod_length_minutes_tag)
        val formattedLength = DateFormatUtils.formServerVodLengthToDoganStyle(length, hour, min)
        episodeDateTimeView.text =
                itemView.context.getString(R.string.mobile_tv_show_preview_date_time, releaseDateText, formattedLength)

        // The radius is a dimension resource resolved to pixels for the current screen density.
        var radius = itemView.context.resources
                .getDimensionPixelSize(R.dimen.radius_card_buttons_rows_5px_5dp)
        // CornerType.ALL with a zero margin rounds all four corners by the same radius.
        val tlCorner: RoundedCornersTransformation.CornerType = RoundedCornersTransformation.CornerType.ALL
        // CenterCrop runs first, so the corners are rounded on the already-cropped bitmap and
        // match the card's final shape.
        val transformation: MultiTransformation<Bitmap> = MultiTransformation<Bitmap>(
                CenterCrop(),
                RoundedCornersTransformation(radius, 0, tlCorner)
        )

        // The gradient overlay is loaded through Glide rather than set directly, so it gets the
        // same rounded corners as the poster beneath it.
        episodePosterGradientView.let {
            GlideApp.with(it)
                    .load(R.drawable.mobile_tv_show_info_gradient_selector)
                    .apply(
                            RequestOptions.bitmapTransform(transformation)
                    )
                    .into(it)
        }

        if (episodePosterView != null) {
            val glideRequestOption = RequestOptions
                    .bitmapTransform(transformation)
            // The episode's portrait image is requested with no_logo_vod_mobile and the season
            // poster URL also handed to GlideHelper. How GlideHelper chooses among them is decided
            // inside it.
            GlideHelper.loadImage(DrawableImageViewTarget(episodePosterView),
                    item?.portraitImageUrl,
                    false,
                    glideRequestOption,
                    R.drawable.no_logo_vod_mobile,
                    glideRequestOption,
                    null,
                    null,
                    null,
                    seasonPosterUrl)
        }

    }

    companion object {
        /**
         * The view is inflated with attachToRoot false because RecyclerView attaches holder views
         * itself.
         */
        fun create(parent: ViewGroup, painter: ViewsFabric.BaseMobViewPainter?, posterUrl: String?): MobileTvShowEpisodeHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mob_tv_show_episode_item, parent, false)
            return MobileTvShowEpisodeHolder(view, posterUrl)
        }
    }

    /**
     * The vals are assigned here instead of at declaration. Each ID must exist in
     * mob_tv_show_episode_item, except the poster view, which may be absent.
     */
    init {
        episodeNameView = view.findViewById(R.id.mob_tv_show_episode_name)
        episodeNumberView = view.findViewById(R.id.tv_show_episode_number)
        episodeDateTimeView = view.findViewById(R.id.mob_tv_show_episode_date_time)
        episodePosterView = view.findViewById(R.id.mobile_tv_show_poster)
        episodePosterGradientView = view.findViewById(R.id.mobile_tv_episode_show_item_bg)
        this.seasonPosterUrl = posterUrl
    }
}
