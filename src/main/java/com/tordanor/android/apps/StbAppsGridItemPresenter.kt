/*
 * Creates and binds the tile views for the apps grid, showing each AppItemData's icon. Every tile
 * is made focusable and given the key listener passed in by the fragment, so pressing up from any
 * tile reaches it.
 */
package com.tordanor.android.apps

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.leanback.widget.Presenter

class StbAppsGridItemPresenter(var tvItemKeyListener: View.OnKeyListener) : Presenter() {

    class ViewHolder(view: View) : Presenter.ViewHolder(view) {

        var app: AppItemData? = null

        /**
         * A null app or null icon sets no drawable, which leaves the tile blank instead of keeping
         * the previous icon.
         */
        fun bind(app: AppItemData?) = with(view) {
            iconView.setImageDrawable(app?.icon)
        }

        private var iconView: AppCompatImageView = view.findViewById(R.id.stb_app_icon)
    }

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.stb_app_grid_item, parent, false)
        // Tiles must be focusable for the remote's D-pad to reach them and fire tvItemKeyListener.
        rootView.isFocusable = true
        rootView.setOnKeyListener(tvItemKeyListener)
        return ViewHolder(rootView)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        (viewHolder as ViewHolder).bind(item as AppItemData?)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        //Do Nothing
    }
}
