/*
 * Paints views for a TV-style interface by giving buttons, cards, text views, keyboard keys and
 * progress bars focus-aware backgrounds, text colors, text appearances and tints. The work is done
 * by the nested BaseStbViewPainter. Each of its methods takes a view and styles it from colors
 * held in its own fields or read from theme attributes of the view's context. Several methods
 * return the same view so that calls can be chained. State-driven looks are built from
 * StateListDrawable and ColorStateList, so after one paint call the framework itself switches the
 * look when focus or selection changes. Its lateinit fields must be assigned before any method
 * that reads them runs, or Kotlin throws UninitializedPropertyAccessException.
 */
package com.tordanor.android.base_ui.views_fabric

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.toDrawable
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.utils.getColorFromAttr
import java.util.Random

/**
 * BaseStbViewPainter is a plain nested class, not inner, so it cannot read these outer fields and
 * keeps its own copies under the same names.
 */
class ViewsFabric {
    private var listCardBackgroundFocusColorForCatchupLibrary: Int = 0
    private var listCardBackgroundDefaultColorForCatchupLibrary: Int = 0
    private var listCardBackgroundSelectedColorForCatchupLibrary: Int = 0
    private var listCardBackgroundFocusColorForTvShowSeason: Int = 0
    private var listCardBackgroundDefaultColorForTvShowSeason: Int = 0
    private var listCardBackgroundSelectedColorForTvShowSeason: Int = 0
    private var listCardBackgroundFocusColorForTvShowEpisode: Int = 0
    private var vodTextColor: Int = 0
    private var vodTextBlockHeaderColor: Int = 0
    /**
     * 0xff131318 exceeds Int.MAX_VALUE, so the literal is a Long; toInt keeps the low 32 bits,
     * giving an ARGB int whose alpha byte is 0xff, which makes it opaque.
     */
    private val vodCardBackgroundColorInactive: Int = 0xff131318.toInt()
    private val vodCardBackgroundColorActive: Int = Color.WHITE
    private lateinit var buttonsTextColorStateList: ColorStateList
    private lateinit var vodCardViewTextColorStateListMain: ColorStateList
    private lateinit var vodCardViewTextColorStateListSecondary: ColorStateList
    private lateinit var itemsProgressBarColor: Drawable
    private lateinit var tvCardViewTextColorStateListSecondary: ColorStateList
    private lateinit var tvCardViewChannelTextColorStateList: ColorStateList
    private var whiteColor: Int = 0
    private lateinit var keyboardTextColorStateList: ColorStateList
    private var keyboardShapeFocusColor: Int = 0
    private lateinit var whiteBlackColorListDefaultSelected: ColorStateList

    /**
     * Its color Int fields start at 0, which as an ARGB value is fully transparent, and stay so
     * until they are assigned.
     */
    class BaseStbViewPainter {
        private var buttonBgFocusColor: Int = 0
        private var buttonBgUnFocusColor: Int = 0
        private lateinit var buttonsTextColorStateList: ColorStateList
        private var listCardBackgroundFocusColorForCatchupLibrary: Int = 0
        private var listCardBackgroundDefaultColorForCatchupLibrary: Int = 0
        private var listCardBackgroundSelectedColorForCatchupLibrary: Int = 0
        private var listCardBackgroundFocusColorForTvShowSeason: Int = 0
        private var listCardBackgroundDefaultColorForTvShowSeason: Int = 0
        private var listCardBackgroundSelectedColorForTvShowSeason: Int = 0
        private var listCardBackgroundFocusColorForTvShowEpisode: Int = 0
        private var vodTextColor: Int = 0
        private var vodTextBlockHeaderColor: Int = 0
        private val vodCardBackgroundColorInactive: Int = 0xff131318.toInt()
        private val vodCardBackgroundColorActive: Int = Color.WHITE
        private lateinit var vodCardViewTextColorStateListMain: ColorStateList
        private lateinit var vodCardViewTextColorStateListSecondary: ColorStateList
        private lateinit var itemsProgressBarColor: Drawable
        private lateinit var tvCardViewTextColorStateListSecondary: ColorStateList
        private lateinit var tvCardViewChannelTextColorStateList: ColorStateList
        private var whiteColor: Int = 0
        private lateinit var keyboardTextColorStateList: ColorStateList
        private var keyboardShapeFocusColor: Int = 0
        private lateinit var whiteBlackColorListDefaultSelected: ColorStateList

