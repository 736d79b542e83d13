/*
 * Shows live TV channels as focusable cards in a Leanback row. onCreateViewHolder inflates each
 * card, gives it a width and the shared key listener, and wraps it in a ViewHolder.
 * onBindViewHolder passes the ChannelItem to ViewHolder.bind, which fills in the channel label,
 * the current programme with its progress, the logo and the rewind badge. Callers can run
 * invalidateEpg later to refresh only the programme part. onUnbindViewHolder clears the logo
 * request before the card is reused, and itemWidth is measured once and then shared by every card
 * this presenter creates.
 */
package com.tordanor.android.tv_ui.presentation.stb.tvlean

import android.app.Activity
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.Presenter

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.Utils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.tv_ui.R

/**
 * Every card created here gets the same tvItemKeyListener, so key handling for the whole row lives
 * in one listener supplied by the caller.
 */
class TvLiveGridItemPresenter(var tvItemKeyListener: View.OnKeyListener, var isSingleRow: Boolean = false) : Presenter() {

    /**
     * Assigned only through setPainter; because it is lateinit, reading it before that call
     * throws.
     */
    internal lateinit var painter: ViewsFabric.BaseStbViewPainter

    /**
     * Zero means the width has not been measured yet; the first onCreateViewHolder call fills it
     * in, and later cards reuse that value.
     */
    var itemWidth = 0

    class ViewHolder(view: View) : Presenter.ViewHolder(view) {

        val channelNameView: AppCompatTextView = view.findViewById<View>(R.id.stb_tv_channel_item_name) as AppCompatTextView
        private val channelLogoView: ImageView = view.findViewById<View>(R.id.stb_tv_channel_logo) as ImageView
        /**
         * Built once per holder from the card-corner radius dimension, so each rebind reuses the
         * same transformation.
         */
        private val requestOptions: RequestOptions = (RequestOptions
            .bitmapTransform(GlideHelper.getMultipleCenterInsideTransforamtion(channelLogoView.context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_5px_5dp))))
        val lockedIndicator: ImageView = view.findViewById<View>(R.id.stb_tv_live_locked_indicator) as ImageView
        /**
         * One target per holder lets onDetachView cancel exactly the request this card started.
         */
        var target = DrawableImageViewTarget(channelLogoView)
        val programmeNameView: AppCompatTextView = view.findViewById<View>(R.id.stb_tv_channel_item_programme_name) as AppCompatTextView
        val programmeTimeView: AppCompatTextView = view.findViewById<View>(R.id.stb_tv_channel_item_programme_time) as AppCompatTextView
        private val liveRewindIndicator: View = view.findViewById(R.id.stb_tv_live_rewind_indicator)
        val progressBar: ProgressBar = view.findViewById<View>(R.id.stb_tv_media_progress_bar) as ProgressBar
        val lockedLine: View = view.findViewById<View>(R.id.stb_tv_locked_line)

        /**
         * A null item leaves the views as they are, so a recycled card keeps whatever it showed
         * before.
         */
        fun bind(channelItem: ChannelItem?) {
            if (channelItem != null) {
                channelNameView.text =
                    view.context.getString(R.string.atb_item_channel_number2, channelItem.channel.channelNumber.toString(), channelItem.channel.name)
                // The programme is looked up before the lock check, although only the unlocked
                // branch uses it.
                val programme = Utils.getCurrentProgramme(channelItem.programmeList)
                // A locked channel hides its programme. The name view becomes INVISIBLE rather
                // than GONE, so the card keeps its layout, and the time line shows a PIN prompt.
                if (channelItem.channel.locked) {
                    programmeNameView.visibility = View.INVISIBLE
                    lockedIndicator.visibility = View.VISIBLE
                    lockedLine.visibility = View.VISIBLE
                    programmeTimeView.text = view.context.getString(R.string.need_pin_code)
                    progressBar.progress = 0
                } else {
                    programmeNameView.visibility = View.VISIBLE
                    lockedIndicator.visibility = View.GONE
                    lockedLine.visibility = View.GONE
                    // With no current programme, placeholder texts are shown and the bar is reset.
                    if (programme == null) {
                        programmeNameView.text = view.context.getString(R.string.no_program_data)
                        programmeTimeView.text = view.context.getString(R.string.no_time_data)
                        progressBar.progress = 0
                    } else {
                        programmeNameView.visibility = View.VISIBLE
                        programmeTimeView.visibility = View.VISIBLE
                        progressBar.visibility = View.VISIBLE
                        // Progress is counted in 10-second steps
                        val prMax = (programme.stopMillis - programme.startMillis) / 10_000
                        val prProgress = (System.currentTimeMillis() - programme.startMillis) / 10_000
                        programmeNameView.text = programme.title
                        programmeTimeView.text = DateFormatUtils.formProgrammeTimeString(
                            view.context,
                            programme.startMillis,
                            programme.stopMillis
                        )
                        progressBar.max = prMax.toInt()
                        progressBar.progress = prProgress.toInt()
                    }
                }


                // The locked flag goes to the loader together with a fallback drawable resolved
                // from the theme attribute tv_no_logo_tv.
                GlideHelper.loadImage(
                    target,
                    channelItem.channel.logoUrl,
                    channelItem.channel.locked,
                    requestOptions, getResIdFromAttribute(channelLogoView.context!!, R.attr.tv_no_logo_tv),
                    null,
                    "170x100",
                    "53x31",
                    null
                )


                // The check is written as == true because liveRewind can be null, and null counts
                // as no rewind.
                if (channelItem.channel.liveRewind == true) {
                    liveRewindIndicator.visibility = View.VISIBLE
                } else {
                    liveRewindIndicator.visibility = View.GONE
                }

            }
        }

