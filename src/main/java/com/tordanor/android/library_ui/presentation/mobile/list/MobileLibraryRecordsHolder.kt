/*
 * Binds one library recording to a mobile list row. It shows the channel logo, a status icon with
 * hint text, the programme name and its time range. The companion factory inflates the row and
 * attaches click listeners once per holder. The init block builds the logo's Glide options and
 * target once, and bind reuses them each time a recycled row is filled. bind must set every
 * status-dependent view on each call, because a holder may still show the previous record's state.
 */
package com.tordanor.android.library_ui.presentation.mobile.list

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.common.SmoothCheckBox
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.library_core.isCurrentTimeMoreThanProgrammTimeEnd
import com.tordanor.android.library_core.isRetryStatusNeededToShow
import com.tordanor.android.library_ui.R
import com.tordanor.android.library_ui.presentation.LibraryUiUtils

class MobileLibraryRecordsHolder(var view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        /**
         * Listeners are attached here rather than in bind, so each recycled holder keeps them
         * without rewiring.
         */
        fun create(
            parent: ViewGroup,
            painter: ViewsFabric.BaseMobViewPainter,
            deleteButtonClickListener: View.OnClickListener,
            mainPartClickListener: View.OnClickListener,
            itemPoolDeleteClickListener: View.OnClickListener
        ): MobileLibraryRecordsHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view: View = inflater.inflate(R.layout.mobile_library_record_item, parent, false)
            val holder = MobileLibraryRecordsHolder(view)
            // Taps in the remove area go to the surrounding layout. The checkbox is made
            // non-clickable so it does not take the touch itself.
            holder.removeCheckBoxLayout.setOnClickListener(itemPoolDeleteClickListener)
            holder.removeCheckBoxLayout.isClickable = true
            holder.removeCheckBox.isClickable = false
            holder.infoContainer.setOnClickListener(mainPartClickListener)
            return holder
        }
    }

    var infoContainer = view.findViewById<ViewGroup>(R.id.mobile_library_item_record_info)
    var channelLogo = view.findViewById<ImageView>(R.id.mobile_library_item_channel_logo)
    var statusImage = view.findViewById<ImageView>(R.id.mobile_library_item_status_image)
    var programmeName = view.findViewById<AppCompatTextView>(R.id.mobile_library_item_programme_name)
    var programmeTime = view.findViewById<AppCompatTextView>(R.id.mobile_library_item_programme_time)
    var programmeAddedHint = view.findViewById<AppCompatTextView>(R.id.mobile_library_item_programme_added_hint)
    var removeCheckBoxLayout = view.findViewById<FrameLayout>(R.id.mobile_library_item_remove_checkbox_layout)
    var removeCheckBox = view.findViewById<SmoothCheckBox>(R.id.mobile_library_item_remove_checkbox)
    var programmeTryAgainHint: AppCompatTextView = view.findViewById(R.id.mobile_library_item_programme_try_again_hint)

    /**
     * Built in init and shared by every logo load this holder makes, so the rounding
     * transformation is not rebuilt on each bind.
     */
    val requestOptions: RequestOptions

    /**
     * A single target per holder is passed to every load, so a newer load for a recycled row goes
     * to the same ImageView target.
     */
    var target: DrawableImageViewTarget

    init {
        val context = channelLogo.context
        // The corner radius comes from a dimension resource, so the logo rounding follows the card
        // button radius.
        val borderRadius = context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)
        val multiTransformation: Transformation<Bitmap?> = GlideHelper.getMultipleCenterInsideTransforamtion(borderRadius)
        requestOptions = RequestOptions.bitmapTransform(multiTransformation)

        target = DrawableImageViewTarget(channelLogo)
    }

    /**
     * Edit mode is applied before the null check, so a row switches between edit and normal layout
     * even when the record is null.
     */
    fun bind(record: LibraryRecord?, libraryUiUtils: LibraryUiUtils?, isEditState: Boolean) {
        infoContainer.visibility = View.VISIBLE
        if (isEditState) {
            // In edit mode the main part stops handling taps, and only the checkbox area reacts.
            infoContainer.isClickable = false
            removeCheckBoxLayout.visibility = View.VISIBLE
        } else {
            // Clears the check without the animated path, so a row reused after edit mode does not
            // show a stale check.
            removeCheckBox.setChecked(false, false)
            infoContainer.isClickable = true
            removeCheckBoxLayout.visibility = View.GONE
        }

        if (record != null) {
            if (record.channel != null) {
                // A missing logo URL becomes an empty string. The themed no-logo drawable is
                // passed alongside it.
                var logoUrl = record.channel!!.logoUrl
                if (logoUrl == null) logoUrl = ""
                GlideHelper.loadImage(
                    target,
                    logoUrl,
                    false,
                    requestOptions, getResIdFromAttribute(
                        channelLogo.context,
                        R.attr.custom_theme_no_tv_logo
                    ),
                    null,
                    "170x100",
                    "53x31",
                    null
                )
            }

            // Every branch sets both hint views' visibility, because a recycled row may still show
            // a hint from its last status.
            when (record.status) {
                LibraryRecordStatus.PENDING -> {
                    libraryUiUtils?.configureDvrButtonForPendingState(statusImage)
                    programmeAddedHint.visibility = View.GONE
                    programmeTryAgainHint.visibility = View.GONE
                }
                LibraryRecordStatus.ERROR -> {
                    libraryUiUtils?.configureDvrButtonForErrorState(statusImage)
                    programmeAddedHint.visibility = View.VISIBLE
                    programmeTryAgainHint.visibility = View.GONE
                    // ERROR shows the error text in the added-hint view and hides the retry hint.
                    programmeAddedHint.text = view.context.getString(R.string.programme_status_hint_error)
                }
                LibraryRecordStatus.READY -> {
                    libraryUiUtils?.configureDvrButtonForRecordedState(statusImage)
                    programmeAddedHint.visibility = View.VISIBLE
                    programmeTryAgainHint.visibility = View.GONE
                    val context = view.context
                    // The label is resolved through the application's dictionary provider with the
                    // formatted added time. The cast fails with ClassCastException if the
                    // application is not an AppTordanor.
                    programmeAddedHint.text =
                        (context.applicationContext as AppTordanor).appDictionaryProvider.getStringFromRes(
                            "Date added: ",
                            DateFormatUtils.formProgrammeTimeStringForRecord(view.context, record.addedTime)
                        )
                }
                LibraryRecordStatus.SCHEDULED -> {
                    // A scheduled record whose stop time the extension reports as already passed
                    // gets the pending icon instead of the scheduled one.
                    if (isCurrentTimeMoreThanProgrammTimeEnd(record.stop)) {
                        libraryUiUtils?.configureDvrButtonForPendingState(statusImage)
                    } else {
                        libraryUiUtils?.configureDvrButtonForScheduledState(statusImage)
                    }
                    programmeAddedHint.visibility = View.GONE
                    programmeTryAgainHint.visibility = View.GONE
                }
                LibraryRecordStatus.RETRY -> {
                    // RETRY has two looks chosen by lastRetryTime. If a retry should be shown, the
                    // row gets the retry icon and retry hint. Otherwise it gets the pending icon
                    // with the error text, just like ERROR's text.
                    if (isRetryStatusNeededToShow(record.lastRetryTime)) {
                        libraryUiUtils?.configureDvrButtonForRetryState(statusImage)
                        programmeAddedHint.visibility = View.GONE
                        programmeTryAgainHint.visibility = View.VISIBLE
                        programmeTryAgainHint.text = view.context.getString(R.string.programme_status_hint_retry)
                    } else {
                        libraryUiUtils?.configureDvrButtonForPendingState(statusImage)
                        programmeAddedHint.visibility = View.VISIBLE
                        programmeTryAgainHint.visibility = View.GONE
                        programmeAddedHint.text = view.context.getString(R.string.programme_status_hint_error)
                    }
                }
            }

            // Name and time are set after the status branch for every non-null record. The time
            // string is built from both start and stop.
            programmeName.text = record.name
            programmeTime.text =
                DateFormatUtils.formProgrammeTimeStringForRecordWithEndDate(view.context, record.start, record.stop)
        } else {
            statusImage.setImageDrawable(null)
            programmeAddedHint.visibility = View.GONE
            programmeTryAgainHint.visibility = View.GONE
            programmeName.text = ""
            programmeTime.text = ""
        }
    }
}
