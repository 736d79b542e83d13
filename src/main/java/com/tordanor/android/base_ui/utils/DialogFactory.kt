/*
 * Builds ready-to-show Android dialogs for the app's screens: generic confirm and exit prompts
 * with painted buttons, info sheets for movies, TV shows, seasons, episodes and EPG programmes, a
 * delete confirmation, and a PIN prompt for locked channels. Every public builder follows the same
 * path: it inflates a layout, attaches it to an AlertDialog.Builder, calls create(), fills or
 * hides views depending on which inputs are non-empty, wires click handlers that usually dismiss
 * the dialog, and returns it unshown. The object holds no state, so each call returns an
 * independent dialog. Callers must call show() themselves. Styling that targets AlertDialog's own
 * title, message and buttons is deferred to a show listener.
 */
package com.tordanor.android.base_ui.utils

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.inputmethod.EditorInfo.IME_ACTION_GO
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

/**
 * Stateless singleton; every builder needs a Context whose theme resolves the attributes and
 * styles it reads.
 */
object DialogFactory {

    /**
     * Builds the generic two-button custom dialog from stb_custom_dialog. The positive button runs
     * the caller's listener and then always dismisses. The negative button dismisses by itself
     * only when no negative listener is given. An empty title keeps whatever text the layout
     * already holds. The painter applies focus and unfocus accent text colors to both buttons.
     */
    fun createDialog(
            context: Context,
            layoutInflater: LayoutInflater,
            title: String,
            message: String? = null,
            secondaryMessage: String? = null,
            @StringRes positiveBtnText: Int = R.string.stb_custom_dialog_ok,
            @StringRes negativeBtnText: Int = R.string.cancel_btn,
            positiveClickListener: View.OnClickListener,
            negativeClickListener: View.OnClickListener? = null,
            painter: ViewsFabric.BaseStbViewPainter
    ): Dialog {
        // Wrapping the context in the alertDialog style makes the builder and the dialog window
        // use that theme instead of the activity's own.
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.alertDialog))
        // Inflating with a null parent ignores the root's layout params, so the final window size
        // comes from the setLayout call near the end.
        val view = layoutInflater.inflate(R.layout.stb_custom_dialog, null)

        builder.setView(view)

        val dialog = builder.create()

        // A transparent window background lets the inflated layout's own background and shape show
        // instead of the default dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val positiveBtn = view.findViewById<AppCompatButton>(R.id.stb_custom_dialog_positive_btn)
        val negativeBtn = view.findViewById<AppCompatButton>(R.id.stb_custom_dialog_negative_btn)
        val dialogTitle = view.findViewById<AppCompatTextView>(R.id.stb_custom_dialog_title)
        val dialogMessage = view.findViewById<AppCompatTextView>(R.id.stb_custom_dialog_message)
        val dialogSecondTitle = view.findViewById<AppCompatTextView>(R.id.stb_custom_dialog_secondary_message)

        painter.paintTextColorFocusUnfocusAccentInButtons(positiveBtn)
        painter.paintTextColorFocusUnfocusAccentInButtons(negativeBtn)

        if (title.isNotEmpty()) {
            dialogTitle.text = title
        }
        // A null or empty message hides the message view with GONE, so it takes no space and the
        // views below move up.
        if (message.isNullOrEmpty()) {
            dialogMessage.visibility = View.GONE
        } else {
            dialogMessage.text = message
        }

        // The secondary message switches the layout: the main message becomes bold and the title
        // regular. Both buttons are re-anchored below the secondary message so they are not drawn
        // over it.
        if (secondaryMessage.isNullOrEmpty()) {
            dialogSecondTitle.visibility = View.GONE
        } else {
            dialogSecondTitle.text = secondaryMessage

            // The single-argument setTextAppearance exists only from API 23 (M), so older devices
            // use the overload that takes a Context.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                dialogMessage.setTextAppearance(context, R.style.TextProductSansBOLD)
                dialogTitle.setTextAppearance(context, R.style.TextProductSansRegular)
            } else {
                dialogMessage.setTextAppearance(R.style.TextProductSansBOLD)
                dialogTitle.setTextAppearance(R.style.TextProductSansRegular)
            }

            // These casts need both buttons to be direct children of a ConstraintLayout in the
            // inflated layout, or they throw ClassCastException. Changing the params before the
            // first layout pass takes effect without requestLayout.
            val layoutParams = positiveBtn.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topToBottom = dialogSecondTitle.id
            val layoutParamsNegative = negativeBtn.layoutParams as ConstraintLayout.LayoutParams
            layoutParamsNegative.topToBottom = dialogSecondTitle.id
        }

        positiveBtn.setText(positiveBtnText)
        negativeBtn.setText(negativeBtnText)

        // The caller's listener runs before dismiss, so it still sees the dialog's views while
        // they are attached.
        positiveBtn.setOnClickListener {
            SPlog.d("customDialog", "positive click")
            positiveClickListener.onClick(it)
            dialog.dismiss()
        }

        // With no custom negative listener the button just dismisses. A supplied listener replaces
        // that entirely and must dismiss the dialog itself if needed.
        if (negativeClickListener == null) {
            negativeBtn.setOnClickListener {
                SPlog.d("customDialog", "nega click")
                dialog.dismiss()
            }
        } else {
            negativeBtn.setOnClickListener(negativeClickListener)
        }

        // Called after create() so the window exists. WRAP_CONTENT sizes the window to the
        // inflated content instead of the theme's default width.
        dialog.window?.setLayout(WRAP_CONTENT, WRAP_CONTENT)
        return dialog
    }

    /**
     * Movie info sheet. Title and stars are hidden when null or empty. Directors, time and
     * description are set only when non-empty; otherwise they keep the layout's own content and
     * visibility. The dialog uses the caller's context theme directly, not the alertDialog style.
     */
    fun createMovieInfoDialog(
            context: Context,
            layoutInflater: LayoutInflater,
            movieTitle: String?,
            movieStars: String?,
            movieDirectors: String?,
            movieTime: String?,
            movieDescription: String?): Dialog {
        val builder = AlertDialog.Builder(context)
        val view = layoutInflater.inflate(R.layout.mobile_movie_info_dialog, null)

        builder.setView(view)

        val titleTv = view.findViewById<AppCompatTextView>(R.id.mobile_movie_info_title)
        val starsTv = view.findViewById<AppCompatTextView>(R.id.mobile_movie_info_stars)
        val directorsTv = view.findViewById<AppCompatTextView>(R.id.mobile_movie_info_directors)
        val timeTv = view.findViewById<AppCompatTextView>(R.id.mobile_movie_info_time)
        val typeTv = view.findViewById<LinearLayout>(R.id.mobile_movie_info_type_container)
        val descriptionTv = view.findViewById<AppCompatTextView>(R.id.mobile_movie_info_description)
        // ScrollingMovementMethod lets a long description scroll inside its TextView rather than
        // stretch the dialog.
        descriptionTv.movementMethod = ScrollingMovementMethod()

        if (movieTitle != null && movieTitle.isNotEmpty()) {
            titleTv.text = movieTitle
        } else {
            titleTv.visibility = View.GONE
        }

        if (movieStars != null && movieStars.isNotEmpty()) {
            // The stars text is formatted into a string resource, so the label and its placement
            // come from resources. For example, "A, B" fills the resource's placeholder.
            starsTv.text = context.getString(R.string.movie_info_dialog_stars, movieStars)
        } else {
            starsTv.visibility = View.GONE
        }

        if (movieDirectors != null && movieDirectors.isNotEmpty()) {
            directorsTv.text = context.getString(R.string.movie_info_dialog_directors, movieDirectors)
        }

        if (movieTime != null && movieTime.isNotEmpty()) {
            timeTv.text = context.getString(R.string.movie_info_dialog_time, movieTime)
        }

        if (movieDescription != null && movieDescription.isNotEmpty()) {
            descriptionTv.text = movieDescription
        }

        return builder.create()
    }

    /**
     * TV show info sheet. It fills the same fields as the movie sheet, plus a season or episode
     * count and a row holding release year and age rating.
     */
    fun createTvShowInfoDialog(
            context: Context,
            layoutInflater: LayoutInflater,
            movieTitle: String?,
            movieStars: String?,
            movieDirectors: String?,
            seasonsCount: Int? = 0,
            episodesCount: Int? = 0,
            movieDescription: String?,
            releaseYear: String?,
            ageRating: String?
    ): Dialog {
        val builder = AlertDialog.Builder(context)
        val view = layoutInflater.inflate(R.layout.mobile_tv_show_info_dialog, null)

        builder.setView(view)

        val titleTv = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_info_title)
        val starsTv = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_info_stars)
        val directorsTv = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_info_directors)
        val seasonsCountTv = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_info_season_count)
        val typeTv = view.findViewById<LinearLayout>(R.id.mobile_tv_show_info_type_container)
        val descriptionTv = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_info_description)
        val releaseYearTv = view.findViewById<AppCompatTextView>(R.id.tv_show_info_dialog_release_year)
        val ageRatingTv = view.findViewById<AppCompatTextView>(R.id.tv_show_info_dialog_age_rating_year)
        descriptionTv.movementMethod = ScrollingMovementMethod()

        if (movieTitle != null && movieTitle.isNotEmpty()) {
            titleTv.text = movieTitle
        } else {
            titleTv.visibility = View.GONE
        }

        if (movieStars != null && movieStars.isNotEmpty()) {
            starsTv.text = context.getString(R.string.movie_info_dialog_stars, movieStars)
        } else {
            starsTv.visibility = View.GONE
        }

        if (movieDirectors != null && movieDirectors.isNotEmpty()) {
            directorsTv.text = context.getString(R.string.movie_info_dialog_directors, movieDirectors)
        }

        // Seasons win over episodes. seasonsCount 3 with episodesCount 20 shows the seasons plural
        // for 3. seasonsCount 0 or null with episodesCount 12 shows the episodes plural for 12. If
        // both are 0 or null, the count view is left untouched.
        if (seasonsCount != null && seasonsCount != 0) {
            // getQuantityString takes the count twice: once to pick the plural form for the
            // locale, once as the format argument.
            seasonsCountTv.text = context.resources.getQuantityString(R.plurals.tv_show_info_dialog_seasons_count, seasonsCount, seasonsCount)
        } else if (episodesCount != null && episodesCount != 0) {
            seasonsCountTv.text = context.resources.getQuantityString(R.plurals.tv_show_info_dialog_episodes_count, episodesCount, episodesCount)
        }

        if (movieDescription != null && movieDescription.isNotEmpty()) {
            descriptionTv.text = movieDescription
        }

        // The if-expression both sets the text and yields the visibility, so the text is written
        // only when it will be shown.
        val releaseYearVisibility = if (!releaseYear.isNullOrEmpty()) {
            releaseYearTv.text = releaseYear
            View.VISIBLE
        } else View.GONE
        releaseYearTv.visibility = releaseYearVisibility

        val ageRatingVisibility = if (!ageRating.isNullOrEmpty()) {
            ageRatingTv.text = ageRating
            View.VISIBLE
        } else View.GONE
        ageRatingTv.visibility = ageRatingVisibility

        // The container is visible when at least one child is. Year "2019" with empty rating gives
        // VISIBLE. Empty year with rating "12+" gives VISIBLE through ageRatingVisibility. Both
        // empty gives GONE.
        val typeContainerVisibility = if (releaseYearVisibility == View.VISIBLE) View.VISIBLE else ageRatingVisibility
        typeTv.visibility = typeContainerVisibility


        return builder.create()
    }

    /**
     * Season info sheet. Title and stars collapse when null or empty, directors and description
     * are filled only when present, and there is no count or type row.
     */
    fun createTvShowSeasonInfoDialog(
            context: Context,
            layoutInflater: LayoutInflater,
            seasonTitle: String?,
            seasonStars: String?,
            seasonDirectors: String?,
            seasonDescription: String?): Dialog {
        val builder = AlertDialog.Builder(context)
        val view = layoutInflater.inflate(R.layout.mobile_tv_show_season_info_dialog, null)

        builder.setView(view)

        val titleTv = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_season_info_title)
        val starsTv = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_season_info_stars)
        val directorsTv = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_season_info_directors)
        val descriptionTv = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_season_info_description)
        descriptionTv.movementMethod = ScrollingMovementMethod()

        if (seasonTitle != null && seasonTitle.isNotEmpty()) {
            titleTv.text = seasonTitle
        } else {
            titleTv.visibility = View.GONE
        }

        if (seasonStars != null && seasonStars.isNotEmpty()) {
            starsTv.text = context.getString(R.string.movie_info_dialog_stars, seasonStars)
        } else {
            starsTv.visibility = View.GONE
        }

        if (seasonDirectors != null && seasonDirectors.isNotEmpty()) {
            directorsTv.text = context.getString(R.string.movie_info_dialog_directors, seasonDirectors)
        }

        if (seasonDescription != null && seasonDescription.isNotEmpty()) {
            descriptionTv.text = seasonDescription
        }

        return builder.create()
    }

    /**
     * Episode info sheet. It follows the season sheet and adds a length line, which uses the same
     * time format resource as the movie dialog.
     */
    fun createTvShowEpisodeInfoDialog(
            context: Context,
            layoutInflater: LayoutInflater,
            episodeTitle: String?,
            episodeStars: String?,
            episodeDirectors: String?,
            episodeDescription: String?,
            episodeLength: String?): Dialog {
        val builder = AlertDialog.Builder(context)
        val view = layoutInflater.inflate(R.layout.mobile_tv_show_episode_info_dialog, null)

        builder.setView(view)

        val titleTv = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_episode_info_title)
        val starsTv = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_episode_info_stars)
        val directorsTv = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_episode_info_directors)
        val descriptionTv = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_episode_info_description)
        val lengthTv = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_episode_info_length)
        descriptionTv.movementMethod = ScrollingMovementMethod()

        if (episodeTitle != null && episodeTitle.isNotEmpty()) {
            titleTv.text = episodeTitle
        } else {
            titleTv.visibility = View.GONE
        }

        if (episodeStars != null && episodeStars.isNotEmpty()) {
            starsTv.text = context.getString(R.string.movie_info_dialog_stars, episodeStars)
        } else {
            starsTv.visibility = View.GONE
        }

        if (episodeDirectors != null && episodeDirectors.isNotEmpty()) {
            directorsTv.text = context.getString(R.string.movie_info_dialog_directors, episodeDirectors)
        }

        if (episodeDescription != null && episodeDescription.isNotEmpty()) {
            descriptionTv.text = episodeDescription
        }

        if (episodeLength != null && episodeLength.isNotEmpty()) {
            // The length is formatted like the movie's running time. An empty or null length
            // leaves the view as inflated.
            lengthTv.text = context.getString(R.string.movie_info_dialog_time, episodeLength)
        }

        return builder.create()
    }

    /**
     * A plain AlertDialog with title, message and a single OK button. A null button listener still
     * dismisses, because AlertDialog closes itself after any built-in button click.
     */
    private fun createSimpleOkErrorDialog(context: Context, title: String, message: String): Dialog {
        val dialog = AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(R.string.stb_custom_dialog_ok, null)

        return dialog.create()
    }

    /**
     * Resolves both string resources with getString and delegates to the String overload. An
     * invalid id throws Resources.NotFoundException.
     */
    private fun createSimpleOkErrorDialog(context: Context, titleResource: Int, messageResource: Int): Dialog {
        val titleText = context.getString(titleResource)
        val messageText = context.getString(messageResource)
        return createSimpleOkErrorDialog(context, titleText, messageText)
    }

    /**
     * The same as the titled OK dialog but message-only, so the title area collapses.
     */
    private fun createGenericErrorDialog(context: Context, message: String): Dialog {
        val dialog = AlertDialog.Builder(context)
                .setMessage(message)
                .setNeutralButton(R.string.stb_custom_dialog_ok, null)

        return dialog.create()
    }

    /**
     * Resolves the message resource first, then delegates to the String overload.
     */
    private fun createGenericErrorDialog(context: Context, messageResource: Int): Dialog {
        val messageText = context.getString(messageResource)
        return createGenericErrorDialog(context, messageText)
    }

    /**
     * Returns an unshown ProgressDialog holding only a message. Style and cancelability keep their
     * defaults.
     */
    private fun createProgressDialog(context: Context, message: String): ProgressDialog {
        val dialog = ProgressDialog(context)
        dialog.setMessage(message)

        return dialog
    }

    /**
     * Resource-id overload that looks up the text and delegates.
     */
    private fun createProgressDialog(context: Context, messageResource: Int): ProgressDialog {
        val messageText = context.getString(messageResource)
        return createProgressDialog(context, messageText)
    }

    /**
     * Delete confirmation on the stock AlertDialog layout. The positive button calls the caller's
     * listener and AlertDialog then auto-dismisses. Cancel only dismisses.
     */
    fun createDeleteDialog(context: Context, title: String, message: String,
                           positiveBtnText: String, positiveClickListener: DialogInterface.OnClickListener): Dialog {
        val dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveBtnText, positiveClickListener)
            .setNegativeButton(R.string.cancel_btn) { di, _ ->
                di.dismiss()
            }
            .create()

        // Clears the window background so only the theme's panel background stays visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // AlertDialog builds its title, message and button views only while it is being shown, so
        // lookups and getButton done before show() find nothing. The restyling therefore runs on
        // show, and the safe calls skip any view that is missing.
        dialog.setOnShowListener {
            val message : TextView? = dialog.findViewById(android.R.id.message)
            message?.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.body_16px_16sp))
            message?.setTextColor(context.getColorFromAttr(R.attr.custom_theme_body_text_color))

            val titleTv : TextView? = dialog.findViewById(R.id.alertTitle)
            titleTv?.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.sub_header_18px_18sp))
            titleTv?.setTextColor(context.getColorFromAttr(R.attr.custom_theme_header_text_color))

            val buttonPos = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            buttonPos?.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.body_16px_16sp))
            // The positive, destructive action is colored with the theme's error text color to set
            // it apart from the header-colored Cancel.
            buttonPos?.setTextColor(context.getColorFromAttr(R.attr.custom_theme_error_text_color))

            val buttonNeg = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            buttonNeg?.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.body_16px_16sp))
            buttonNeg?.setTextColor(context.getColorFromAttr(R.attr.custom_theme_header_text_color))
        }

        return dialog
    }

    fun createExitDialog(
            context: Context,
            layoutInflater: LayoutInflater,
            @StringRes message: Int = R.string.exit_hint,
            @StringRes positiveBtnText: Int = R.string.exit_btn,
            @StringRes negativeBtnText: Int = R.string.cancel_btn,
            positiveClickListener: View.OnClickListener,
            negativeClickListener: View.OnClickListener? = null,
            viewPainter: ViewsFabric.BaseStbViewPainter
    ): Dialog {
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.alertDialog))
        val view = layoutInflater.inflate(R.layout.stb_exit_view, null)

        builder.setView(view)

        val dialog = builder.create()

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val positiveBtn = view.findViewById<AppCompatButton>(R.id.stb_exit_view_ok)
        val negativeBtn = view.findViewById<AppCompatButton>(R.id.stb_exit_view_cancel)
        val messageTV = view.findViewById<AppCompatTextView>(R.id.stb_exit_hint)

        viewPainter.paintTextColorFocusUnfocusAccentInButtons(positiveBtn)
        viewPainter.paintTextColorFocusUnfocusAccentInButtons(negativeBtn)

        messageTV.setText(message)
        positiveBtn.setText(positiveBtnText)
        negativeBtn.setText(negativeBtnText)

        positiveBtn.setOnClickListener {
            positiveClickListener.onClick(it)
            dialog.dismiss()
        }

        if (negativeClickListener == null) {
            negativeBtn.setOnClickListener {
                dialog.dismiss()
            }
        } else {
            negativeBtn.setOnClickListener(negativeClickListener)
        }

        dialog.window?.setLayout(WRAP_CONTENT, WRAP_CONTENT)
        return dialog
    }

    /**
     * EPG programme sheet. Cancel is always added. A positive button appears only when a listener
     * is passed, and it then uses positiveBtnText. The in-layout play view calls clickGoLiveBtn
     * and then dismisses.
     */
    fun createEpgProgramInfoDialog(context: Context,
                                   layoutInflater: LayoutInflater,
                                   channelName: String,
                                   programmeName: String,
                                   programmeTime: String,
                                   programmeDescription: String?,
                                   positiveBtnText: String,
                                   positiveClickListener: DialogInterface.OnClickListener?,
                                   clickGoLiveBtn: ((View) -> Unit))

    : Dialog {
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.alertDialog))
        val view = layoutInflater.inflate(R.layout.mobile_programme_info_dialog, null)

        // setView and setNegativeButton return the same builder, so the chain only adds settings
        // and its result is not needed.
        builder.setView(view)
                .setNegativeButton(R.string.cancel_btn) { di, _ ->
                    di.dismiss()
                }

        // With a null listener no positive button is added, so the styling below sees no visible
        // positive button.
        positiveClickListener?.let {
            builder.setPositiveButton(positiveBtnText, positiveClickListener)
        }
        val dialog = builder.create()

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Button styling waits for show for the same reason as the delete dialog. The positive
        // button gets the accent color here instead of the error color.
        dialog.setOnShowListener {
            val buttonPos = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            buttonPos?.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.body_16px_16sp))
            buttonPos?.setTextColor(context.getColorFromAttr(R.attr.custom_theme_accent_color))

            val buttonNeg = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            buttonNeg?.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.body_16px_16sp))
            buttonNeg?.setTextColor(context.getColorFromAttr(R.attr.custom_theme_header_text_color))
        }

        val channelNameTv = view.findViewById<AppCompatTextView>(R.id.mobile_programme_info_channelName)
        val programmeNameTV = view.findViewById<AppCompatTextView>(R.id.mobile_programme_info_programme_name)
        val programmeTimeTV = view.findViewById<AppCompatTextView>(R.id.mobile_programme_info_programme_time)
        val programmeDescriptionTV = view.findViewById<AppCompatTextView>(R.id.mobile_programme_info_programme_description)
        // The play control is a text view used as a button. The callback gets the clicked view and
        // runs before dismiss.
        val playBtn = view.findViewById<AppCompatTextView>(R.id.mobile_programme_info_play_button)
        playBtn.setOnClickListener {
            clickGoLiveBtn(it)
            dialog.dismiss()
        }

        channelNameTv?.text = channelName
        programmeNameTV?.text = programmeName
        programmeTimeTV?.text = programmeTime
        // The description is assigned even when null; the next lines decide whether it is shown.
        programmeDescriptionTV.text = programmeDescription

        programmeDescriptionTV.movementMethod = ScrollingMovementMethod()
        // isNullOrBlank also hides whitespace-only text. For example, "   " gives GONE, while
        // "News" gives VISIBLE.
        programmeDescriptionTV.visibility = if (programmeDescription.isNullOrBlank()) View.GONE else View.VISIBLE

        return dialog
    }

    /**
     * Locked-channel prompt. It shows the channel name and an EditText for the PIN. Pressing the
     * IME Go action checks the PIN through featureChecker. A right PIN resets the hint, clears the
     * field, runs ifPinRight and dismisses. A wrong PIN shows the error in place of the hint and
     * keeps the dialog open.
     */
    fun createLockedChannelDialog(
            context: Context,
            layoutInflater: LayoutInflater,
            item: BaseChannel,
            featureChecker: FeatureEnableChecker?,
            ifPinRight: () -> Unit
    ): Dialog {
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.alertDialog))
        val view = layoutInflater.inflate(R.layout.mobile_tv_lock_view, null)

        builder.setView(view)

        val dialog = builder.create()

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val channelNameTv = view.findViewById<TextView>(R.id.mobile_tv_locked_channel_name)
        val enterPin = view.findViewById<EditText>(R.id.mobile_tv_locked_channel_pin_etv)
        val errorPin = view.findViewById<View>(R.id.mobile_tv_locked_channel_wrong_pin)
        val hintView = view.findViewById<View>(R.id.mobile_tv_locked_channel_hint)

        // INVISIBLE rather than GONE keeps the error view's space, so swapping it with the hint
        // does not shift the layout.
        errorPin.visibility = View.INVISIBLE
        hintView.visibility = View.VISIBLE

        // Only IME_ACTION_GO is handled. Other actions return false, so the framework's default
        // handling still applies to them.
        enterPin.setOnEditorActionListener { v: TextView, actionId: Int, _: KeyEvent? ->
            var handled = false
            if (actionId == IME_ACTION_GO) {
                // A null featureChecker counts as a wrong PIN, so ifPinRight can run only when a
                // checker accepts the entered text.
                val isPinRight = featureChecker?.isLockedChannelEnableWithThisPin(v.text.toString()) ?: false
                if (isPinRight) {
                    errorPin.visibility = View.INVISIBLE
                    hintView.visibility = View.VISIBLE
                    // The field is cleared and the keyboard hidden before the callback and
                    // dismiss. A later prompt on this dialog therefore starts empty, with the hint
                    // showing.
                    v.setText("")
                    v.hideKeyBoard()

                    ifPinRight.invoke()

                    dialog.dismiss()
                } else {
                    errorPin.visibility = View.VISIBLE
                    hintView.visibility = View.INVISIBLE
                    v.hideKeyBoard()
                }
                // Returning true marks the Go action as consumed, so the IME does not run its
                // default action as well.
                handled = true
            }
            handled
        }

        dialog.dismiss()

        // The name is read from the channel once, when the dialog is built. Later changes to item
        // are not reflected.
        channelNameTv.text = item.name

        return dialog
    }
}
