/*
 * Groups painter classes that apply theme colors, color state lists and drawables to Android views
 * on mobile, EPG and set-top screens. ViewsFabric keeps its color values as private fields, and
 * each nested painter gets its own values through its constructor and reads them only when a paint
 * method is called with a view. Several EPG methods skip their stored values and resolve colors
 * from theme attributes of the view's context or a passed Context, so the result follows that
 * Context's theme. Painters keep no view references, so one instance can paint any number of
 * views.
 */
package com.tordanor.android.base_ui.views_fabric

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.utils.getColorFromAttr

/**
 * Holds the shared colors and state lists as private fields; most of the same names reappear as
 * BaseStbViewPainter constructor parameters, which take each value one by one.
 */
class ViewsFabric {

    private val whiteColor: Int
    private val vodCardBackgroundColorInactive: Int
    private val vodCardBackgroundColorActive: Int
    private val vodCardViewSecondaryInfoBg: Drawable?
    private var cardViewTextColorSecondaryStateList: ColorStateList

    /**
     * Both arguments are whiteColor, so the selected and unselected states carry the same color.
     */
    private var catchupTimeTextColorStateList: ColorStateList = getTextViewColorListSelectedUnSelected(
            whiteColor,
            whiteColor
        )

    /**
     * Starts at 0; BaseStbViewPainter.paintAuthToaColor uses its own constructor value, not this
     * field.
     */
    private var authToaColor: Int = 0
    /**
     * Null until assigned, unlike the non-null list that BaseStbViewPainter requires for
     * paintButton.
     */
    private var buttonsTextColorStateList: ColorStateList? = null

    /**
     * Same all-white pair as catchupTimeTextColorStateList, used for channel text on TV cards.
     */
    private var tvCardViewChannelTextColorStateList =
        getTextViewColorListSelectedUnSelected(
            whiteColor,
            whiteColor
        )

    private var listCardTextColorPrimaryStateList: ColorStateList
    private var listCatchupChaneelNameTextColorStateList: ColorStateList

    /**
     * Focus, default and selected background colors for catchup library list cards; the season and
     * episode groups below follow the same pattern, and all start at 0.
     */
    private var listCardBackgroundFocusColorForCatchupLibrary: Int = 0
    private var listCardBackgroundDefaultColorForCatchupLibrary: Int = 0
    private var listCardBackgroundSelectedColorForCatchupLibrary: Int = 0

    private var listCardBackgroundFocusColorForTvShowSeason: Int = 0
    private var listCardBackgroundDefaultColorForTvShowSeason: Int = 0
    private var listCardBackgroundSelectedColorForTvShowSeason: Int = 0

    private var listCardBackgroundFocusColorForTvShowEpisode: Int = 0

    private var tvShowSeasonViewTextColorStateListMain: ColorStateList

    private var itemsProgressBarColor: Drawable
    private var epgTextColor: Int
    private var keyboardTextColorStateList: ColorStateList
    private var keyboardShapeFocusColor: Int
    private var vodTextColor: Int
    private var vodTextBlockHeaderColor: Int
    private var vodCardViewTextColorStateListMain: ColorStateList
    private var tvCardViewTextColorStateListMain: ColorStateList
    private var tvCardEpisodeViewTextColorStateListMain: ColorStateList
    private var tvCardEpisodeViewTextColorStateListSecondary: ColorStateList
    private var tvCardViewTextColorStateListSecondary: ColorStateList
    private var vodCardViewTextColorStateListSecondary: ColorStateList
    private var whiteBlackColorListDefaultSelected: ColorStateList

    /**
     * Paints date list items; the two drawable ids are used only by paint(View), never by
     * paint(TextView).
     */
    class MobileBasicDateRecycleViewPainter(private val itemsTextColorStateList: ColorStateList,
                                            private val itemsBGUnFocusedDrawable: Int?,
                                            private val itemsBGSelectedDrawable: Int?) {

        /**
         * Overload choice depends on the static type: a TextView reference lands here and gets the
         * text color list plus the fixed mobile date selector background.
         */
        fun paint(item: TextView) {
            item.setTextColor(itemsTextColorStateList)
            item.setBackground(item.context.getDrawable(R.drawable.mobile_date_bg_selector))
        }

        fun paint(item: View) {
            // When itemsBGSelectedDrawable is null, this assigns null and clears any background
            // the view had.
            item.background = (getItemsBGDrawable())
        }

        // The unfocused color is required whenever a selected color is set.
        private fun getItemsBGDrawable(): Drawable? = itemsBGSelectedDrawable?.run {
            // If itemsBGUnFocusedDrawable is null here, the !! throws NullPointerException before
            // any background is built.
            return@run getBackgroundListDefaultWithSelectedShapeRounded(
                    itemsBGUnFocusedDrawable!!,
                    this
            )
        }
    }

