/*
 * Picks the icon for each DVR recording state and puts it on an ImageView. Each configure method
 * sets one drawable resource id held in a field. The variants without the Tv suffix also tint the
 * icon with a color read from the view's theme attributes. Every field starts at 0 and is filled
 * by invalidate. Because init runs invalidate, the configure methods can be called right after
 * construction.
 */
package com.tordanor.android.library_ui.presentation

import android.widget.ImageView
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.library_ui.R

class LibraryUiUtils {

    /**
     * These are the drawable resource ids for the tinted variants. Each stays 0 until invalidate
     * assigns it.
     */
    private var recordedDrawable = 0
    private var retryDrawable = 0
    private var readyDrawable = 0
    private var pendingDrawable = 0
    private var errorDrawable = 0
    private var scheduledDrawable = 0

    /**
     * These are the resource ids for the Tv variants. Those variants only call setImageResource,
     * so they leave any color filter already on the view as it is.
     */
    private var retryDrawableTv = 0
    private var readyDrawableTv = 0
    private var pendingDrawableTv = 0
    private var errorDrawableTv = 0
    private var scheduledDrawableTv = 0


    /**
     * Error is the only tinted state that uses the theme's error text color; the other four use
     * the accent color. The !! throws if the view has no context or if the color lookup yields
     * null.
     */
    fun configureDvrButtonForErrorState(view: ImageView) {
        view.setImageResource(errorDrawable)
        view.setColorFilter(view.context?.getColorFromAttr(R.attr.custom_theme_error_text_color)!!)
    }

    /**
     * The recorded state shows readyDrawable, not recordedDrawable.
     */
    fun configureDvrButtonForRecordedState(view: ImageView) {
        view.setImageResource(readyDrawable)
        view.setColorFilter(view.context?.getColorFromAttr(R.attr.custom_theme_accent_color)!!)
    }

    fun configureDvrButtonForPendingState(view: ImageView) {
        view.setImageResource(pendingDrawable)
        view.setColorFilter(view.context?.getColorFromAttr(R.attr.custom_theme_accent_color)!!)
    }

    fun configureDvrButtonForScheduledState(view: ImageView) {
        view.setImageResource(scheduledDrawable)
        view.setColorFilter(view.context?.getColorFromAttr(R.attr.custom_theme_accent_color)!!)
    }

    fun configureDvrButtonForRetryState(view: ImageView) {
        view.setImageResource(retryDrawable)
        view.setColorFilter(view.context?.getColorFromAttr(R.attr.custom_theme_accent_color)!!)
    }

    fun configureDvrButtonForErrorStateTv(view: ImageView) {
        view.setImageResource(errorDrawableTv)
    }

    fun configureDvrButtonForRecordedStateTv(view: ImageView) {
        view.setImageResource(readyDrawableTv)
    }

    fun configureDvrButtonForPendingStateTv(view: ImageView) {
        view.setImageResource(pendingDrawableTv)
    }

    fun configureDvrButtonForScheduledStateTv(view: ImageView) {
        view.setImageResource(scheduledDrawableTv)
    }

    fun configureDvrButtonForRetryStateTv(view: ImageView) {
        view.setImageResource(retryDrawableTv)
    }

    /**
     * Sets every resource id to a fixed drawable. Since the ids are constants, calling this again
     * gives the same values.
     */
    fun invalidate() {
        recordedDrawable = R.drawable.tv_ic_dvr_item_cloud_download_accent
        retryDrawable = R.drawable.stb_ic_dvr_item_retry_type_24dp
        readyDrawable = R.drawable.stb_ic_dvr_item_ready_type_24dp
        pendingDrawable = R.drawable.stb_ic_dvr_item_pending_programme_type_24dp
        errorDrawable = R.drawable.stb_dvr_ic_error_grey
        scheduledDrawable = R.drawable.stb_ic_dvr_sheduled_icon

        retryDrawableTv = R.drawable.tv_ic_dvr_retry_in_buttons
        readyDrawableTv = R.drawable.tv_ic_dvr_ready_in_buttons
        pendingDrawableTv = R.drawable.tv_ic_dvr_pending_in_buttons
        errorDrawableTv = R.drawable.tv_ic_dvr_error_in_buttons
        scheduledDrawableTv = R.drawable.tv_ic_dvr_scheduled_in_buttons
    }

    /**
     * Fills in the ids before any configure method can be called on the new instance.
     */
    init {
        invalidate()
    }
}
