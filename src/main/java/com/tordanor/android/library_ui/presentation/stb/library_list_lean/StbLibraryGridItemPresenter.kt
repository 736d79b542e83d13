/*
 * Creates and fills the views for the library grid, where one layout serves both slots of a record
 * and onBindViewHolder picks the mode from the item type. A StbLibraryRecordWrapper hides the info
 * block and shows only the delete button. A plain LibraryRecord shows a Glide-loaded channel logo,
 * a status icon set through LibraryUiUtils, and the programme name, time span and added date.
 * Every card shares the key listener passed in. The logo request is cleared when a view leaves the
 * window, so a pending load stops targeting a view that is no longer shown.
 */
package com.tordanor.android.library_ui.presentation.stb.library_list_lean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.Presenter

import com.bumptech.glide.request.RequestOptions
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.library_core.isCurrentTimeMoreThanProgrammTimeEnd
import com.tordanor.android.library_core.isRetryStatusNeededToShow
import com.tordanor.android.library_ui.R
import com.tordanor.android.library_ui.presentation.LibraryUiUtils

class StbLibraryGridItemPresenter(
    private val libraryItemKeyListener: View.OnKeyListener,
    private val libraryUiUtils: LibraryUiUtils,
) : Presenter() {

    lateinit var painter: ViewsFabric.BaseStbViewPainter

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val cardView = LayoutInflater.from(parent.context)
            .inflate(R.layout.stb_library_record_item, parent, false)

        // Focus plus the key listener lets D-pad presses on a card reach libraryItemKeyListener;
        // clickable and focusable in touch mode let the card take focus in either input mode.
        cardView.isFocusable = true
        cardView.setOnKeyListener(libraryItemKeyListener)

        cardView.isClickable = true
        cardView.isFocusable = true
        cardView.isFocusableInTouchMode = true
        cardView.setOnKeyListener(libraryItemKeyListener)

        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        // The wrapper is tested first because odd adapter positions deliver it; anything else is
        // cast to LibraryRecord, and the cast throws if a different type arrives.
        if (item is StbLibraryRecordWrapper) {
            (viewHolder as ViewHolder).bindDeleteButton(item.libraryRecord)
        } else (viewHolder as ViewHolder).bind(item as LibraryRecord, libraryUiUtils)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {}

    override fun onViewDetachedFromWindow(holder: Presenter.ViewHolder?) {
        // Cancels the logo request for this holder using the view's own context; the !! throws if
        // the holder or its view is null.
        GlideApp.with(holder?.view?.context!!).clear((holder as ViewHolder).channelLogo)
        super.onViewDetachedFromWindow(holder)
    }

    class ViewHolder(view: View) : Presenter.ViewHolder(view) {
        var infoContainer = view.findViewById<ViewGroup>(R.id.stb_library_item_record_info)
        var channelLogo = view.findViewById<ImageView>(R.id.stb_library_item_channel_logo)
        var statusImage = view.findViewById<ImageView>(R.id.stb_library_item_status_image)
        var programmeName = view.findViewById<AppCompatTextView>(R.id.stb_library_item_programme_name)
        var programmeTime = view.findViewById<AppCompatTextView>(R.id.stb_library_item_programme_time)
        var programmeDateAddedHeader =
            view.findViewById<AppCompatTextView>(R.id.stb_library_item_programme_date_added_header)
        var programmeDateAddedTime = view.findViewById<AppCompatTextView>(R.id.stb_library_item_programme_date_added_time)
        var deleteButton = view.findViewById<ImageView>(R.id.stb_library_item_delete_button)

        /**
         * The record is not read: the shared layout becomes a delete slot purely by hiding the
         * info container and showing the button.
         */
        fun bindDeleteButton(record: LibraryRecord?) {
            infoContainer.visibility = View.GONE
            deleteButton.visibility = View.VISIBLE
        }

        fun bind(
            record: LibraryRecord?,
            libraryUiUtils: LibraryUiUtils,
        ) {
            // Visibility is reset before the null check because a holder last bound as a delete
            // slot may be reused as a card.
            infoContainer.visibility = View.VISIBLE
            deleteButton.visibility = View.GONE

            if (record == null) return
            record.run {
                // When the record has no channel, the logo view is not loaded here at all.
                if (this.channel != null) {
                    val logoUrl: String? =
                        this.channel!!.logoUrl?.replace("{{size}}", "170x100")
                    if (logoUrl != null) {
                        // Loads the remote logo with the card corner radius applied, and falls
                        // back to the theme's no-logo drawable if the load fails.
                        GlideApp.with(view).load(logoUrl)
                            .apply(
                                RequestOptions.bitmapTransform(
                                    GlideHelper.getMultipleCenterCropTransforamtion(
                                        view.context.resources.getDimensionPixelSize(
                                            R.dimen.radius_card_buttons_rows_5px_5dp
                                        )
                                    )
                                ),
                            )
                            .error(getResIdFromAttribute(channelLogo.context, R.attr.tv_no_logo_catchup))
                            .into(channelLogo)
                    } else {
                        // Without a logo URL the theme's no-logo drawable is loaded directly,
                        // cropped with the same corner radius, so both branches look alike.
                        GlideApp.with(view).load(
                            getResIdFromAttribute(
                                channelLogo.context,
                                R.attr.tv_no_logo_catchup
                            )
                        )
                            .apply(
                                RequestOptions.bitmapTransform(
                                    GlideHelper.getMultipleCenterCropTransforamtion(
                                        view.context.resources.getDimensionPixelSize(
                                            R.dimen.radius_card_buttons_rows_5px_5dp
                                        )
                                    )
                                ),
                            )
                            .into(channelLogo)
                    }
                }
                // Chooses the status icon; a status not listed here leaves statusImage as it was
                // last configured.
                when (record.status) {
                    LibraryRecordStatus.PENDING -> libraryUiUtils.configureDvrButtonForPendingStateTv(statusImage)
                    LibraryRecordStatus.ERROR -> libraryUiUtils.configureDvrButtonForErrorStateTv(statusImage)
                    LibraryRecordStatus.READY -> libraryUiUtils.configureDvrButtonForRecordedStateTv(statusImage)
                    // When isCurrentTimeMoreThanProgrammTimeEnd returns true for record.stop, the
                    // pending icon is shown instead of the scheduled one.
                    LibraryRecordStatus.SCHEDULED -> {
                        if (isCurrentTimeMoreThanProgrammTimeEnd(record.stop)) {
                            libraryUiUtils.configureDvrButtonForPendingStateTv(statusImage)
                        } else {
                            libraryUiUtils.configureDvrButtonForScheduledStateTv(statusImage)
                        }
                    }
                    // The retry icon appears only when isRetryStatusNeededToShow accepts
                    // lastRetryTime; otherwise the record falls back to the pending icon.
                    LibraryRecordStatus.RETRY -> {
                        if (isRetryStatusNeededToShow(record.lastRetryTime)) {
                            libraryUiUtils.configureDvrButtonForRetryStateTv(statusImage)
                        } else {
                            libraryUiUtils.configureDvrButtonForPendingStateTv(statusImage)
                        }
                    }
                    else -> {
                    }
                }
                programmeName.text = record.name
                // The time line is built from both start and stop, while the added-date line below
                // uses addedTime alone.
                programmeTime.text = DateFormatUtils.formProgrammeTimeStringForRecordWithEndDate(
                    view.context,
                    this.start,
                    this.stop
                )
                programmeDateAddedTime.text = DateFormatUtils.formProgrammeTimeStringForRecord(view.context, this.addedTime)
            }
        }
    }
}
