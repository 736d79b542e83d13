/*
 * Shows a list of language-code strings as focusable text rows and marks the selected one with a
 * check icon. onBindViewHolder asks checkItemSelected whether each item is selected, and bind
 * turns the code into a display name. Key and click events go to ItemActionKeyListener together
 * with the language most recently bound to that holder. A one-shot flag moves focus to the
 * selected row the next time that row is bound.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_ui.R
import java.util.Locale

class AtbSettingsTracksPresenter(
    private val nextFocusLeft: View? = null,
    private val checkIcon: Drawable? = null,
    private var viewFabric: ViewsFabric? = null,
    private val itemActionListener: ItemActionKeyListener,
    private val checkItemSelected: (String?) -> Boolean
) : Presenter() {

    /**
     * When set, the next bind of a selected item requests focus and clears the flag. Binds of
     * unselected items leave it set.
     */
    var isNeedRequestFocusedForSelectedItemWhenOnBindIsCalled: Boolean = false

    class AtbSettingsTracksViewHolder(view: View, val checkIcon: Drawable?) : ViewHolder(view) {
        val languageNameView: TextView = view as TextView
        /**
         * This is overwritten on every bind, so a recycled holder reports its newest item.
         */
        var currentLanguage: String? = null

        fun bind(language: String?, isSelect: Boolean) {
            currentLanguage = language
            // "OFF" is shown in upper case. Other codes map to their language name in the default
            // locale with the first letter title-cased, so "es" in a Spanish locale gives
            // "Español". A null code leaves the text null.
            languageNameView.text = if (language == "OFF") "OFF".uppercase(Locale.getDefault()) else language?.let {
                Locale(language).displayLanguage.replaceFirstChar { cur ->
                    if (cur.isLowerCase()) cur.titlecase(
                        Locale.getDefault()
                    )else cur.toString()
                }
            }

            // Passing false clears an icon left over from the holder's previous item.
            languageNameView.markAsSelect(language != null && isSelect, checkIcon)
        }
    }

    companion object {
        /**
         * The icon goes in the right-hand compound slot at its intrinsic size.
         */
        fun TextView.markAsSelect(isSelect : Boolean, checkIcon: Drawable?) {
            this.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                if (isSelect) checkIcon else null,
                null
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): AtbSettingsTracksViewHolder {
        val cardView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.atb_settings_track_item, parent, false)

        // Each row must be focusable so D-pad focus can land on it and its key listener gets
        // events.
        cardView.isFocusable = true
        val painter = viewFabric?.getStbBaseViewPainter()
        val vh= AtbSettingsTracksViewHolder(cardView, checkIcon)

        // The listener's return value decides whether the key event is consumed.
        vh.view.setOnKeyListener { v, keyCode, event -> itemActionListener.onKey(v,keyCode,event, vh.currentLanguage) }
        vh.view.setOnClickListener {
            itemActionListener.onClick(it, vh.currentLanguage)
        }


        cardView.apply {
            // nextFocusLeftId only takes effect when the given view has an id.
            if (nextFocusLeft != null)
                nextFocusLeftId = nextFocusLeft.id
        }.also {
            // With no viewFabric, painter is null and the text keeps its layout colours.
            painter?.paintTextColorFocusUnfocusAccentInButtons(vh.languageNameView)
        }
        return vh
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
             // A non-String item throws a ClassCastException here.
             val isSelected = checkItemSelected(item as String)
            if (isSelected){
            if (isNeedRequestFocusedForSelectedItemWhenOnBindIsCalled){
                viewHolder?.view?.requestFocus()
            }
                isNeedRequestFocusedForSelectedItemWhenOnBindIsCalled = false
            }

             (viewHolder as AtbSettingsTracksViewHolder).bind(item, isSelected)
    }

    /**
     * Every holder field is overwritten by the next bind, so nothing needs to be reset.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
        /*do nothing*/
    }

    /**
     * lang is the code bound to the row when the event fires, and it may be null.
     */
    interface ItemActionKeyListener {
        fun onKey(v: View, keyCode: Int, event: KeyEvent, lang: String?) : Boolean
        fun onClick(v: View, lang: String?)
    }
}