    /*
    *   epg
    * */

    class EpgMainLayoutPainter(private val epgMainLayoutBg: Drawable, private val epgTextColor: Int) {

        /**
         * Always uses the fixed stb_epg_outline_light drawable, not the epgMainLayoutBg passed to
         * the constructor.
         */
        fun parentPainter(parent: ViewGroup) {
            parent.background = parent.context.getDrawable(R.drawable.stb_epg_outline_light)
        }

        fun paintTextItem(item: TextView): TextView {
            val context = item.context
            // The color comes from the item's own context theme, so the constructor's epgTextColor
            // plays no part in the result.
            item.setTextColor(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_main_text_color))
            item.background = ColorDrawable(Color.TRANSPARENT)
            // Returns the same item so callers can chain or inline the call.
            return item
        }

    }

    class EpgProgrammeViewPainter(
        private var itemBgColor: Int,
        private var itemStrokeColor: Int,
        private var itemTextColor: Int,
        private var itemSelectedBgColor: Int,
        private var itemSelectedTextColor: Int,
        private var itemBgMinSizeColor: Int,
        private var itemExtraBgColor: ColorDrawable
    ) {

        /**
         * Every assignment uses a safe call, so a null view leaves nothing changed; all values
         * come from the given context's theme attributes, not from this painter's constructor
         * fields.
         */
        fun paintEpgLisProgrammeView(epgProgrammesView: EpgProgrammesViewPaint?, context: Context) {
            epgProgrammesView?.itemBgColor =
                context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_card_body_secondary_color)
            epgProgrammesView?.itemStrokeColor =
                context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_unique_3_color)
            epgProgrammesView?.itemTextDisableColor =
                context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_disable_text_color)
            epgProgrammesView?.itemTextColor =
                context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_main_text_color)
            epgProgrammesView?.itemTextColorSecondary =
                context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_secondary_text_color)
            // itemSelectedBgColor and itemBgMinSizeColor both resolve to the accent color, so
            // selected and minimum-size programmes share one background.
            epgProgrammesView?.itemSelectedBgColor =
                context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.custom_theme_accent_color)
            epgProgrammesView?.itemSelectedTextColor =
                context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_in_buttons_text_color)
            epgProgrammesView?.itemBgMinSizeColor =
                context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.custom_theme_accent_color)
        }

        /**
         * A null view is skipped; otherwise the background becomes the main card body color from
         * the view's theme.
         */
        fun paintExtraProgrammeView(view: View?) {
            view?.setBackgroundColor(
                view.context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_card_body_main_color)
            )
        }

        fun paintTextItem(item: TextView): TextView {
            // Unlike EpgMainLayoutPainter.paintTextItem, this uses the constructor's itemTextColor
            // instead of resolving a theme attribute.
            item.setTextColor(itemTextColor)
            item.background = ColorDrawable(Color.TRANSPARENT)
            return item
        }

        /**
         * Contract for views whose programme colors paintEpgLisProgrammeView assigns; every
         * property must be writable because the painter sets them all.
         */
        interface EpgProgrammesViewPaint {
            var itemBgColor: Int
            var itemBgMinSizeColor: Int
            var itemSelectedBgColor: Int
            var itemSelectedTextColor: Int
            var itemStrokeColor: Int
            var itemTextColor: Int
            var itemTextColorSecondary: Int
            var itemTextDisableColor: Int
        }
    }

    /**
     * Set-top painter holding every shared value as a constructor parameter; each paint method
     * reads one or two of them and changes only the view passed in.
     */
    class BaseStbViewPainter(
        private val stbTextPrimaryColor: Int,
        private val stbTextSecondaryColor: Int,
        private var buttonBgFocusColor: Int,
        private var buttonBgUnFocusColor: Int,
        private var buttonsTextColorStateList: ColorStateList,
        private var listCardBackgroundFocusColorForCatchupLibrary: Int,
        private var listCardBackgroundDefaultColorForCatchupLibrary: Int,
        private var listCardBackgroundSelectedColorForCatchupLibrary: Int,
        private var listCardBackgroundFocusColorForTvShowSeason: Int,
        private var listCardBackgroundDefaultColorForTvShowSeason: Int,
        private var listCardBackgroundSelectedColorForTvShowSeason: Int,
        private var listCardBackgroundFocusColorForTvShowEpisode: Int,
        private var listCardTextColorPrimaryStateList: ColorStateList,
        private var cardViewTextColorSecondaryStateList: ColorStateList,
        private var authToaColor: Int,
        private var vodTextColor: Int,
        private var vodTextBlockHeaderColor: Int,
        private val vodCardBackgroundColorInactive: Int,
        private val vodCardBackgroundColorActive: Int,
        private val vodCardViewTextColorStateListMain: ColorStateList,
        private val tvCardViewTextColorStateListMain: ColorStateList,
        private val tvShowSeasonViewTextColorStateListMain: ColorStateList,
        private val tvCardEpisodeViewTextColorStateListMain: ColorStateList,
        private val tvCardEpisodeViewTextColorStateListSecondary: ColorStateList,
        private val tvCardViewTextColorStateListSeason: ColorStateList,
        private val tvCardViewTextColorStateListReleaseDate: ColorStateList,
        private var vodCardViewTextColorStateListSecondary: ColorStateList,
        private val vodCardViewSecondaryInfoBg: Drawable?,
        private var itemsProgressBarColor: Drawable,
        private val tvCardViewTextColorStateListSecondary: ColorStateList,
        private var listCatchupChaneelNameTextColorStateList: ColorStateList,
        private var catchupTimeTextColorStateList: ColorStateList,
        private var tvCardViewChannelTextColorStateList: ColorStateList,
        private var whiteColor: Int,
        private var keyboardTextColorStateList: ColorStateList,
        private var keyboardShapeFocusColor: Int,
        private var whiteBlackColorListDefaultSelected: ColorStateList
    ) {

        // A null item is skipped through the safe call.
        fun paintAuthToaColor(item: TextView?) {
            item?.setTextColor(authToaColor)
        }

        // Same border drawable and centering as paintTextViewItemPrimary; a null item changes
        // nothing.
        fun paintEditTextItemPrimary(item: EditText?) {
            item?.setBackgroundResource(R.drawable.edit_text_focus_border_style)
            item?.gravity = Gravity.CENTER
        }

        fun paintTextViewItemPrimary(item: TextView?) {
            item?.setBackgroundResource(R.drawable.edit_text_focus_border_style)
            item?.gravity = Gravity.CENTER
        }

        fun paintLeanListTextItemPrimaryTextItem(view: TextView) {
            // Shares listCatchupChaneelNameTextColorStateList with
            // paintDateColumnTextItemTextItem, so lean list primary text and date column text
            // always match.
            view.setTextColor(listCatchupChaneelNameTextColorStateList)
        }

        fun paintDateColumnTextItemTextItem(view: AppCompatTextView) {
            view.setTextColor(listCatchupChaneelNameTextColorStateList)
        }

        fun paintLeanListTextItemSecondaryTextITem(view: TextView) {
            // Secondary lean list text takes cardViewTextColorSecondaryStateList.
            view.setTextColor(cardViewTextColorSecondaryStateList)
        }

        fun paintCatchupTimeTextTextItem(view: AppCompatTextView) {
            // catchupTimeTextColorStateList gives catchup time text the same color in every state.
            view.setTextColor(catchupTimeTextColorStateList)
        }

        fun paintButton(button: AppCompatButton?) {
            // The background is resolved through the button's own context; a null button skips
            // both the background and text color calls.
            button?.background = button?.context?.getDrawable(R.drawable.button_state_list)
            button?.setTextColor(buttonsTextColorStateList)
        }
    }

}
