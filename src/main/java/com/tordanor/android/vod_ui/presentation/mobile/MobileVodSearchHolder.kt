/*
 * Shows one search result, a movie or a TV show, as a row with a name label and a rounded poster
 * loaded through GlideHelper. create inflates the row, and bind fills it for each item. One
 * RequestOptions, built once per holder from a corner-radius dimension, is passed for both option
 * slots of the load. The public target wraps the poster view, so a pending load can be cleared
 * from outside the holder.
 */
package com.tordanor.android.vod_ui.presentation.mobile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_ui.R

internal class MobileVodSearchHolder(view: View): RecyclerView.ViewHolder(view) {

    private val itemNameView: AppCompatTextView = view.findViewById(R.id.mob_vod_search_item_name_view)
    private val underItemNameView: AppCompatTextView = view.findViewById(R.id.mob_vod_search_under_item_name_view)
    private val itemImageView : AppCompatImageView = view.findViewById(R.id.mobile_vod_search_poster)

    /**
     * Built once in the constructor and reused on every bind. The `!!` throws if the view has no
     * context.
     */
    val requestOptions: RequestOptions = GlideHelper.getRequestOptionsCropCenterWithCornerAndResizingImgToNormal(
        view.context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!
    )

    var target = DrawableImageViewTarget(itemImageView)

    /**
     * A null item, or one that is neither a Movie nor a TvShow, leaves every URL and extra
     * argument null. A null item also sets both labels to null.
     */
    fun bind(item: Vod?){
        itemNameView.text = item?.name
        underItemNameView.text = item?.name
        var oneItemImgUrl: String? = null
        var oneItemHorizontalImgUrl: String? = null
        var onTopScreenInfo: String? = null

        // Only movies fill the horizontal-image and top-info slots, with fixed strings. TV shows
        // pass only their portrait URL and leave those slots null.
        if (item is Movie) {
            oneItemImgUrl = item.img
            oneItemHorizontalImgUrl = "235x332"
            onTopScreenInfo = "137x193"
        } else if (item is TvShow) {
            oneItemImgUrl = item.portraitImageUrl
        }

        // The name view is hidden on every bind, so only underItemNameView shows the name.
        itemNameView.visibility = View.INVISIBLE
        GlideHelper.loadImage(
            target, oneItemImgUrl, false, requestOptions,
            itemView.context?.let {
                // The placeholder drawable comes from the theme attribute of the item view's
                // context. The `!!` throws if no context is available.
                getResIdFromAttribute(it, R.attr.custom_theme_vod_logo)
            }!!, requestOptions, oneItemHorizontalImgUrl, onTopScreenInfo, null
        )
    }

    companion object{
        fun create(
            parent: ViewGroup,
            painter: ViewsFabric.BaseMobViewPainter?
        ): MobileVodSearchHolder {
            // Requires the parent's own parent to be a ConstraintLayout, or the cast throws
            // ClassCastException. That view's context supplies the inflater. attachToRoot is false
            // because RecyclerView attaches the row itself.
            val view = LayoutInflater.from(parent.parent.let { it as ConstraintLayout }.context)
                .inflate(R.layout.mob_vod_search_item, parent, false)
            return MobileVodSearchHolder(view)
        }
    }

}
