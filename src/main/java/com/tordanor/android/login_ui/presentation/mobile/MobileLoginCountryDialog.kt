/*
 * Shows a dialog holding a vertical list of strings, sized by the caller. showList opens the
 * dialog, fills the nested adapter and then applies the given window width and height. Every row
 * shares one click listener supplied with the list.
 */
package com.tordanor.android.login_ui.presentation.mobile

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.login_ui.R

class MobileLoginCountryDialog(context: Context) : Dialog(context) {
    private var countryAdapter: CountryAdapter? = null
    private var countryList: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mob_login_country_dialog)
        countryList = findViewById(R.id.mob_login_country_list)
        countryList?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        countryAdapter = CountryAdapter()
        countryList?.adapter = countryAdapter
    }

    /**
     * show() must come first: it triggers onCreate on first use, which creates the adapter, and
     * before that countryAdapter is null so the items would be dropped.
     */
    fun showList(list: List<String>, onClickListener: View.OnClickListener, dialogWidth: Int, dialogHeight: Int) {
        show()
        countryAdapter?.addItems(list, onClickListener)

        // Copies the current window attributes so only width and height change.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(window?.attributes)
        layoutParams.width = dialogWidth
        layoutParams.height = dialogHeight
        window?.attributes = layoutParams
    }

    /**
     * Holds one shared listener for all rows, so the listener receives the clicked TextView and
     * must read the chosen item from it.
     */
    class CountryAdapter : RecyclerView.Adapter<CountryAdapter.ViewHolder>() {
        private val items: ArrayList<String> = ArrayList()
        private var onClickListener: View.OnClickListener? = null

        class ViewHolder(rv: View) : RecyclerView.ViewHolder(rv) {
            var textView = rv.findViewById(R.id.mob_login_country_item) as TextView
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val mView = LayoutInflater.from(parent.context).inflate(R.layout.mob_login_drop_down_tv, parent, false)
            return ViewHolder(mView)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.textView.setText(items[position])
            holder.textView.setOnClickListener(onClickListener)
        }

        /**
         * Replaces rather than appends: earlier items are cleared and the whole list is redrawn.
         */
        fun addItems(list: List<String>, onClickListener: View.OnClickListener) {
            items.clear()
            items.addAll(list)
            this.onClickListener = onClickListener
            notifyDataSetChanged()
        }

    }
}
