/*
 * Holds the media tracks of one type for a RecyclerView and builds either TV or mobile rows,
 * depending on isTv. loadTracks replaces the whole list and triggers a full rebind. For subtitle
 * (TEXT) tracks it puts a synthetic OFF entry first. clear empties the list and forgets the type.
 * Every row gets the same click listener, and TV rows also get the key listener when they are
 * created.
 */
package com.tordanor.android.base_ui.media.subtitles

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_core.qa.SPlog

class MediaTracksAdapter(
    private var onTrackSelected: View.OnClickListener?,
    private val isTv: Boolean,
    private var onKeyListener: View.OnKeyListener? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val list = ArrayList<Track>()
    var trackType: TrackType? = null

    /**
     * Null or empty input leaves the list empty, but trackType is still recorded and the view is
     * still notified.
     */
    fun loadTracks(newList: List<Track>?, trackType: TrackType) {
        list.clear()
        this.trackType = trackType

        if (newList != null && newList.isNotEmpty()) {
            if (trackType === TrackType.TEXT) {
                // The "OFF" entry is selected only when no real subtitle track is selected
                val tr = OffSubtitlesTrack()
                // Example: with two subtitle tracks and neither selected, OFF is marked selected
                // at index 0 and the real tracks sit at 1 and 2.
                val haSelected = newList.firstOrNull { it.isSelected } != null
                tr.isSelected = !haSelected
                list.add(0, tr)
            }

            list.addAll(newList)

            for (i in 0 until list.size) {
                SPlog.d("Track", " list[$i] ${list[i].caption} ${list[i].isSelected} ")
            }

        }
        notifyDataSetChanged()
    }

    fun clear() {
        list.clear()
        trackType = null
        notifyDataSetChanged()
    }

    /**
     * Returns the first selected position, or -1 when none is selected, so the nullable result is
     * never null here. For subtitles, the OFF row shifts real tracks down by one position.
     */
    fun getSelectedIndexInList(): Int? {
        for (l in 0 until list.size) {
            if (list[l].isSelected) {
                return l
            }
        }
        return -1
    }

    /**
     * The key listener is set once per TV holder at creation, so recycled rows keep it; mobile
     * holders never receive it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (isTv) {
            val holder = TvTracksViewHolder.create(parent)
            holder.itemView.setOnKeyListener(onKeyListener)
            holder
        } else {
            MobileTracksViewHolder.create(parent)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MobileTracksViewHolder) {
            holder.bind(list[position], onTrackSelected)
        } else if (holder is TvTracksViewHolder) {
            holder.bind(list[position], onTrackSelected)
        }
    }

    /**
     * Placeholder row for turning subtitles off; its language is null, so the row shows only its
     * caption.
     */
    class OffSubtitlesTrack : Track {
        override var isSelected: Boolean = false

        override val trackType: TrackType
            get() = TrackType.TEXT

        override val caption: String
            get() = "OFF"

        override val uniqueIndex: String
            get() = ""

        override val language: String?
            get() = null
    }
}
