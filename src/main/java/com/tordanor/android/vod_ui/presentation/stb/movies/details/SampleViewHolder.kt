/*
 * Binds one Movie to a set-top-box details row, filling in the background art, poster, title, a
 * joined rating line, the text sections, and which labels and buttons are shown. setData stores
 * the movie first. It then either shows only the placeholder poster, when the row is not the
 * scrolled-to selection, or calls setupUIData to bind everything. Image loads run inside View.post
 * so the views have been laid out before their sizes are read. The poster falls back from a large
 * size to a smaller one and then to an error drawable. The shared requestOptions field is rebuilt
 * with the measured poster size and reused by later loads.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.details

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_ui.R

class SampleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Assigned by setData before setupUIData reads it; calling setupUIData on a fresh holder first
     * throws UninitializedPropertyAccessException.
     */
    lateinit var movie: Movie

    val parentDetails: ConstraintLayout = itemView.findViewById(R.id.stb_movies_details_item)

    val vodBgImage: AppCompatImageView = itemView.findViewById(R.id.stb_vod_details_bg_image)
    val vodBgGradient: View = itemView.findViewById(R.id.stb_movies_details_item_bg_gradient)

    val vodPoster: AppCompatImageView = itemView.findViewById(R.id.stb_vod_details_poster)

    val vodTitle: AppCompatTextView = itemView.findViewById(R.id.stb_vod_details_title)
    val vodRatingInfo: AppCompatTextView = itemView.findViewById(R.id.stb_vod_details_rating_info)

    val vodDescriptionTitle: AppCompatTextView = itemView.findViewById(R.id.stb_vod_details_description_title)
    val vodDescription: AppCompatTextView = itemView.findViewById(R.id.stb_vod_details_description)

    val vodDirectorsTitle: AppCompatTextView = itemView.findViewById(R.id.stb_vod_details_directors_title)
    val vodDirectors: AppCompatTextView = itemView.findViewById(R.id.stb_vod_details_directors)

    val vodStarsTitle: AppCompatTextView = itemView.findViewById(R.id.stb_vod_details_stars_title)
    val vodStars: AppCompatTextView = itemView.findViewById(R.id.stb_vod_details_stars)

    val vodWatchedLabel: AppCompatTextView = itemView.findViewById(R.id.stb_vod_details_watched_label)
    val vodFavLabel: AppCompatTextView = itemView.findViewById(R.id.stb_vod_favorite_label)
    /**
     * Nullable because findViewById returns null when the inflated layout has no such view, so
     * every use below goes through ?.
     */
    val vodFavLabelIcn: AppCompatImageView? = itemView.findViewById(R.id.stb_vod_favorite_label_icn)
    val vodTrailerLabel: AppCompatTextView = itemView.findViewById(R.id.stb_vod_trailer_label)
    val vodPlayLabel: AppCompatTextView = itemView.findViewById(R.id.stb_vod_play_label)

    val vodFavBtn: View = itemView.findViewById(R.id.stb_vod_details_add_to_favorite)
    val vodTrailerBtn: View = itemView.findViewById(R.id.stb_vod_details_trailer)
    val vodPlayBtn: View = itemView.findViewById(R.id.stb_vod_details_play)

    val vodbackBtn: AppCompatImageButton = itemView.findViewById(R.id.stb_vod_preview_back_button)

    /**
     * Plain black drawable that serves as the background's placeholder and error image, and is
     * loaded on its own when the movie has no background URL.
     */
    val vodBlackBg = ColorDrawable(vodBgImage.context.resources.getColor(R.color.black))

    /**
     * Separator placed after the year and after the duration in the rating line.
     */
    private val ITEM_DIVIDER = "  •  "

    /**
     * Holds the target of the latest sized poster load, which the failure retry also overwrites;
     * nothing in this class reads it back.
     */
    var customTarget: CustomTarget<Drawable>? = null

    /**
     * Caches only the transformed result on disk. setData and setupUIData reassign it with an
     * override to the poster's measured size, so later loads reuse the last size set.
     */
    var requestOptions = RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterCropResizeTransformation(40))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)


    /**
     * When isScrolledToSelected is false, only the poster is replaced. Text, visibility and
     * background keep whatever this holder showed before.
     */
    fun setData(movie: Movie, isScrolledToSelected: Boolean) {
        this.movie = movie
        if (!isScrolledToSelected) {

            // post runs after layout, so vodPoster.width and height hold measured values rather
            // than the zeros a view has before layout.
            vodPoster.post {
                requestOptions = requestOptions.override(vodPoster.width, vodPoster.height)
                GlideApp.with(vodPoster)
                        .load(R.drawable.ic_movie_preview_no_logo)
                        .apply(requestOptions)
                        .into(vodPoster)
            }

            return
        }

        setupUIData()
    }

    fun setupUIData() {
        // Fills the {{size}} token; for example ".../{{size}}/a.jpg" becomes ".../530x720/a.jpg".
        // A null img stays null and takes the no-logo branch below.
        val movieImgUrl = movie.img?.replace(
                "{{size}}",
                "530x720"
        )

        val backgroundImgUrl = movie.imageBackgroundUrl?.replace(
                "{{size}}",
                "1280x720"
        )

        // Loaded after layout so centerCrop works against the laid-out view.
        vodBgImage.post {
            if (!backgroundImgUrl.isNullOrEmpty()) {
                GlideApp.with(vodBgImage)
                        .load(backgroundImgUrl)
                        .centerCrop()
                        .placeholder(vodBlackBg)
                        .error(vodBlackBg)
                        .into(object : CustomTarget<Drawable>() {
                            // A CustomTarget sets the drawable by hand. Its empty onLoadCleared
                            // leaves the last image in place when Glide clears the request.
                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                vodBgImage.setImageDrawable(resource)
                            }

                            // errorDrawable here is vodBlackBg, passed through .error above.
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                vodBgImage.scaleType = ImageView.ScaleType.CENTER_CROP
                                vodBgImage.setImageDrawable(errorDrawable)
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {
                                // nothing
                            }
                        })

            } else {
                // With no URL, the black drawable itself is loaded so the background still gets a
                // defined image.
                GlideApp.with(vodBgImage)
                        .load(vodBlackBg)
                        .centerCrop()
                        .into(vodBgImage)
            }
        }

        vodPoster.post {
            // A missing or empty URL goes straight to the no-logo drawable, sized to the measured
            // poster.
            if (movieImgUrl.isNullOrEmpty()) {
                requestOptions = requestOptions.override(vodPoster.width, vodPoster.height)
                GlideApp.with(vodPoster)
                        .load(R.drawable.ic_movie_preview_no_logo)
                        .apply(requestOptions)
                        .into(vodPoster)
            } else {
                // Only a measured poster takes the retry path. This branch does not call override
                // itself, so the size comes from whatever requestOptions last held.
                if (vodPoster.width > 0 && vodPoster.height > 0) {
                    customTarget = GlideApp.with(vodPoster)
                            .load(movieImgUrl)
                            .error(R.drawable.ic_movie_preview_no_logo)
                            .apply(requestOptions)
                            .into(object : CustomTarget<Drawable>() {
                                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                    vodPoster.setImageDrawable(resource)
                                }

                                // Reads movie.img again at callback time and asks for the 235x332
                                // size instead of 530x720.
                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    // retry with a smaller poster size
                                    customTarget = GlideApp.with(vodPoster)
                                            .load(
                                                    movie.img?.replace(
                                                            "{{size}}",
                                                            "235x332"
                                                    )
                                            )
                                            .error(R.drawable.ic_movie_preview_no_logo)
                                            .apply(requestOptions)
                                            .into(object : CustomTarget<Drawable>() {
                                                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                                    vodPoster.setImageDrawable(resource)
                                                }

                                                // After both sizes fail, the error drawable (the
                                                // no-logo resource) is loaded center-cropped
                                                // straight into the view.
                                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                                    vodPoster.scaleType = ImageView.ScaleType.CENTER_CROP
                                                    GlideApp.with(vodPoster)
                                                            .load(errorDrawable)
                                                            .apply(requestOptions)
                                                            .into(vodPoster)
                                                }

                                                override fun onLoadCleared(placeholder: Drawable?) {
                                                    // nothing
                                                }
                                            })
                                }

                                override fun onLoadCleared(placeholder: Drawable?) {
                                    // nothing
                                }
                            })
                } else {
                    // With a zero width or height, loading into the ImageView lets Glide wait for
                    // the view's own size, but there is no smaller-size retry.
                    GlideApp.with(vodPoster)
                            .load(movieImgUrl)
                            .error(R.drawable.ic_movie_preview_no_logo)
                            .apply(requestOptions)
                            .into(vodPoster)
                }
            }
        }

        vodBgGradient.visibility = View.VISIBLE
        vodTitle.text = movie.name

        // Builds the line piece by piece. Year 2019, duration "1h 30m" and rating "PG" give "2019
        // •  1h 30m  •  PG". Without a rating the divider stays at the end, as in "2019  •  1h 30m
        // •  ".
        var ratingInfo = ""
        if (movie.year != null) ratingInfo = "${movie.year}$ITEM_DIVIDER"

        // Formats movie.length using the localized hour and minute tags; an empty result adds
        // nothing to the line.
        val duration = DateFormatUtils.formServerVodLengthToDoganStyle(
                movie.length,
                itemView.context.getString(R.string.stb_vod_length_hour_tag),
                itemView.context.getString(R.string.stb_vod_length_minutes_tag)
        )
        if (duration.isNotEmpty()) ratingInfo += "${duration}$ITEM_DIVIDER"
        if (!movie.ageRating.isNullOrEmpty()) ratingInfo += "${movie.ageRating}"

        // When there is no year, duration or rating, the line is hidden rather than left as an
        // empty gap.
        if (ratingInfo.isNotEmpty()) {
            vodRatingInfo.visibility = View.VISIBLE
            vodRatingInfo.text = ratingInfo
        } else {
            vodRatingInfo.visibility = View.GONE
        }

        // Each section's title and body are shown or hidden together, so a heading never appears
        // without text.
        if (!movie.description.isNullOrEmpty()) {
            vodDescriptionTitle.visibility = View.VISIBLE
            vodDescription.visibility = View.VISIBLE
            vodDescription.text = deleteAllLineBreaks(movie.description)
        } else {
            vodDescriptionTitle.visibility = View.GONE
            vodDescription.visibility = View.GONE
        }

        if (!movie.directors.isNullOrEmpty()) {
            vodDirectorsTitle.visibility = View.VISIBLE
            vodDirectors.visibility = View.VISIBLE
            vodDirectors.text = deleteAllLineBreaks(movie.directors)
        } else {
            vodDirectorsTitle.visibility = View.GONE
            vodDirectors.visibility = View.GONE
        }

        if (!movie.stars.isNullOrEmpty()) {
            vodStarsTitle.visibility = View.VISIBLE
            vodStars.visibility = View.VISIBLE
            vodStars.text = deleteAllLineBreaks(movie.stars)
        } else {
            vodStarsTitle.visibility = View.GONE
            vodStars.visibility = View.GONE
        }

        // Every branch sets visibility explicitly, so a recycled holder does not carry over the
        // previous movie's state.
        if (movie.watched) {
            vodWatchedLabel.visibility = View.VISIBLE
        } else {
            vodWatchedLabel.visibility = View.GONE
        }

        // The trailer label and button share one condition, so the button is gone whenever no
        // trailer exists.
        if (movie.trailerPresent) {
            vodTrailerLabel.visibility = View.VISIBLE
            vodTrailerBtn.visibility = View.VISIBLE
        } else {
            vodTrailerLabel.visibility = View.GONE
            vodTrailerBtn.visibility = View.GONE
        }

        // The icon and text switch together between the filled and outline favorite states; the
        // icon is skipped when the layout lacks it.
        if (movie.isFavorite) {
            vodFavLabelIcn?.setImageResource(R.drawable.tv_ic_favorite_full_selector)
            vodFavLabel.setText(R.string.remove_favorite)
        } else {
            vodFavLabelIcn?.setImageResource(R.drawable.tv_ic_favorite_selector)
            vodFavLabel.setText(R.string.add_to_favorite)
        }
    }

    /**
     * Strips \n and \r without adding a space, so "line1\nline2" becomes "line1line2". Null or
     * empty input returns "".
     */
    private fun deleteAllLineBreaks(text: String?): String {
        return if (!text.isNullOrEmpty()) text.replace("\n", "").replace("\r", "") else ""
    }
}
