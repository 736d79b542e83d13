/*
 * Applies a per-state look and behaviour to a catchup recording button. Each configure method sets
 * the TextView's clickability, one compound drawable, the label and, for some states, the text
 * colour. Labels, drawable ids and colours are cached in fields that invalidate fills from the
 * held Context. The constructor runs invalidate once, and calling it again refreshes the cache.
 * STB methods put the icon on the left, and mobile ones put it above the text.
 */
package com.tordanor.android.catchup_ui.presentation.stb

import android.content.Context
import android.content.res.ColorStateList
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.utils.getColorIdFromAttr
import com.tordanor.android.catchup_ui.R

class LibraryUiUtilsForCatchup(private val context: Context) {
    /**
     * Labels are filled by invalidate, and init runs it first, so configure calls never see a null
     * label.
     */
    private var recordButtonText: String? = null
    private var readyButtonText: String? = null
    private var pendingButtonText: String? = null
    private var retryButtonText: String? = null
    private var scheduledButtonText: String? = null
    private var errorButtonText:String? = null

    /**
     * These are drawable resource ids for setCompoundDrawablesWithIntrinsicBounds, where 0 means
     * no drawable in that slot; every call passes 0 for its unused slots for the same reason.
     */
    private var pendingDrawable: Int = 0
    private var retryDrawable: Int = 0
    private var readyDrawable: Int = 0
    private var scheduledDrawable: Int = 0
    private var recordedDrawable: Int = 0
    private var errorDrawable: Int = 0
    private var readyDrawableMobile: Int = 0
    private var recordedDrawableMobile: Int = 0
    private var recordMobileButtonText: String? = null
    /**
     * This is a resolved colour int, unlike the ColorStateList fields below, which let the view
     * choose a colour per state such as focused or pressed.
     */
    private var canRecordColor: Int = 0
    private var retryColor: ColorStateList? = null
    private var pendingColor: ColorStateList? = null
    private var readyColor: ColorStateList? = null
    private var errorColor:ColorStateList? = null


    /**
     * Fills every cache before any configure call; without this, labels would be null and icon ids
     * 0, leaving buttons blank.
     */
    init {
        invalidate()
    }

    /**
     * The error state is not clickable and leaves the text colour unchanged, so the view keeps
     * whatever colour it was last given.
     */
    fun configureDvrButtonForErrorState(view: TextView) {
        view.isClickable = false
        view.setCompoundDrawablesWithIntrinsicBounds(errorDrawable, 0, 0, 0)
        view.text = errorButtonText
    }

    /**
     * Unlike the mobile variant, this resolves the secondary colour from the theme on every call
     * instead of using the cached readyColor.
     */
    fun configureDvrButtonForRecordedState(view: TextView) {
        view.isClickable = false
        view.setCompoundDrawablesWithIntrinsicBounds(readyDrawable, 0, 0, 0)
        view.text = readyButtonText
        view.setTextColor(context.getColorFromAttr(R.attr.custom_theme_secondary_color))
    }

    /**
     * The icon goes in the top slot (second argument), so it sits above the label.
     */
    fun configureMobileDvrButtonForRecordedState(view: TextView) {
        view.isClickable = false
        view.setCompoundDrawablesWithIntrinsicBounds(0, readyDrawableMobile, 0, 0)
        view.text = readyButtonText
        view.setTextColor(readyColor)
    }

    /**
     * Leaves the text colour unchanged, and requestLayout asks for a new measure pass after the
     * icon and text change.
     */
    fun configureDvrButtonForPendingState(view: TextView) {
        view.setCompoundDrawablesWithIntrinsicBounds(pendingDrawable, 0, 0, 0)
        view.isClickable = false
        view.requestLayout()
        view.text = pendingButtonText
    }

    /**
     * Retry is one of the clickable states; its colour comes from a selector list loaded in
     * invalidate.
     */
    fun configureDvrButtonForRetryState(view: TextView) {
        view.isClickable = true
        view.setCompoundDrawablesWithIntrinsicBounds(retryDrawable, 0, 0, 0)
        view.text = retryButtonText
        view.setTextColor(retryColor)
    }

    fun configureDvrButtonForCanRecordState(view: TextView) {
        view.isClickable = true
        view.setCompoundDrawablesWithIntrinsicBounds(recordedDrawable, 0, 0, 0)
        view.text = recordButtonText
        view.setTextColor(context.getColorFromAttr(R.attr.tv_theme_main_text_color))
    }

    fun configureMobileDvrButtonForCanRecordState(view: TextView) {
        view.isClickable = true
        view.setCompoundDrawablesWithIntrinsicBounds(0, recordedDrawableMobile, 0, 0)
        view.text = recordMobileButtonText
        view.setTextColor(canRecordColor)
    }

    /**
     * Reloads every cached string, drawable id and colour from the Context. The configure methods
     * only read this cache, so call this again when resources or the theme may have changed.
     */
    fun invalidate() {
        errorButtonText = context.getString(R.string.stb_dvr_error_status)
        recordButtonText = context.getString(R.string.stb_dvr_record_status)
        recordMobileButtonText = context.getString(R.string.add)
        readyButtonText = context.getString(R.string.stb_dvr_recorded_status)
        pendingButtonText = context.getString(R.string.stb_dvr_pending_status)
        retryButtonText = context.getString(R.string.stb_dvr_retry_status)
        scheduledButtonText = context.getString(R.string.stb_dvr_scheduled_status)

        recordedDrawable = R.drawable.ic_stb_cath_up_dvr_loaded_blue_18dp
        recordedDrawableMobile = R.drawable.ic_mobile_cath_up_dvr_loaded_blue_18dp
        retryDrawable = R.drawable.stb_cathup_retry_ic_selector
        readyDrawable = R.drawable.stb_ic_dvr_item_ready_catchup
        readyDrawableMobile = R.drawable.mobile_ic_dvr_item_ready_catchup_14dp
        pendingDrawable = R.drawable.stb_catchup_pending_ic_selector
        errorDrawable = R.drawable.stb_cathup_error_ic_selector
        scheduledDrawable = R.drawable.stb_ic_dvr_item_scheduled_type_24dp

        canRecordColor = context.getColorFromAttr(R.attr.custom_theme_secondary_color)
        retryColor = ContextCompat.getColorStateList(context, R.color.stb_catchup_retry_text_color_selector)
        pendingColor = ContextCompat.getColorStateList(context, R.color.stb_catchup_pending_text_color_selector)
        errorColor = ContextCompat.getColorStateList(context, R.color.stb_catchup_error_text_color_selector)
        // Built from the colour resource id that the secondary-colour theme attribute points to,
        // so it follows the theme active when invalidate runs.
        readyColor = ContextCompat.getColorStateList(context, context.getColorIdFromAttr(R.attr.custom_theme_secondary_color))
    }
}
