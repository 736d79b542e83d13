/*
 * Shows track codes as tappable rows, each with a language name and a selection mark. Each bind
 * asks the isSelected callback about the row's code. Each ViewHolder keeps the last code it was
 * bound to, so a tap reports that code to the shared OnTrackItemClickListener.
 */
package com.tordanor.android.settings_ui.presentation.mobile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_ui.R

import java.util.Locale

class MobileSettingsTracksAdapter(
        private val trackList: List<String>,
        private val itemClickListener: OnTrackItemClickListener,
        private val isSelected: (to: String) -> Boolean,
        private val viewsFabric: ViewsFabric
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.mobile_setings_global_tracks_item, parent, false),
                itemClickListener)
    }

    override fun getItemCount(): Int = trackList.size

    /**
     * The cast holds because onCreateViewHolder only ever creates this ViewHolder type. Selection
     * is asked again on every bind rather than stored.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val lang = trackList[position]

        (holder as ViewHolder).bind(lang, isSelected(lang))
    }

    interface OnTrackItemClickListener {
        fun onClick(view: View, languageCode: String)
    }


    class ViewHolder(view: View, private val itemClickListener: OnTrackItemClickListener) : RecyclerView.ViewHolder(view) {

        private val langNameTextView: TextView = view.findViewById(R.id.mobile_settings_track_item_name)
        private val checkView: View? = view.findViewById(R.id.mobile_settings_track_item_select)
        /**
         * This is null until the first bind, and the click listener does nothing while it is null.
         */
        var currentLang: String? = null

        init {
            view.setOnClickListener { v ->
                currentLang?.let { itemClickListener.onClick(v, it) }
            }
        }

        fun bind(lang: String, selected: Boolean) {
            // The literal code OFF is shown as is. Any other code becomes its language name in the
            // device locale, with the first letter capitalized: under a French locale, en gives
            // anglais, which shows as Anglais.
            langNameTextView.text = if (lang == "OFF") "OFF".uppercase(Locale.getDefault()) else capitalizeString(Locale(lang).displayLanguage)
            currentLang = lang

            // Both branches set the mark and the text state because a recycled holder still
            // carries whatever its previous row set.
            if (selected) {
                checkView?.visibility = View.VISIBLE
                langNameTextView.isSelected = true
            } else {
                checkView?.visibility = View.INVISIBLE
                langNameTextView.isSelected = false
            }
        }

        /**
         * Only the first character is uppercased. On an empty string substring throws, and the
         * input is returned unchanged.
         */
        private fun capitalizeString(str: String): String {
            var retStr = str
            try {
                retStr = str.substring(0, 1).uppercase(Locale.getDefault()) + str.substring(1)
            } catch (e: Exception) {
            }
            return retStr
        }
    }
}
