/*
 * Holds one row of the library list shown in the player. It inflates the row layout, loads the
 * channel logo with Glide as rounded center crops, and fills the name, time and status views from
 * a LibraryRecord. The constructor builds the request options and a reusable target once, and
 * create wires the row click. bind starts each logo load into the reusable target, which cancels
 * the row's previous load, and falls back to a themed no-logo image when the URL is absent or the
 * load fails. onDetachView clears the reusable target.
 */
package com.tordanor.android.library_ui.presentation.mobile.player

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.library_ui.R
import com.tordanor.android.library_ui.presentation.LibraryUiUtils

class MobileLibraryPlayerRecordHolder(var view: View) : RecyclerView.ViewHolder(view) {
    var channelLogo = view.findViewById<ImageView>(R.id.mobile_library_player_item_channel_logo)
    var statusImage = view.findViewById<ImageView>(R.id.mobile_library_player_item_status_image)
    var programmeName = view.findViewById<AppCompatTextView>(R.id.mobile_library_player_item_programme_name)
    var programmeTime = view.findViewById<AppCompatTextView>(R.id.mobile_library_player_item_programme_time)
    var programmeAddedHint = view.findViewById<AppCompatTextView>(R.id.mobile_library_player_item_programme_added_hint)
    /**
     * Center crop plus corner rounding by the card radius dimension, applied to every logo and
     * fallback load in this holder so all images share one shape.
     */
    val requestOptions: RequestOptions
    val target: CustomTarget<Drawable>

    init {
        val context = channelLogo.context
        // Corner radius in pixels from a dimension resource; the non-null assertion makes
        // construction throw if the logo view has no context.
        val radius = context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!
        requestOptions = RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterCropTransforamtion(radius))
        target = object : CustomTarget<Drawable>() {
            override fun onLoadCleared(placeholder: Drawable?) {}
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                channelLogo.setImageDrawable(resource)
            }

            // A failed load reloads the error drawable through the same rounded options, so the
            // fallback image matches the shape of real logos.
            override fun onLoadFailed(errorDrawable: Drawable?) {
                GlideApp.with(channelLogo)
                    .load(errorDrawable)
                    .apply(requestOptions)
                    .into(channelLogo)
            }
        }
    }

    fun bind(data: LibraryRecord?, libraryUiUtils: LibraryUiUtils) {
        data?.let { record ->
            record.channel?.let {
                /**
                 * Logo URLs carry a size placeholder, which is filled with a fixed 170x100 before
                 * loading; a URL without the placeholder is used unchanged.
                 */
                val url = it.logoUrl?.replace("{{size}}", "170x100")
                if (url != null) {
                    // The error image is the themed no-logo resource resolved from an attribute.
                    // If the load still fails, onLoadFailed reloads that error drawable into the
                    // view with the rounded options.
                    GlideApp.with(channelLogo).load(url)
                        .apply(requestOptions)
                        .error(channelLogo?.context?.let { context ->
                            getResIdFromAttribute(context, R.attr.custom_theme_no_tv_logo)
                        }!!)
                        .into(target)
                } else {
                    // With no logo URL, the themed no-logo resource is loaded into the view
                    // through the same target, rounded like real logos.
                    GlideApp.with(channelLogo).load(channelLogo?.context?.let { context ->
                        getResIdFromAttribute(context, R.attr.custom_theme_no_tv_logo)
                    }!!)
                        .apply(requestOptions).into(target)
                }
            }

            // Only READY records set the recorded-state button and show the added-date hint; every
            // other status changes neither view here.
            when (record.status) {
                LibraryRecordStatus.READY -> {
                    libraryUiUtils.configureDvrButtonForRecordedState(statusImage)
                    programmeAddedHint.visibility = View.VISIBLE
                    programmeAddedHint.text = view.context.getString(
                        R.string.mob_library_date_added,
                        DateFormatUtils.formProgrammeTimeStringForRecord(view.context, record.addedTime)
                    )
                }
                else -> {
                }
            }
            programmeName.text = record.name
            // Shows the record's start and stop times, formatted through the shared date
            // formatter.
            programmeTime.text = DateFormatUtils.formProgrammeTimeStringForRecordWithEndDate(
                view.context,
                record.start,
                record.stop
            )
        }
    }

    /**
     * Clears the holder's reusable target, which bind's logo loads go into.
     */
    fun onDetachView() {
        GlideApp.with(channelLogo).clear(target)
    }

    companion object {
        /**
         * The click listener goes on the row's root view, so a tap anywhere on the item triggers
         * itemClick.
         */
        fun create(parent: ViewGroup, painter: ViewsFabric.BaseMobViewPainter, itemClick: View.OnClickListener): MobileLibraryPlayerRecordHolder {
            val holder = MobileLibraryPlayerRecordHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.mobile_library_player_record_item, parent, false)
            )
            holder.view.setOnClickListener(itemClick)
            return holder
        }
    }
}
