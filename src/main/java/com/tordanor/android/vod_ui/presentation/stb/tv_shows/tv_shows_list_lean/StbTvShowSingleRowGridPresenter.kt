/*
 * Presents TV show cards in a Leanback row, each with a background image, name, a release and
 * age-rating line, and play and preview buttons. The presenter inflates the card, wires the
 * listeners it was given and the optional painter's styling, and builds a ViewHolder that caches
 * the child views. Binding fills the text and image and always collapses the button area. The
 * buttons' focus listener collapses it again once focus has left both buttons, and the card's own
 * focus changes go to the holder's background hook.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.Presenter

import com.bumptech.glide.request.RequestOptions
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_ui.R

/**
 * The three listeners are single instances shared by every card this presenter creates, so they
 * must tell cards apart from the view they receive rather than from any state of their own.
 */
class StbTvShowSingleRowGridPresenter constructor(
        private val painter: ViewsFabric.BaseStbViewPainter? = null,
        val isSingleRow: Boolean = false,
        var playButtonListener: View.OnClickListener,
        var previewButtonListener: View.OnClickListener,
        var itemKeyListener: View.OnKeyListener
) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        // Inflated with attachToRoot false because Leanback attaches the card to the row itself.
        val cardView = LayoutInflater.from(parent.context).inflate(R.layout.stb_single_row_grid_item_tv_show_type, parent, false)
        cardView.isFocusable = true
        // In single-row mode the parent's layout params must be LinearLayout.LayoutParams, or the
        // cast throws. Left and right margins are kept, the top margin becomes 0 and the bottom
        // margin becomes the stb_15px_dp dimension. This runs again for every holder created and
        // writes the same values each time.
        if (isSingleRow) {
            (parent.layoutParams as LinearLayout.LayoutParams).setMargins(
                    (parent.layoutParams as LinearLayout.LayoutParams).leftMargin,
                    0,
                    (parent.layoutParams as LinearLayout.LayoutParams).rightMargin,
                    parent.resources.getDimension(R.dimen.stb_15px_dp).toInt()
            )
        }

        val vh = ViewHolder(cardView)
        vh.view.setOnKeyListener(itemKeyListener)
        vh.previewButton.setOnClickListener(previewButtonListener)
        vh.playButton.setOnClickListener(playButtonListener)

        // With no painter, both texts keep their layout styling.
        painter?.tvShowCardPainterMainText(vh.nameView)
        painter?.tvShowCardPainterSecondaryText(vh.tvShowInfoView)

        setupButtonsUI(vh, parent.context)
        return vh
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        // Both casts fail on null or on the wrong type, so the null branch of bind is never
        // reached from here.
        val holder = viewHolder as ViewHolder
        val tvShow: TvShow = item as TvShow
        holder.bind(tvShow)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
        // Nothing to take care of here
    }

    private fun setupButtonsUI(vh: ViewHolder, context: Context) {
        // The selector drawables are set as left compound drawables, so the icon's state follows
        // the button's focus and press state.
        val ic_play = context.getDrawable(R.drawable.tv_ic_play_selector)
        val ic_info = context.getDrawable(R.drawable.tv_ic_info_circle_selector)

        vh.playButton.setCompoundDrawablesWithIntrinsicBounds(ic_play, null, null, null)
        vh.previewButton.setCompoundDrawablesWithIntrinsicBounds(ic_info, null, null, null)

        painter?.paintButtonTvShowCard(vh.previewButton)
        painter?.paintButtonTvShowCard(vh.playButton)

        // One listener is shared by both buttons and checks both of them, so moving between play
        // and preview does not collapse the buttons. They are hidden only when neither button
        // holds focus.
        val focusListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {

                if (!vh.playButton.isFocused &&
                        !vh.previewButton.isFocused) {
                    vh.hideButtons()
                }
            }
        }

        // The card root passes its focus changes to the holder's own listener, not to the button
        // listener above.
        vh.view.onFocusChangeListener = vh.onFocusListerner

        // The buttons take the same key listener as the card, so keys are handled the same way
        // whichever part has focus.
        vh.playButton.setOnKeyListener(itemKeyListener)
        vh.previewButton.setOnKeyListener(itemKeyListener)

        vh.playButton.onFocusChangeListener = focusListener
        vh.previewButton.onFocusChangeListener = focusListener
    }

    /**
     * Looks up the child views once per holder, so rebinding a recycled card does no further
     * findViewById calls.
     */
    class ViewHolder(view: View) : Presenter.ViewHolder(view) {
        var image: ImageView = view.findViewById(R.id.stb_tv_show_item_image) as ImageView
        var nameView: AppCompatTextView = view.findViewById(R.id.stb_tv_show_item_name) as AppCompatTextView
        var tvShowInfoView: AppCompatTextView = view.findViewById(R.id.stb_tv_show_item_info) as AppCompatTextView

        var playButton: AppCompatButton = view.findViewById(R.id.stb_last_added_tv_show_play_button) as AppCompatButton
        var previewButton: AppCompatButton = view.findViewById(R.id.stb_last_added_tv_show_preview_button) as AppCompatButton
        var buttonsLayout: View = view.findViewById(R.id.stb_last_added_tv_show_buttons_layout)

        var container: ConstraintLayout = view.findViewById(R.id.tv_show_last_added_secondary_container)
        var viewBg: View = view.findViewById(R.id.stb_tv_show_item_bg)

        /**
         * Built once per holder and reused for every image load on this card.
         */
        val multiTranformation = GlideHelper.getMultipleCenterCropTransforamtion(10)

        var onFocusListerner: View.OnFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                changeBgGradient(hasFocus)
            }
        }

        /**
         * Always ends in hideButtons, so a recycled card that was expanded before is shown
         * collapsed again.
         */
        fun bind(tvShow: TvShow?) {

            if (tvShow != null) {
                nameView.text = tvShow.name

                val tvShowInfo = getTvShowInfo(tvShow, view.context)
                // getTvShowInfo returns an empty string only for a null show, so for a non-null
                // show the GONE branch is taken only if the formatted resource comes out empty.
                if (tvShowInfo.isNotEmpty()) {
                    tvShowInfoView.text = tvShowInfo
                    tvShowInfoView.visibility = View.VISIBLE
                } else {
                    tvShowInfoView.visibility = View.GONE
                }

                // With a URL, the no-logo drawable resolved from the theme serves as both
                // placeholder and error image. Without a URL, that same drawable is loaded
                // directly with the same transformation.
                tvShow.backgroundImageUrl?.let {
                    GlideApp.with(image)
                            .load(it)
                            .apply(RequestOptions.bitmapTransform(multiTranformation))
                            .error(getResIdFromAttribute(image.context, R.attr.tv_no_logo_featured_card))
                            .placeholder(getResIdFromAttribute(image.context, R.attr.tv_no_logo_featured_card))
                            .centerCrop()
                            .into(image)

                } ?: run {
                    GlideApp.with(image)
                            .load(getResIdFromAttribute(image.context, R.attr.tv_no_logo_featured_card))
                            .apply(RequestOptions.bitmapTransform(multiTranformation))
                            .into(image)
                }
            } else {
                nameView.text = ""
                GlideApp.with(image)
                        .load(getResIdFromAttribute(image.context, R.attr.tv_no_logo_featured_card))
                        .apply(RequestOptions.bitmapTransform(multiTranformation))
                        .into(image)
            }

            hideButtons()
        }

        private fun getTvShowInfo(tvShow: TvShow?, context: Context): String {
            tvShow?.let {
                // The release and age-rating strings are formatted first and then passed as the
                // two arguments of stb_tv_show_info.
                val releaseDate = context.getString(R.string.stb_release_date, tvShow.year.toString())
                val ageRating = context.getString(R.string.stb_age_rating, tvShow.ageRatings)
                return context.getString(R.string.stb_tv_show_info, releaseDate, ageRating)
            }
            return ""
        }

        fun showButtons() {
            // The button area becomes visible before requestFocus because a view that is GONE
            // cannot take focus.
            buttonsLayout.visibility = View.VISIBLE
            playButton.requestFocus()
            viewBg.isHovered = true
            changeBgGradient(true)
        }

        fun hideButtons() {
            buttonsLayout.visibility = View.GONE
            viewBg.isHovered = false
            changeBgGradient(false)
        }

        fun changeBgGradient(isFull: Boolean) {
        }
    }
}
