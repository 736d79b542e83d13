package com.tordanor.android.vod_ui.presentation.mobile.movies

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_ui.R

/**
 * Footer row shown below the paged movie list, indicating whether the next page is loading or
 * failed.
 */
internal class MobileListFooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Only LOADING shows the progress bar, and only ERROR shows the error text. Any other status,
     * or null, hides both. INVISIBLE rather than GONE keeps the footer's height constant.
     */
    fun bind(status: VodLoadingState?) {
        itemView.findViewById<ProgressBar>(R.id.progress_bar).visibility =
            if (status == VodLoadingState.LOADING) View.VISIBLE else View.INVISIBLE
        itemView.findViewById<AppCompatTextView>(R.id.txt_error).visibility =
            if (status == VodLoadingState.ERROR) View.VISIBLE else View.INVISIBLE
    }

    companion object {
        fun create(parent: ViewGroup): MobileListFooterViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.mobile_item_list_footer, parent, false)
            val errorTextView = view.findViewById<AppCompatTextView>(R.id.txt_error)
            errorTextView.setOnClickListener{}
            return MobileListFooterViewHolder(view)
        }
    }

}
