/*
 * Row cell for a recently watched catch-up, showing the programme name, a start-to-end time
 * string, the channel name and the channel logo. create inflates the layout and wraps it. bind
 * fills the views from a CatchupDashboardItem and loads the logo through GlideHelper into a target
 * kept for the holder's lifetime. The logo request applies a fit-center transform built from a
 * corner-radius dimension. On failure it falls back to a themed no-logo drawable with its own
 * request options.
 */
package com.tordanor.android.ui_mobile.main.rows

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.ui_mobile.R

class MobileMainRowsCatchupRecentlyHolder(var view: View) : RecyclerView.ViewHolder(view) {
    var channelLogo = view.findViewById<ImageView>(R.id.mobile_main_rows_catchup_recently_logo_view)
    var programmeName = view.findViewById<AppCompatTextView>(R.id.mobile_main_rows_catchup_recently_programme_name_view)
    var programmeTime = view.findViewById<AppCompatTextView>(R.id.mobile_main_rows_catchup_recently_programme_time_view)
    var channelName = view.findViewById<AppCompatTextView>(R.id.mobile_main_rows_catchup_recently_name_view)

    private var widthNoLogo = 0
    private var heightNoLogo = 0
    /**
     * Built once per holder from a tv_ui dimension. The !! throws if the context or resources
     * lookup yields null.
     */
    private val requestOptions =
        RequestOptions.bitmapTransform(GlideHelper.getMultipleFitCenterTransforamtion(channelLogo.context?.resources?.getDimensionPixelSize(com.tordanor.android.tv_ui.R.dimen.radius_card_buttons_rows_10px_10dp)!!))
    val requestOptionsForError = RequestOptions().override(widthNoLogo, heightNoLogo)

    /**
     * The same target is reused on every bind, so Glide cancels the previous load for this view
     * when a new one starts.
     */
    var target = DrawableImageViewTarget(channelLogo)

    companion object {
        fun create(parent: ViewGroup): MobileMainRowsCatchupRecentlyHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.mobile_main_rows_catchup_recently, parent, false)
            return MobileMainRowsCatchupRecentlyHolder(view)
        }
    }

    fun bind(catchup: CatchupDashboardItem?) {
        // A null item returns early and leaves whatever was bound before on screen.
        if (catchup == null) return


        // Scales the logo view's measured size: 200x100 px gives 136x79. Before layout both sizes
        // are 0, so both results are 0.
        widthNoLogo = (channelLogo.width * 0.683).toInt()
        heightNoLogo = (channelLogo.height * 0.795).toInt()

        programmeName.text = catchup.programme.name
        programmeTime.text = DateFormatUtils.formProgrammeTimeStringForRecordWithEndDate(view.context, catchup.programme.startMillis, catchup.programme.endMillis)


        // If the logo URL fails, the error drawable is resolved from the current theme's attribute
        // and loaded with options sized from the scaled logo view size.
        GlideHelper.loadImage(
                target,
                catchup.catchupChannel.logoUrl,
                isLocked = false,
                requestOptions = requestOptions,
                errorResId = getResIdFromAttribute(view.context,R.attr.custom_theme_no_tv_logo_v2),
                requestOptionsForError = if (widthNoLogo > 0 && heightNoLogo > 0) RequestOptions().override(widthNoLogo, heightNoLogo) else RequestOptions(),
                prefferedSize = "170x100",
                additionalSize = "53x31",
                requestListener = null
        )
        channelName.text = catchup.catchupChannel.name
    }

}
