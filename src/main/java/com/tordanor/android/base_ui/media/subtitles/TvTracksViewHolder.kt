/*
 * TV row for one track. It shows the caption, with the language in parentheses when present, and
 * sets the selected state, but unlike the mobile row it never changes text size. The adapter
 * attaches its key listener to itemView after create, while bind puts the click listener on the
 * inner TextView.
 */
package com.tordanor.android.base_ui.media.subtitles

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_ui.R

class TvTracksViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var track: Track? = null
    var textView: TextView = itemView.findViewById(R.id.tv_tracks_text_view)

    fun bind(track: Track, onTrackSelected: View.OnClickListener?) {
        this.track = track
        textView.text = if (track.language != null) "${track.caption} (${track.language})" else track.caption
        textView.isSelected =track.isSelected
        textView.setOnClickListener(onTrackSelected)
    }

    companion object {
        fun create(parent: ViewGroup): TvTracksViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.tv_tracks_item_view, parent, false)
            return TvTracksViewHolder(view)
        }
    }
}
