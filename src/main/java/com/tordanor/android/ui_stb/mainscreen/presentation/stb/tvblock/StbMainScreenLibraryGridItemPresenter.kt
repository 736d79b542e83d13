/*
 * A Leanback Presenter that shows library records as grid cards. onCreateViewHolder inflates a
 * focusable card and, in single-row mode, adjusts the parent's margins. onBindViewHolder casts the
 * item and hands it to ViewHolder.bind. bind fills the channel name, programme name and start/stop
 * time, and picks a status icon through LibraryUiUtils. It also loads the channel logo with
 * rounded corners and a themed no-logo fallback.
 */
package com.tordanor.android.ui_stb.mainscreen.presentation.stb.tvblock

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.Presenter

import com.bumptech.glide.request.RequestOptions
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.common.ProportionalImageViewByHeight
import com.tordanor.android.base_ui.common.ProportionalScreenLayout
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.library_core.isCurrentTimeMoreThanProgrammTimeEnd
import com.tordanor.android.library_core.isRetryStatusNeededToShow
import com.tordanor.android.library_ui.presentation.LibraryUiUtils
import com.tordanor.android.ui_stb.R

class StbMainScreenLibraryGridItemPresenter(
    private var painter: ViewsFabric.BaseStbViewPainter,
    private var libraryUiUtils: LibraryUiUtils,
    val isSingleRow: Boolean = false
) : Presenter() {

    /**
     * Leanback calls this for each new card view; the values are filled in later by
     * onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.stb_main_screen_library_grid_item, parent, false)
        view.isFocusable = true
        // Single-row mode zeroes the parent's top margin and sets its bottom margin to
        // stb_15px_dp, keeping left and right. The cast needs the parent to have LinearLayout
        // params and throws ClassCastException otherwise. The margins are set again for each
        // created view, always to the same values.
        if (isSingleRow) {
            val parentLayoutParams = parent.layoutParams as LinearLayout.LayoutParams
            parentLayoutParams.setMargins(
                parentLayoutParams.leftMargin,
                0,
                parentLayoutParams.rightMargin,
                parent.resources.getDimension(com.tordanor.android.vod_ui.R.dimen.stb_15px_dp).toInt()
            )
        }
        val viewHolder = ViewHolder(view)
        val background = view.findViewById<ProportionalScreenLayout>(R.id.stb_library_player_item_bg)
        return viewHolder
    }

    override fun onBindViewHolder(vh: Presenter.ViewHolder?, item: Any?) {
        // Unchecked cast: every item in this row's adapter must be a LibraryRecord, or binding
        // throws.
        val recordItem = item as LibraryRecord
        (vh as ViewHolder).bind(recordItem, libraryUiUtils)
    }

    /**
     * Nothing is released on unbind. The next bind always starts a new logo load into the same
     * view, which replaces the old request.
     */
    override fun onUnbindViewHolder(holder: Presenter.ViewHolder?) {}


    /**
     * Looks up its views once, so bind only sets their contents.
     */
    class ViewHolder(view: View) : Presenter.ViewHolder(view) {
        var nameChannelView: AppCompatTextView = view.findViewById(R.id.stb_library_player_item_channel_name)
        private var channelLogoView: ProportionalImageViewByHeight = view.findViewById(R.id.stb_library_player_item_logo)
        var programmeName: AppCompatTextView = view.findViewById(R.id.stb_library_player_item_programme_name)
        var programmeTime: AppCompatTextView = view.findViewById(R.id.stb_library_player_item_programme_time)
        var programmeStatus: AppCompatImageView = view.findViewById(R.id.stb_library_player_item_record_status)

        @SuppressLint("SetTextI18n")
        fun bind(item: LibraryRecord?, libraryUiUtils: LibraryUiUtils) {
            if (item != null) {
                // channel!! requires every bound record to have a channel; a record without one
                // throws here.
                this.nameChannelView.text = item.channel!!.name
                this.programmeName.text = item.name
                this.programmeTime.text = DateFormatUtils.formProgrammeTimeStringWithStartDay(view.context, item.start, item.stop)

                // Each status maps to a LibraryUiUtils icon setup. Any other status leaves
                // programmeStatus as an earlier bind configured it.
                when(item.status) {
                    LibraryRecordStatus.PENDING -> {
                        libraryUiUtils.configureDvrButtonForPendingStateTv(programmeStatus)
                    }
                    LibraryRecordStatus.ERROR -> {
                        libraryUiUtils.configureDvrButtonForErrorStateTv(programmeStatus)
                    }
                    LibraryRecordStatus.READY -> {
                        libraryUiUtils.configureDvrButtonForRecordedStateTv(programmeStatus)
                    }
                    // A scheduled record whose programme end time has already passed is shown with
                    // the pending icon instead of the scheduled one.
                    LibraryRecordStatus.SCHEDULED -> {
                        if(isCurrentTimeMoreThanProgrammTimeEnd(item.stop)) {
                            libraryUiUtils.configureDvrButtonForPendingStateTv(programmeStatus)
                        } else {
                            libraryUiUtils.configureDvrButtonForScheduledStateTv(programmeStatus)
                        }
                    }
                    LibraryRecordStatus.RETRY -> {
                        // The retry icon appears only when isRetryStatusNeededToShow accepts
                        // lastRetryTime; otherwise the record shows as pending.
                        if (isRetryStatusNeededToShow(item.lastRetryTime)) {
                            libraryUiUtils.configureDvrButtonForRetryStateTv(programmeStatus)
                        } else {
                            libraryUiUtils.configureDvrButtonForPendingStateTv(programmeStatus)
                        }
                    }
                    else -> {
                    }
                }

                // The {{size}} marker in the logo URL is filled with 53x31, so
                // ".../{{size}}/logo.png" becomes ".../53x31/logo.png".
                val logoUrl = item.channel!!.logoUrl?.replace("{{size}}", "53x31")

                if (logoUrl != null) {
                    // The corner radius is the pixel size of radius_card_buttons_rows_5px_5dp. The
                    // themed no-logo image serves as both placeholder and error image, so slow and
                    // failed loads look the same.
                    GlideApp.with(channelLogoView)
                            .load(logoUrl)
                            .apply(
                                    RequestOptions.bitmapTransform(
                                            GlideHelper.getMultipleCenterCropTransforamtion(
                                                    channelLogoView.context.resources.getDimensionPixelSize(
                                                            R.dimen.radius_card_buttons_rows_5px_5dp
                                                    )
                                            )
                                    )
                            )
                            .error(getResIdFromAttribute(channelLogoView.context, R.attr.tv_no_logo_tv))
                            .placeholder(getResIdFromAttribute(channelLogoView.context, R.attr.tv_no_logo_tv))
                            .into(channelLogoView)
                } else {
                    // Without a logo URL, the themed no-logo drawable is loaded directly with the
                    // same rounding, so the card keeps a consistent look.
                    GlideApp.with(channelLogoView)
                            .load(getResIdFromAttribute(channelLogoView.context, R.attr.tv_no_logo_tv))
                            .apply(
                                    RequestOptions.bitmapTransform(
                                            GlideHelper.getMultipleCenterCropTransforamtion(
                                                    channelLogoView.context.resources.getDimensionPixelSize(
                                                            R.dimen.radius_card_buttons_rows_5px_5dp
                                                    )
                                            )
                                    )
                            )
                            .into(channelLogoView)
                }

            } else {
                // A null item clears only the channel name; the programme texts, status icon and
                // logo keep their previous values.
                this.nameChannelView.text = ""
            }
        }
    }
}
