/*
 * A RecyclerView holder that shows an EmptyObject's message in a single text view; create inflates
 * mob_empty_object_layout, and bind with null clears the text.
 */
package com.tordanor.android.base_ui.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.tordanor.android.base_core.domain.EmptyObject
import com.tordanor.android.base_ui.R

class EmptyObjectViewHolder(var view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {

    fun bind(item: EmptyObject?) {
        messageView.text = item?.message
    }

    var messageView: AppCompatTextView = view.findViewById(R.id.empty_object_message)
    companion object {
        fun create(parent: ViewGroup): EmptyObjectViewHolder {
            // The grandparent only supplies the inflater's context, and the cast throws if parent
            // has no ViewGroup parent. Parent gives layout params, and attachToRoot false leaves
            // adding the view to RecyclerView.
            val viewGroup: ViewGroup = parent.parent as ViewGroup
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.mob_empty_object_layout, parent, false)
            return EmptyObjectViewHolder(view)
        }
    }
}
