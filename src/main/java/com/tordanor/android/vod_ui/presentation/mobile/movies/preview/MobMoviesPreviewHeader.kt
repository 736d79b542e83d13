/*
 * Shows the details of one selected movie at the top of the mobile movies preview. The layout is
 * inflated once and the child views are cached. Each changeSelectedVodUI call fills the texts,
 * hides rows whose data is missing, and loads the poster and a blurred background. The movie and
 * its three callbacks are stored in fields, so the fixed click listeners always act on the latest
 * bound movie. Clicks do nothing until changeSelectedVodUI has run, because the listeners are only
 * attached there.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.preview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_ui.R
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.BlurTransformation

class MobMoviesPreviewHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Last bound movie. The listeners read it at click time, so rebinding points the buttons at
     * the new movie without creating new listeners.
     */
    private var movie: Movie? = null
    private var playVod: ((movie: Movie) -> Unit)? = null
    private var playVodTrailer: ((movie: Movie) -> Unit)? = null
    private var showInfo: ((movie: Movie) -> Unit)? = null


    /**
     * Every optional row is set either VISIBLE or GONE on each call. A reused header therefore
     * never keeps stale text from the previous movie.
     */
    fun changeSelectedVodUI(movie: Movie, playVod: ((movie: Movie) -> Unit), playTrailer: ((movie: Movie) -> Unit), showInfo: ((movie: Movie) -> Unit), headerText: String) {
        this.movie = movie
        this.playVod = playVod
        this.playVodTrailer = playTrailer
        this.showInfo = showInfo
        vodNameTextView.text = movie.name

        val minString = vodTimeTextView.context.getString(R.string.stb_vod_length_minutes_tag)
        val hourString = vodTimeTextView.context.getString(R.string.stb_vod_length_hour_tag)
        // The length is formatted with the localized hour and minute tags. An empty result hides
        // the time row.
        val timeString = DateFormatUtils.formServerVodLengthToDoganStyle(movie.length, hourString, minString)
        if (timeString.isEmpty()) {
            vodTimeTextView.visibility = View.GONE
        } else {
            vodTimeTextView.text = resources.getString(R.string.movie_info_dialog_time, timeString)
            vodTimeTextView.visibility = View.VISIBLE
        }
        // A year of 0 counts as unknown and hides the row. A year such as 2015 is shown as the
        // text "2015".
        if (movie.year != 0) {
            vodYearTextView.text = "${movie.year}"
            vodYearTextView.visibility = View.VISIBLE
        } else {
            vodYearTextView.visibility = View.GONE
        }
        // A null and an empty resolution are treated the same and both hide the row.
        if (movie.resolution.isNullOrEmpty().not()) {
            vodResolutionTextView.text = movie.resolution
            vodResolutionTextView.visibility = View.VISIBLE
        } else {
            vodResolutionTextView.visibility = View.GONE
        }
        if (movie.ageRating.isNullOrEmpty().not()) {
            vodRateTextView.text = movie.ageRating
            vodRateTextView.visibility = View.VISIBLE
        } else {
            vodRateTextView.visibility = View.GONE
        }

        vodRelatedHeadetTextView?.text = headerText
        // The same listener objects are set on every bind, so calling bind again does not add
        // extra handlers.
        vodPlayButton.setOnClickListener(onPlayClickListener)
        vodPlayTrailerButton.setOnClickListener(onPlayTrailerClickListener)
        vodInfoButton?.setOnClickListener(onShowInfoClickListener)

        val context = vodPosterImageView.context
        // The corner radius is read as pixels from a dimension resource and is built into the
        // crop-center options.
        val radius = context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)
        val options = GlideHelper.getRequestOptionsCropCenterWithCornerAndResizingImgToNormal(radius)
        // The placeholder drawable is resolved from the current theme attribute, so it follows the
        // active theme.
        val defaultSource = getResIdFromAttribute(context, R.attr.custom_theme_vod_logo)

        val poster = movie.img
        // Glide loads the poster into the cached target. The same options object is passed for
        // both option arguments, and the theme placeholder is used as the default source.
        GlideHelper.loadImage(target,
                poster,
                false,
                options,
                defaultSource,
                options,
                "235x332",
                "137x193",
                null)

        // The blurred backdrop is loaded with Picasso: "{{size}}" in the image URL is replaced
        // with "137x193" and a blur of radius 4 is applied. Without a poster the background
        // becomes INVISIBLE, so it keeps its layout space, unlike the rows set GONE.
        if (poster.isNullOrEmpty().not()) {
            vodBgImage?.let {
                Picasso.get()
                        .load(poster?.replace("{{size}}", "137x193"))
                        .transform(BlurTransformation(this.context, 4))
                        .into(it)

                it.visibility = View.VISIBLE
            }
        } else {
            vodBgImage?.visibility = View.INVISIBLE
        }

        SPlog.d("Vod", " vod.trailerPresent ${movie.trailerPresent}")
        // The trailer button appears only when the movie reports a trailer.
        if (movie.trailerPresent) {
            vodPlayTrailerButton.visibility = View.VISIBLE
        } else {
            vodPlayTrailerButton.visibility = View.GONE
        }

        val stars = movie.stars
        if (stars.isNullOrEmpty()) {
            movieStars?.visibility = View.GONE
        } else {
            movieStars?.visibility = View.VISIBLE
            // The stars value is inserted into a format string. A null or empty value hides the
            // row instead.
            movieStars?.text = movieStars?.context?.getString(R.string.movie_info_dialog_stars, movie.stars)
        }

        val directors = movie.directors
        if (directors.isNullOrEmpty()) {
            movieDirectors?.visibility = View.GONE
        } else {
            movieDirectors?.visibility = View.VISIBLE
            // The directors text works the same way as the stars text, using its own format
            // string.
            movieDirectors?.text = movieDirectors?.context?.getString(R.string.movie_info_dialog_directors, movie.directors)
        }

        val description = movie.description
        if (description.isNullOrEmpty()) {
            movieDescription?.visibility = View.GONE
        } else {
            movieDescription?.visibility = View.VISIBLE
            // The description is shown as is, with no format string.
            movieDescription?.text = movie.description
        }
    }

    private lateinit var vodNameTextView: AppCompatTextView
    private lateinit var vodPosterImageView: AppCompatImageView
    private lateinit var vodTimeTextView: AppCompatTextView
    private lateinit var vodYearTextView: AppCompatTextView
    private lateinit var vodRateTextView: AppCompatTextView
    private lateinit var vodResolutionTextView: AppCompatTextView

    private lateinit var vodPlayButton: AppCompatTextView
    private lateinit var vodPlayTrailerButton: AppCompatTextView
    private var vodInfoButton: AppCompatImageView? = null

    private var vodBgImage: ImageView? = null

    private var vodRelatedHeadetTextView: TextView? = null

    private lateinit var target: DrawableImageViewTarget

    /**
     * Each listener looks up the movie and its callback at click time. Nothing happens if either
     * of them is null.
     */
    private val onPlayClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            movie?.let {
                playVod?.invoke(it)
            }
        }
    }

    private val onPlayTrailerClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            movie?.let {
                playVodTrailer?.invoke(it)
            }
        }
    }

    private val onShowInfoClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            movie?.let {
                showInfo?.invoke(it)
            }
        }
    }

    /**
     * Detail text views assigned in init. They are nullable and only accessed through safe calls.
     */
    private var movieStars: AppCompatTextView? = null
    private var movieDirectors: AppCompatTextView? = null
    private var movieDescription: AppCompatTextView? = null

    /**
     * With attachToRoot true the inflated children become children of this header. Every lateinit
     * field must be assigned here before any bind. The nullable views are only touched through
     * safe calls, so the code still runs if one of them is missing.
     */
    init {

        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.mobile_movies_preview_header, this, true)
        vodNameTextView = view.findViewById(R.id.mobile_vod_preview_name)
        vodPosterImageView = view.findViewById(R.id.mobile_vod_preview_poster)
        vodTimeTextView = view.findViewById(R.id.mobile_vod_preview_time)
        vodYearTextView = view.findViewById(R.id.mobile_vod_preview_year)
        vodRateTextView = view.findViewById(R.id.mobile_vod_preview_rate)
        vodResolutionTextView = view.findViewById(R.id.mobile_vod_preview_resolution)
        vodPlayButton = view.findViewById(R.id.mob_vod_preview_play_button) as AppCompatTextView
        vodPlayTrailerButton = view.findViewById(R.id.mob_vod_preview_play_trailer_button) as AppCompatTextView
        vodInfoButton = view.findViewById(R.id.mobile_vod_preview_info)
        vodBgImage = view.findViewById(R.id.mobile_vod_preview_parent_bg)
        vodRelatedHeadetTextView = view.findViewById(R.id.mob_vod_preview_related_movies)
        // Wraps the poster view once so that every bind loads into the same Glide target.
        target = DrawableImageViewTarget(vodPosterImageView)

        movieStars = view.findViewById(R.id.movie_stars)
        movieDirectors = view.findViewById(R.id.movie_directors)
        movieDescription = view.findViewById(R.id.movie_description)
    }
}