        /**
         * Clearing the Glide target cancels any logo load that is still pending, so it cannot land
         * in a view already rebound to another channel.
         */
        fun onDetachView() {
            GlideApp.with(target.view).clear(target)
        }

        /**
         * Repeats bind's programme logic without touching the name, logo or rewind badge. It is
         * meant for refreshing the programme text and progress of a card that is already bound.
         */
        fun invalidateEpg(channelItem: ChannelItem) {
            val programme = Utils.getCurrentProgramme(channelItem.programmeList)
            if (channelItem.channel.locked) {
                programmeNameView.visibility = View.INVISIBLE
                lockedIndicator.visibility = View.VISIBLE
                lockedLine.visibility = View.VISIBLE
                programmeTimeView.text = view.context.getString(R.string.need_pin_code)
                progressBar.progress = 0
            } else {
                programmeNameView.visibility = View.VISIBLE
                lockedIndicator.visibility = View.GONE
                lockedLine.visibility = View.GONE
                if (programme == null) {
                    programmeNameView.text = view.context.getString(R.string.no_program_data)
                    programmeTimeView.text = view.context.getString(R.string.no_time_data)
                    progressBar.progress = 0
                } else {
                    programmeNameView.visibility = View.VISIBLE
                    programmeTimeView.visibility = View.VISIBLE
                    progressBar.visibility = View.VISIBLE
                    // Progress is counted in 10-second steps
                    val prMax = (programme.stopMillis - programme.startMillis) / 10_000
                    val prProgress = (System.currentTimeMillis() - programme.startMillis) / 10_000
                    programmeNameView.text = programme.title
                    programmeTimeView.text = DateFormatUtils.formProgrammeTimeString(
                        view.context,
                        programme.startMillis,
                        programme.stopMillis
                    )
                    progressBar.max = prMax.toInt()
                    progressBar.progress = prProgress.toInt()
                }
            }
        }

    }

    /**
     * Both casts are unchecked, so the holder must come from this presenter and the item must be a
     * non-null ChannelItem.
     */
    override fun onBindViewHolder(
        holder: Presenter.ViewHolder?,
        item: Any?
    ) {
        (holder as ViewHolder).bind(item as ChannelItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.stb_channel_item_screen, parent, false)

        // Example: on a 1920 px wide display, 1920 / 5 + 10 gives a 394 px card.
        if (itemWidth == 0) {
            SPlog.d("calculate_width", "1")
            val displayMetrics = DisplayMetrics()
            (parent.context as Activity).windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            itemWidth = (displayMetrics.widthPixels / 5) + 10
        }

        // The height follows the row, and the 5 px side margins space out neighbouring cards.
        val layoutParams = ViewGroup.MarginLayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.setMargins(5, 0, 5, 0)
        view.setOnKeyListener(tvItemKeyListener)
        view.layoutParams = layoutParams
        // Cards must be focusable so that D-pad navigation can land on them and send key events to
        // tvItemKeyListener.
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        return ViewHolder(view)
    }

    /**
     * Other holder types are ignored; only this presenter's holders have a logo request to clear.
     */
    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
        if (viewHolder is TvLiveGridItemPresenter.ViewHolder) {
            viewHolder.onDetachView()
        }
    }

    fun setPainter(painter: ViewsFabric.BaseStbViewPainter) {
        this.painter = painter
    }
}