        /**
         * The unfocused color goes first and the focused color second, the same order every circle
         * painter here uses. The padding is in raw pixels, so its visible size changes with screen
         * density.
         */
        fun paintCircleButton(button: ImageButton?) {
            button?.background = getBackgroundListDefaultSelectedFocusedShapeRectangle(buttonBgUnFocusColor, buttonBgFocusColor, null, true)
            button?.setPadding(0, 15, 0, 15)
        }

        /**
         * The local vals shadow the fields of the same names, so the colors come from the theme of
         * the given context at call time rather than from painter state.
         */
        fun paintCircleColoredButton(button: Button?, colorIndex: Int, context: Context) {
            val buttonBgFocusColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.custom_theme_accent_color)
            val buttonBgUnFocusColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_card_body_secondary_color)
            button?.background = getBackgroundListDefaultSelectedFocusedShapeRectangle(buttonBgUnFocusColor, buttonBgFocusColor, null, true)
            button?.setPadding(20, 15, 20, 15)
        }

        @ColorInt
        private fun getColorByIndex(index: Int, context: Context): Int {
            return when (index) {
                0 -> context.getColorFromAttr(R.attr.tv_theme_unique_1_color)
                1 -> context.getColorFromAttr(R.attr.tv_theme_unique_2_color)
                2 -> context.getColorFromAttr(R.attr.tv_theme_unique_3_color)
                3 -> context.getColorFromAttr(R.attr.tv_theme_unique_4_color)
                4 -> context.getColorFromAttr(R.attr.tv_theme_unique_5_color)
                else -> {
                    ContextCompat.getColor(context, R.color.white_mob)
                }
            }
        }

        /**
         * A new Random is built for each channel, so every call yields a different color. Each
         * nextInt(256) gives 0..255; for example, focus (255, 10, 20, 30) becomes unfocused (200,
         * 10, 20, 30), the same hue made slightly translucent.
         */
        fun paintCircleColoredButton(button: ImageButton?) {
            val buttonBgFocusColor = Color.argb(255, Random().nextInt(256), Random().nextInt(256), Random().nextInt(256))
            val buttonBgUnFocusColor = ColorUtils.setAlphaComponent(buttonBgFocusColor, 200)
            button?.background = getBackgroundListDefaultSelectedFocusedShapeRectangle(buttonBgUnFocusColor, buttonBgFocusColor, null, true)
        }

        fun paintVodText(view: TextView) {
            view.setTextColor(vodTextColor)
        }

        fun paintVodTextBlockHeader(view: TextView) {
            view.setTextColor(vodTextBlockHeaderColor)
        }

        /**
         * When button is null, nothing happens; otherwise its whole background is replaced by the
         * button_state_list drawable.
         */
        fun paintImageButton(button: ImageButton?) {
            if (button != null) {
                button.background = button.context!!.getDrawable(R.drawable.button_state_list)
            }
        }

        /**
         * A tint list lets the drawable's color follow the state of the view that hosts it, using
         * the shared button text color list.
         */
        fun setColorStateListToDrawable(drawable: Drawable) {
            DrawableCompat.setTintList(drawable, buttonsTextColorStateList)
        }

        fun paintBackIconTvShowPreview(drawable: Drawable) {
            // A single tint sets one color for every state, unlike the tint lists used elsewhere.
            DrawableCompat.setTint(drawable, whiteColor)
        }

        fun setColorStateListToDrawableForKeyboard(drawable: Drawable, view: AppCompatImageButton) {

            // getDrawable may return null here; the focused state is then added with no drawable
            // instead of throwing.
            val shape: Drawable? = view.context.getDrawable(R.drawable.tv_shape_rectangle_for_key)
            shape?.setTint(keyboardShapeFocusColor)

            // StateListDrawable picks the first entry whose states match, and the empty array
            // matches everything, so the focused entry must be added before it or it would never
            // be shown.
            val states = StateListDrawable()
            states.addState(intArrayOf(android.R.attr.state_focused), shape)
            states.addState(intArrayOf(), ContextCompat.getColor(view.context, android.R.color.transparent).toDrawable())
            view.background = states

            // The icon is tinted after the background is set up, so its color follows
            // keyboardTextColorStateList as focus changes.
            DrawableCompat.setTintList(drawable, keyboardTextColorStateList)

        }

        fun paintCatchupLibraryViewListItem(view: View) {
            // A new drawable is built on each call, so list items do not share one background's
            // state.
            view.background = getItemsBGDrawable()
        }

        /**
         * The catch-up library colors are passed in the order focus, default, selected.
         */
        private fun getItemsBGDrawable() = getBackgroundListFocusedUnfocusedSelectedForLeanBack(
            listCardBackgroundFocusColorForCatchupLibrary,
            listCardBackgroundDefaultColorForCatchupLibrary,
            listCardBackgroundSelectedColorForCatchupLibrary,
        )

        private fun getTvShowSeasonBGDrawable() = getBackgroundListFocusedUnfocusedSelectedForLeanBack(
            listCardBackgroundFocusColorForTvShowSeason,
            listCardBackgroundDefaultColorForTvShowSeason,
            listCardBackgroundSelectedColorForTvShowSeason,
        )

        /**
         * VOD cards combine the episode focus color with the fixed inactive VOD color.
         */
        fun vodCardPainter(parent: ViewGroup) {
            parent.background = getBackgroundListFocusedUnfocused(
                listCardBackgroundFocusColorForTvShowEpisode, vodCardBackgroundColorInactive, null,
            )
        }

        /**
         * Episode cards reuse the season default color for their unfocused look.
         */
        fun tvShowEpisodeCardPainter(parent: ViewGroup) {
            parent.background = getBackgroundListFocusedUnfocused(
                listCardBackgroundFocusColorForTvShowEpisode, listCardBackgroundDefaultColorForTvShowSeason, null,
            )
        }

        fun tvShowSeasonCardPainter(parent: ViewGroup) {
            parent.background = getTvShowSeasonBGDrawable()
        }

        fun vodCardPainterMainText(item: AppCompatTextView): AppCompatTextView {
            // The one-argument setTextAppearance exists only from API 23 (M); older devices use
            // the context-taking form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) item.setTextAppearance(R.style.VodCardMainTextGuideline30)
            else item.setTextAppearance(item.context, R.style.VodCardMainTextGuideline30)
            return item
        }

        fun tvShowCardPainterMainText(item: AppCompatTextView, isPlayerType: Boolean = false): AppCompatTextView {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) item.setTextAppearance(R.style.VodCardMainTextGuideline45)
            else item.setTextAppearance(item.context, R.style.VodCardMainTextGuideline45)
            return item
        }

        /**
         * The theme text color is set first and the style is applied afterwards, so a textColor
         * defined in that style would replace it.
         */
        fun tvShowCardPainterText(item: AppCompatTextView, isPlayerType: Boolean = false): AppCompatTextView {
            if (!isPlayerType) {
                val inButtonsTextColor: Int = item.context.getColorFromAttr(R.attr.tv_theme_in_buttons_text_color)
                item.setTextColor(inButtonsTextColor)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) item.setTextAppearance(R.style.VodCardMainTextGuideline30)
            else item.setTextAppearance(item.context, R.style.VodCardMainTextGuideline30)
            return item
        }

        /**
         * The appearance is applied first, so the color set below always overrides any textColor
         * in the style. Player mode uses the white/black default-selected list instead of the
         * accent color.
         */
        fun tvShowEpisodeCardPainterMainText(item: AppCompatTextView, isPlayerType: Boolean = false): AppCompatTextView {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) item.setTextAppearance(R.style.VodCardMainTextGuideline30)
            else item.setTextAppearance(item.context, R.style.VodCardMainTextGuideline30)
            if (!isPlayerType) {
                paintTextColorSelectedUnselected(item, item.context.getColorFromAttr(R.attr.custom_theme_accent_color))
            } else {
                item.setTextColor(whiteBlackColorListDefaultSelected)
            }
            return item
        }

        fun tvShowEpisodeCardPainterSecondaryText(item: AppCompatTextView, isPlayerType: Boolean = false): AppCompatTextView {
            // The style is applied before the text color for the same reason: so the
            // hovered/unfocused coloring is not replaced by it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) item.setTextAppearance(R.style.TextBodyGuideline24_Dark)
            else item.setTextAppearance(item.context, R.style.TextBodyGuideline24_Dark)

            if (!isPlayerType) {
                paintTextColorHoveredUnfocusMainInButtons(item)
            } else {
                paintTextColorHoveredUnfocusMainInButtons(item)
            }

            return item
        }

        /**
         * The inactive-in-buttons theme color is read from the item's own context on every call.
         */
        fun tvShowCardPainterSeasonText(item: AppCompatTextView, isPlayerType: Boolean = false): AppCompatTextView {
            if (!isPlayerType) {
                paintTextColorSelectedUnselected(item, item.context.getColorFromAttr(R.attr.tv_theme_text_in_buttons_inactive_color))
            } else {
                paintTextColorSelectedUnselected(item, item.context.getColorFromAttr(R.attr.tv_theme_text_in_buttons_inactive_color))
            }
            return item
        }

        fun tvShowCardPainterSecondaryText(item: AppCompatTextView, isPlayerType: Boolean = false): AppCompatTextView {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) item.setTextAppearance(R.style.VodCardSecondaryTextGuideline30)
            else item.setTextAppearance(item.context, R.style.VodCardSecondaryTextGuideline30)
            return item
        }

        /**
         * The view is returned as passed, with no styling applied.
         */
        fun tvShowCardPainterReleaseDateText(item: AppCompatTextView): AppCompatTextView {
            return item
        }

        fun vodCardPainterSecondaryText(item: AppCompatTextView): AppCompatTextView {
            // The color list is set before the appearance, so a textColor in
            // VodCardSecondaryTextGuideline21 would take precedence over it.
            item.setTextColor(vodCardViewTextColorStateListMain)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) item.setTextAppearance(R.style.VodCardSecondaryTextGuideline21)
            else item.setTextAppearance(item.context, R.style.VodCardSecondaryTextGuideline21)
            return item
        }

        fun tvCardPainter(parent: ViewGroup) {
            // TV cards use opaque white when active and the dark inactive color otherwise.
            parent.background = getBackgroundListFocusedUnfocused(
                vodCardBackgroundColorActive, vodCardBackgroundColorInactive, null,
            )
        }

        fun tvCardPainterMainText(item: AppCompatTextView): AppCompatTextView {
            // The color list is set before the style, so a textColor in that style would win over
            // it.
            item.setTextColor(vodCardViewTextColorStateListSecondary)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) item.setTextAppearance(R.style.TvCardMainTextGuideline30)
            else item.setTextAppearance(item.context, R.style.TvCardMainTextGuideline30)
            return item
        }

        fun tvCardPainterSecondaryText(item: AppCompatTextView): AppCompatTextView {
            // The secondary color list is set first and can likewise be replaced by a textColor in
            // TvCardSecondaryTextGuideline24.
            item.setTextColor(tvCardViewTextColorStateListSecondary)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) item.setTextAppearance(R.style.TvCardSecondaryTextGuideline24)
            else item.setTextAppearance(item.context, R.style.TvCardSecondaryTextGuideline24)
            return item
        }

        fun tvCardPainterChannelNameText(item: AppCompatTextView): AppCompatTextView {
            // The channel name shares the secondary style but has its own color list, which is set
            // before the style.
            item.setTextColor(tvCardViewChannelTextColorStateList)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) item.setTextAppearance(R.style.TvCardSecondaryTextGuideline24)
            else item.setTextAppearance(item.context, R.style.TvCardSecondaryTextGuideline24)
            return item
        }

        fun paintProgressBar(progressBar: ProgressBar): ProgressBar {
            // newDrawable gives each bar its own instance and mutate detaches it, so progress
            // levels on one bar do not show on others. If constantState is null, the bar's
            // progress drawable becomes null.
            progressBar.progressDrawable = itemsProgressBarColor.constantState?.newDrawable()?.mutate()
            return progressBar
        }

        fun paintKeyBoardTextView(view: TextView) {
            view.setTextColor(keyboardTextColorStateList)
            // Unlike the keyboard button painter, this path uses !!, so it throws
            // NullPointerException when the drawable cannot be loaded.
            val shape: Drawable = view.context.getDrawable(R.drawable.tv_shape_rectangle_for_key)!!
            shape.setTint(keyboardShapeFocusColor)

            // As with the keyboard button, the focused entry must come before the catch-all empty
            // state, or it would never be used.
            val states = StateListDrawable()
            states.addState(intArrayOf(android.R.attr.state_focused), shape)
            states.addState(intArrayOf(), ContextCompat.getColor(view.context, android.R.color.transparent).toDrawable())
            view.background = states
        }

    }
}
