/*
 * Binds one channel to a card in the mobile home screen's recently watched TV row. The holder
 * looks up its child views once at construction, and bind() can then be called again and again as
 * RecyclerView reuses the card. Each bind fills in the current programme's title, time range and
 * elapsed progress, loads the channel logo through GlideHelper and sets the numbered channel name.
 * create() inflates the card layout and wraps it in a new holder.
 */
package com.tordanor.android.ui_mobile.main.rows

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.Utils
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.ui_mobile.R

class MobileMainRowsTvRecentlyHolder(view: View) : RecyclerView.ViewHolder(view) {

    var view: View
    var channelName: AppCompatTextView
    var channelLogo: ImageView
    var programmeName: AppCompatTextView
    var programmeTime: AppCompatTextView
    val progressBarView: ProgressBar

    init {
        this.view = view
        channelLogo = (this.view.findViewById<ImageView>(R.id.mobile_main_rows_tv_recently_logo_view))
        channelName = (this.view.findViewById<AppCompatTextView>(R.id.mobile_main_rows_tv_recently_name_view))
        programmeName = (this.view.findViewById<AppCompatTextView>(R.id.mobile_main_rows_tv_recently_programme_name_view))
        programmeTime = (this.view.findViewById<AppCompatTextView>(R.id.mobile_main_rows_tv_recently_programme_time_view))
        progressBarView = (this.view.findViewById<ProgressBar>(R.id.mobile_main_rows_tv_recently_progress_bar_view))
    }

    /**
     * This initializer runs after the init block because Kotlin runs initializers in declaration
     * order, so channelLogo is already assigned here; the !! throws if the context or its
     * resources are null.
     */
    private val requestOptions: RequestOptions = RequestOptions.bitmapTransform(
            GlideHelper.getMultipleFitCenterTransforamtion(channelLogo.context?.resources
                    ?.getDimensionPixelSize(com.tordanor.android.tv_ui.R.dimen.radius_card_buttons_rows_10px_10dp)!!))
    private var widthNoLogo: Int = 0
    private var heightNoLogo: Int = 0
    val requestOptionsForError = RequestOptions().override(widthNoLogo, heightNoLogo)
    /**
     * One target is kept per holder and reused on every bind, because Glide clears the previous
     * request on a target when a new load starts into it.
     */
    var target: DrawableImageViewTarget = DrawableImageViewTarget(channelLogo)


    /**
     * A null item returns without touching any view, so the card keeps whatever an earlier bind
     * showed.
     */
    fun bind(channelItem: ChannelItem?) {
        if (channelItem != null) {
            // These are 68.3% of the logo's width and 79.5% of its height, so a 200×100 px logo
            // gives 136×79.
            widthNoLogo = (channelLogo.width * 0.683).toInt()
            heightNoLogo = (channelLogo.height * 0.795).toInt()
            val programme = Utils.getCurrentProgramme(channelItem.programmeList)
            programmeName.visibility = View.VISIBLE
            // With no programme, max and progress are both set to 0 so the bar shows nothing.
            if (programme == null) {
                programmeName.text = view.context.getString(R.string.no_program_data)
                programmeTime.text = view.context.getString(R.string.no_time_data)
                progressBarView.max = 0
                progressBarView.progress = 0
            } else {
                programmeName.visibility = View.VISIBLE
                programmeTime.visibility = View.VISIBLE
                programmeName.text = programme.title
                programmeTime.text = DateFormatUtils.formProgrammeTimeString(view.context, programme.startMillis, programme.stopMillis)
                // Progress is counted in 10-second steps: a 30-minute programme (1,800,000 ms)
                // gives max 180, and 12 minutes in (720,000 ms) gives progress 72.
                progressBarView.max = ((programme.stopMillis - programme.startMillis) / 10_000).toInt()
                progressBarView.progress = ((System.currentTimeMillis() - programme.startMillis) / 10_000).toInt()
            }

            val logoUrl = channelItem.channel.logoUrl

            // The channel's locked flag is passed along with the rounded-corner options and the
            // themed no-logo drawable, which covers logos that fail or are missing.
            GlideHelper.loadImage(target,
                    logoUrl,
                    channelItem.channel.locked,
                    requestOptions,
                    getResIdFromAttribute(view.context, R.attr.custom_theme_no_tv_logo_v2),
                    RequestOptions().override(widthNoLogo, heightNoLogo),
                    "170x100",
                    "53x31",
                    null
            )

            // For example, channel number 5 named News displays as "5. News".
            val channelNameString: String = "${channelItem.channel.channelNumber}. ${channelItem.channel.name}"
            channelName.text = channelNameString
        }
    }


    companion object {

        /**
         * The layout is inflated with attachToRoot false because RecyclerView attaches item views
         * itself.
         */
        fun create(parent: ViewGroup): MobileMainRowsTvRecentlyHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mobile_main_rows_tv_recently_holder, parent, false)
            return MobileMainRowsTvRecentlyHolder(
                    view
            )
        }
    }
}
