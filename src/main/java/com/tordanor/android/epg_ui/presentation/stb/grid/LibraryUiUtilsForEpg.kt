/*
 * Turns a program's recording status and a view's selected flag into DVR button visuals for the
 * EPG grid: icon, label, text colour, clickability and visibility. Labels, colours and drawables
 * are read from the context once, when the object is built, and then reused. Text buttons get a
 * left compound drawable and a label, while image buttons get only an image resource. Every
 * configure method reads isSelected, so set the selection first, then configure, and configure
 * again whenever the selection changes.
 */
package com.tordanor.android.epg_ui.presentation.stb.grid

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.epg_ui.R

class LibraryUiUtilsForEpg(private val context: Context) {
    private var recordButtonText: String = context.getString(R.string.stb_dvr_record_status)
    private var readyButtonText: String = context.getString(R.string.stb_dvr_recorded_status)
    private var scheduledButtonText: String = context.getString(R.string.stb_dvr_scheduled_status)

    /**
     * Both colours are nullable but getTextColor asserts them non-null, so the theme must define
     * both attributes.
     */
    private var selectedTextColor: Int? =
        getColorFromAttr(context, R.attr.tv_theme_in_buttons_text_color)
    private var textColor: Int? = getColorFromAttr(context, R.attr.custom_theme_accent_color)

    /**
     * These instances are loaded once and returned as-is by getNdvrIconForState, so every caller
     * receives the same Drawable objects.
     */
    private var recordedDrawable: Drawable? = context.getDrawable(R.drawable.tv_ic_dvr_cloud_download_accent)
    private var recordedDrawableSelected: Drawable? = context.getDrawable(R.drawable.stb_ic_dvr_item_cloud_download_white)
    private var readyDrawable: Drawable? = context.getDrawable(R.drawable.stb_ic_dvr_item_ready)
    private var readyDrawableSelected: Drawable? = context.getDrawable(R.drawable.stb_ic_dvr_item_ready_white)
    private var scheduledAccentDrawableTv: Drawable? = context.getDrawable(R.drawable.tv_ic_dvr_sceduled_accent)
    private var scheduledInButtonsDrawableTv: Drawable? = context.getDrawable(R.drawable.tv_ic_sceduled_in_buttons)

    /**
     * SCHEDULED is checked first, then ABSENT, which means recording is still possible and shows
     * the download icon; any other status shows the ready icon. A true selected flag picks the
     * white or in-buttons variant.
     */
    fun getNdvrIconForState(status: InternalRecordStatus, selected: Boolean): Drawable? {
        return when {
            status is InternalRecordStatus.SCHEDULED -> if (selected) {
                SPlog.d("EPGDraw", " scheduledDrawableSelected ")
                scheduledInButtonsDrawableTv
            } else {
                SPlog.d("EPGDraw", " scheduledDrawable ")
                scheduledAccentDrawableTv
            }
            status is InternalRecordStatus.ABSENT -> if (selected) {
                SPlog.d("EPGDraw", " recordedDrawableSelected ")
                recordedDrawableSelected
            } else {
                SPlog.d("EPGDraw", " recordedDrawable ")
                recordedDrawable
            }
            else -> if (selected) {
                readyDrawableSelected
            } else {
                readyDrawable
            }
        }
    }

    /**
     * An empty state array matches every state, so each list holds one fixed colour; it does not
     * follow later selection changes and must be rebuilt after them.
     */
    fun getTextColor(view: View): ColorStateList {
        return if (view.isSelected) {
            ColorStateList(arrayOf(intArrayOf()), intArrayOf(selectedTextColor!!))
        } else {
            ColorStateList(arrayOf(intArrayOf()), intArrayOf(textColor!!))
        }
    }

    fun configureDvrButtonForCanRecordState(view: TextView) {
        // ABSENT is the only status that leaves the button clickable; the scheduled and recorded
        // methods turn clicking off.
        view.isClickable = true
        if (view.isSelected) {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_dvr_item_cloud_download_white, 0, 0, 0)
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tv_ic_dvr_cloud_download_accent, 0, 0, 0)
        }
        view.text = recordButtonText
    }

    fun configureDvrButtonForRecordedState(view: TextView) {
        view.isClickable = false
        if (view.isSelected) {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_dvr_item_ready_white, 0, 0, 0)
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_dvr_item_ready, 0, 0, 0)
        }
        view.text = readyButtonText
    }

    fun tvConfigureDvrButtonForScheduledState(view: TextView) {
        view.isClickable = false
        if (view.isSelected) {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tv_ic_sceduled_in_buttons, 0, 0, 0)
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tv_ic_dvr_sceduled_accent, 0, 0, 0)
        }
        view.text = scheduledButtonText
    }

    /**
     * A null status falls into the else branch and shows as recorded. A null button passes the
     * safe visibility call but then fails the non-null assertion in every branch, so callers must
     * pass a real view.
     */
    fun configureDvrButton(recordStatus: InternalRecordStatus?, nDvrButton: TextView?) {
        nDvrButton?.visibility = View.VISIBLE
        when {
            recordStatus is InternalRecordStatus.SCHEDULED -> {
                tvConfigureDvrButtonForScheduledState(nDvrButton!!)
            }

            recordStatus is InternalRecordStatus.ABSENT -> {
                configureDvrButtonForCanRecordState(nDvrButton!!)
            }

            else -> {
                configureDvrButtonForRecordedState(nDvrButton!!)
            }
        }
    }

    /**
     * Works like configureDvrButton but for image buttons: it uses the same status order and sets
     * only the image, with no label.
     */
    fun configureDvrButtonImage(recordStatus: InternalRecordStatus?, nDvrButton: AppCompatImageView?) {
        nDvrButton?.visibility = View.VISIBLE
        when {
            recordStatus is InternalRecordStatus.SCHEDULED -> {
                configureDvrButtonForScheduledState(nDvrButton!!)
            }

            recordStatus is InternalRecordStatus.ABSENT -> {
                configureDvrButtonForCanRecordState(nDvrButton!!)
            }

            else -> {
                configureDvrButtonForRecordedState(nDvrButton!!)
            }
        }
    }

    /**
     * Picks the white icon for a selected view and the plain icon otherwise; the next two methods
     * follow the same rule.
     */
    fun configureDvrButtonForScheduledState(view: AppCompatImageView) {
        view.isClickable = false
        if (view.isSelected) {
            view.setImageResource(R.drawable.mobile_ic_dvr_sheduled_icon_white)
        } else {
            view.setImageResource(R.drawable.mobile_ic_dvr_sheduled_icon)
        }
    }

    fun configureDvrButtonForCanRecordState(view: AppCompatImageView) {
        view.isClickable = true
        if (view.isSelected) {
            view.setImageResource(R.drawable.mobile_ic_dvr_item_cloud_download_white)
        } else {
            view.setImageResource(R.drawable.mobile_ic_dvr_item_cloud_download)
        }
    }

    fun configureDvrButtonForRecordedState(view: AppCompatImageView) {
        view.isClickable = false
        if (view.isSelected) {
            view.setImageResource(R.drawable.mobile_ic_dvr_item_ready_white)
        } else {
            view.setImageResource(R.drawable.mobile_ic_dvr_item_ready)
        }
    }

    /**
     * Clearing the drawable and hiding the view leaves the button gone until configureDvrButton
     * makes it visible again.
     */
    fun configureDvrButtonForNoDvrState(view: TextView) {
        view.isClickable = false
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        view.visibility = View.GONE
    }
}
