/*
 * Mobile row for one track. It shows the caption, adds the language in parentheses when there is
 * one, and mirrors the track's selection in the view's selected state. Text size also reflects
 * selection, with a second pair of sizes used when the is_phone_less_then_600dp boolean resource
 * is true. The adapter builds it through create and calls bind on every rebind.
 */
package com.tordanor.android.base_ui.media.subtitles

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_ui.R

class MobileTracksViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var track: Track? = null
    var textView: TextView = itemView.findViewById(R.id.mobile_tracks_text_view)

    fun bind(track: Track, onTrackSelected: View.OnClickListener?) {
        this.track = track
        // Example: a track with caption English and language en shows "English (en)".
        textView.text = if (track.language != null) "${track.caption} (${track.language})" else track.caption
        textView.isSelected = track.isSelected

        val resources = textView.context.resources
        // In each branch the selected row takes the larger dimension, so selection is shown by
        // size as well as by state.
        if (resources != null && resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
            if (track.isSelected) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.context.resources.getDimension(R.dimen.test_size_6sp))
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.context.resources.getDimension(R.dimen.test_size_4sp))
            }
        } else {
            if (track.isSelected) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.context.resources.getDimension(R.dimen.test_size_10sp))
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.context.resources.getDimension(R.dimen.test_size_7sp))
            }
        }

        // The listener is reattached on every bind, so a recycled row always carries the adapter's
        // current listener.
        textView.setOnClickListener(onTrackSelected)
    }

    companion object {
        fun create(parent: ViewGroup): MobileTracksViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.mobile_tracks_item_view, parent, false)
            return MobileTracksViewHolder(view)
        }
    }
}
