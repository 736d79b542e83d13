/*
 * Resolves the app's themed colors once from the constructor's context, turning them into color
 * state lists and four-state background drawables. It then hands them out through small painter
 * and builder objects that style TextViews, Buttons, CardViews, input fields, list rows and
 * navigation bars for both TV (stb) and mobile screens. Every color is looked up in the
 * constructor, so an existing instance never sees later changes to the attribute values or to the
 * theme property; a new ViewsFabric has to be built. Getters return fresh painter objects that
 * hold plain Int colors plus references to the state lists and drawables stored here, so those
 * objects are shared by everything that receives them. Callers take a painter from a getter and
 * call its paint method on each view after inflation.
 */
package com.tordanor.android.base_ui.views_fabric

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.utils.getColorFromAttr

/**
 * The theme property is read only while the properties below initialize (the EVA corner checks),
 * so assigning a new value later has no effect on drawables already built.
 */
class ViewsFabric(context: Context, var theme: AppTheme) {

    /**
     * Kept only so getButton can create its Buttons; it holds whatever context was passed in for
     * as long as this object lives.
     */
    private val applicationContext: Context = context

    /**
     * Primary and secondary TV text colors, used by the stb text painters and passed on to
     * getStbBaseViewPainter.
     */
    private var stbTextColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_prime_text_color)
    private var stbTextSecondColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_warm_grey_color)

    /**
     * Card background pair used for the CardView built in getCardViewBuilder and handed to the
     * card painters and builder.
     */
    private var cardViewBackgroundFocusColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_highlighting_first_color)
    private var cardViewBackgroundunFocusColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_highlighting_first_color)
    /**
     * The two-color helper receives the colors in the order written, prime text color first and
     * warm grey second; the three-color helper used below likewise keeps its argument order.
     */
    private var cardViewTextColorStateListMain = getTextColorStateListFocusedUnfocused(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_prime_text_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_warm_grey_color))

    private var cardViewTextColorSecondaryStateList = getTextColorStateListFocusedSelectedUnfocused(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_warm_grey_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_prime_text_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_prime_text_color))
    /**
     * Shared by the list card painters, the mobile catchup painter, the mobile date painter and
     * the stb base painter, so editing its colors changes all of those screens at once.
     */
    private var listCardTextColorPrimaryStateList = getTextColorStateListFocusedSelectedUnfocused(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_catchup_list_row_primary_text_color_state),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_catchup_list_row_primary_text_color_state),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_prime_text_color))

    /**
     * Catchup row colors in default, focused and selected form, reused by the list card painter,
     * the stb category painter, the mobile catchup painter and the stb base painter.
     */
    private var listCardBackgroundDefaultColorForCatchupLibrary: Int = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_catchup_list_row_color_state)
    private var listCardBackgroundFocusColorForCatchupLibrary: Int = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_catchup_list_row_color_state_focused)
    private var listCardBackgroundSelectedColorForCatchupLibrary: Int = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_catchup_list_row_color_state_selected)
    /**
     * Takes the place of the catchup default color in getPlayerListCardPainter only.
     */
    private var listPlayerCardBackgroundDefaultColor: Int = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_catchup_list_player_card_body_default)
    private val detailTitleTextSecondColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_warm_grey_50_color)
    /**
     * Passed as the selected color in getPlayerListCardPainter, where the regular list painter
     * uses the catchup selected color.
     */
    private val dark_color_for_selected_player_item = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_dark_color_for_selected_player_item)

    /**
     * Applied by getButton, SelectableButtonPainter and the stb base painter;
     * SettingsButtonPainter uses the mobile list below instead.
     */
    private var buttonsTextColorStateList = getTextColorStateListFocusedUnfocused(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_font_color_for_main_buttons_focused),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_font_color_for_main_buttons_unfocused))

    private var mobileButtonsTextColorStateList = getTextColorStateListFocusedUnfocused(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_font_color_for_main_buttons_focused),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_font_color_for_main_buttons_unfocused))

    /**
     * Button body colors shared by getButton, both TV and settings button painters and the stb
     * base painter.
     */
    private var buttonsBackgroundFocusColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_body_for_main_buttons_focused)
    private var buttonsBackgroundUnfocusColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_body_for_main_buttons_unfocused)

    /**
     * Both white values are passed only to getStbBaseViewPainter.
     */
    private val whiteColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.app_theme_white_color)
    private val whiteBlackColorListDefaultSelected = getTextColorStateListFocusedSelectedUnfocused(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.app_theme_white_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.app_theme_white_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.app_theme_black_color))

    private val controlButtonTextColorStateListNormalSelected = getTextColorStateListFocusedSelectedUnfocused(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_control_text_button_selected_text),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_control_text_button_default_text),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_control_text_button_default_text))
    private val controlButtonBGNormalSelectedDrawable = getStateListBackground(GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_tab_body_selected_color))
        cornerRadius = 10f
    }, GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(ContextCompat.getColor(context, android.R.color.transparent))
        cornerRadius = 10f
    }, GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(ContextCompat.getColor(context, android.R.color.transparent))
        cornerRadius = 10f
    }, GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(ContextCompat.getColor(context, android.R.color.transparent))
        cornerRadius = 10f
    })

    private val controlButtonTextColorStateListWithGreenSelected = getTextColorStateListFocusedSelectedUnfocused(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_control_text_button_selected_text),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_control_text_button_default_text),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_control_text_button_selected_text))
    private val controlButtonBGWithGreenSelectedDrawable = getStateListBackground(GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_tab_body_selected_color))
    }, GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(ContextCompat.getColor(context, android.R.color.transparent))
    }, GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(ContextCompat.getColor(context, android.R.color.transparent))
    }, GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(ContextCompat.getColor(context, android.R.color.transparent))
    })


    private val defaultBackgroundResourceId = R.drawable.default_bg
    /**
     * A drawable resource id rather than a loaded Drawable; getMainBgResID returns it and the
     * caller does the loading.
     */
    private var mainScreenBackgroundResourceId = R.drawable.main_bg

    /**
     * Used by both getCategoryViewBuilder and getStbBaseCategoryViewPainter.
     */
    private val categoryViewTextColorStateList = getTextColorStateListFocusedSelectedUnfocused(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_category_list_row_primary_text_color_state_selected),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_warm_grey_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_category_list_row_primary_text_color_state_selected))

    private val mobileCategoryViewTextColorStateList = getTextColorStateListFocusedSelectedUnfocused(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_category_list_row_primary_text_color_state_selected),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_warm_grey_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_primary_color))

    private val mobileCategoryViewTextSecondColorStateList = getTextColorStateListFocusedSelectedUnfocused(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_category_list_row_secondary_text_color_state_selected),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_warm_grey_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_category_list_row_primary_text_color_state_selected))

    /**
     * The TV pair of navigation bar text lists goes to getNavigationBarBuilder, and the mobile
     * pair at the next two fields goes to getMobileNavigationBarBuilder.
     */
    private var nbTextColorStateListWithSelected = getTextColorStateListFocusedSelectedUnfocused(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_selected_dark_text_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_warm_grey_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_black_text_color))
    private var nbMobileTextColorStateListWithSelected = getTextColorStateListFocusedSelectedUnfocused(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_selected_dark_text_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_main_elements_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_black_text_color))
    private var nbItemWithImgAndDescTextColorStateList = getTextColorStateListFocusedSelectedUnfocused(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_text_focused),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_warm_grey_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_text_selected))
    private var nbMobileItemWithImgAndDescTextColorStateList = getTextColorStateListFocusedSelectedUnfocused(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_text_focused),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_main_elements_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_text_selected))

    /**
     * Four-drawable background for a selected navigation item. The EVA checks run once here, so
     * with EVA the last three layers get a 20 px corner radius and the first layer is square in
     * every theme. The same instance is given to both the TV and mobile navigation bar builders.
     */
    private var nbItemBackgroundSelectDrawable = getStateListBackground(GradientDrawable().apply { shape = GradientDrawable.RECTANGLE; setColor(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_highlighting_first_color)) },
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE; setColor(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_highlighting_first_color))
            if (theme == AppTheme.EVA) cornerRadius = 20F
        },
        GradientDrawable().apply {
            // The stroke width is 2 raw pixels, not dp, so it looks thinner on dense screens.
            shape = GradientDrawable.RECTANGLE; setColor(ContextCompat.getColor(context, android.R.color.transparent)); setStroke(2, context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_card_body_main_color))
            if (theme == AppTheme.EVA) cornerRadius = 20F
        },
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE; setColor(ContextCompat.getColor(context, android.R.color.transparent))
            if (theme == AppTheme.EVA) cornerRadius = 20F
        })
    /**
     * Unselected counterpart: only the first drawable carries the highlight color and the other
     * three are transparent, with the same EVA-only 20 px radius rule.
     */
    private var nbItemBackgroundUnselectDrawable = getStateListBackground(GradientDrawable().apply { shape = GradientDrawable.RECTANGLE; setColor(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_highlighting_first_color)) },
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE; setColor(ContextCompat.getColor(context, android.R.color.transparent))
            if (theme == AppTheme.EVA) cornerRadius = 20F
        },
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE; setColor(ContextCompat.getColor(context, android.R.color.transparent))
            if (theme == AppTheme.EVA) cornerRadius = 20F
        },
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE; setColor(ContextCompat.getColor(context, android.R.color.transparent))
            if (theme == AppTheme.EVA) cornerRadius = 20F
        })

    /**
     * Public, unlike its neighbours, so code outside this class can read it. The first three
     * drawables carry the highlight color and the fourth is transparent.
     */
    val playerItemBackgroundSelectDrawable = getStateListBackground(GradientDrawable().apply { shape = GradientDrawable.RECTANGLE; setColor(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_highlighting_first_color)) },
        GradientDrawable().apply { shape = GradientDrawable.RECTANGLE; setColor(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_highlighting_first_color)) },
        GradientDrawable().apply { shape = GradientDrawable.RECTANGLE; setColor(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_highlighting_first_color)) },
        GradientDrawable().apply { shape = GradientDrawable.RECTANGLE; setColor(ContextCompat.getColor(context, android.R.color.transparent)) })
    private val playerItemBackgroundUnselectDrawable = getStateListBackground(GradientDrawable().apply { shape = GradientDrawable.RECTANGLE; setColor(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_catchup_list_player_card_body_default_state_focused)) },
        GradientDrawable().apply { shape = GradientDrawable.RECTANGLE; setColor(ContextCompat.getColor(context, android.R.color.transparent)) },
        GradientDrawable().apply { shape = GradientDrawable.RECTANGLE; setColor(ContextCompat.getColor(context, android.R.color.transparent)) },
        GradientDrawable().apply { shape = GradientDrawable.RECTANGLE; setColor(ContextCompat.getColor(context, android.R.color.transparent)) })
    private val playerItemBackgroundSelectedDrawable = getStateListBackground(GradientDrawable().apply { shape = GradientDrawable.RECTANGLE; setColor(ContextCompat.getColor(context, com.tordanor.android.base_ui.R.color.transparent)) },
        GradientDrawable().apply { shape = GradientDrawable.RECTANGLE; setColor(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_catchup_list_player_card_body_default_key_color)) },
        GradientDrawable().apply { shape = GradientDrawable.RECTANGLE; setColor(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_catchup_list_player_card_body_default_key_color)) },
        GradientDrawable().apply { shape = GradientDrawable.RECTANGLE; setColor(ContextCompat.getColor(context, android.R.color.transparent)) })

    private val isTableCardBackgroundEnableCheck = getStateListBackground(GradientDrawable().apply { shape = GradientDrawable.RECTANGLE; setColor(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_card_body_main_color)) },
        GradientDrawable().apply { shape = GradientDrawable.RECTANGLE; setColor(ContextCompat.getColor(context, android.R.color.transparent)) },
        GradientDrawable().apply { shape = GradientDrawable.RECTANGLE; setColor(ContextCompat.getColor(context, android.R.color.transparent)) },
        GradientDrawable().apply { shape = GradientDrawable.RECTANGLE; setColor(ContextCompat.getColor(context, android.R.color.transparent)) })

    /**
     * The single instance built here goes to both getTVCardPainter and getStbBaseViewPainter.
     */
    private var itemsProgressBarColor = getStateListBackground(
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE; setColor(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_cards_item_progress_color)); setStroke(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_cards_item_progress_stroke_width),
                context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_primary_color))
        },
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE; setColor(ContextCompat.getColor(context, android.R.color.transparent))
        },
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE; setColor(ContextCompat.getColor(context, android.R.color.transparent))
        },
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE; setColor(ContextCompat.getColor(context, android.R.color.transparent))
        })

    private val authEditTextColorStateListFocusedUnfocusedText = getTextColorStateListFocusedUnfocused(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_white_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_warm_grey_50_color))
    private val authEditTextColorStateListFocusedUnfocusedStroke = getTextColorStateListFocusedUnfocused(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_primary_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_warm_grey_color))
    private val authEditDrawableStroke = getStateListBackground(GradientDrawable().apply { shape = GradientDrawable.RECTANGLE; setStroke(context.getResources().getDimensionPixelSize(R.dimen.size_1), context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_primary_color)) },
        GradientDrawable().apply { shape = GradientDrawable.RECTANGLE; setStroke(context.getResources().getDimensionPixelSize(R.dimen.size_1), context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_primary_color)) },
        GradientDrawable().apply { shape = GradientDrawable.RECTANGLE; setStroke(context.getResources().getDimensionPixelSize(R.dimen.size_1), context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_warm_grey_661_color)) },
        GradientDrawable().apply { shape = GradientDrawable.RECTANGLE; setStroke(context.getResources().getDimensionPixelSize(R.dimen.size_1), context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_warm_grey_color)) })

    private val radioButtonTextColorStateListFocusedUnfocus = getTextColorStateListFocusedUnfocused(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_primary_color), context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.app_theme_white_color))

    private val miniPlayerButtonTextColorStateListFocusedUnfocused = getTextColorStateListFocusedUnfocused(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_warm_grey_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.app_theme_white_color))
    private val miniPlayerButtonTextColorStateListWithDiactivated = getTextColorStateListFocusedSelectedUnfocused(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_warm_grey_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.app_theme_white_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_navigation_bar_text_unfocused_color_state))

    private val vodTextColorStateListWithLocalSelectors = getTextColorStateListFocusedSelectedUnfocused(
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.app_theme_white_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.app_theme_white_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_dark_textcolor)
    )

    private val vodCatchupBgColorStateListWithLocalSelectors = getTextColorStateListFocusedSelectedUnfocused(
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_main_bg_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_split_bg_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_main_bg_color)
    )

    private val androidImageToastColorStateList = ColorStateList.valueOf(context.getColorFromAttr(R.attr.tv_theme_card_body_main_color))

    /**
     * TV show season row colors, passed together with the episode focus color below only to
     * getStbBaseViewPainter.
     */
    private val listCardBackgroundDefaultColorForTvShowSeason: Int = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_catchup_list_row_color_state)
    private val listCardBackgroundFocusColorForTvShowSeason: Int = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_card_body_main_color)
    private val listCardBackgroundSelectedColorForTvShowSeason: Int = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_catchup_list_row_color_state_selected)

    private val listCardBackgroundFocusColorForTvShowEpisode: Int = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_main_text_color)

    private val mobSearchDescTextColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_secondary_color)

    private val mobSeekBarProgressedColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_primary_color)
    private val mobSeekBarSecondaryProgressColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_warm_grey_50_color)
    private val mobSeekBarUnprogressColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_main_elements_desc_color)

    /**
     * The mobile primary color serves as the public accent value and as the mobile button
     * background.
     */
    private var mobAccentColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_primary_color)

    /**
     * Disabled body and contrasting text colors for MobileButtonPainter.
     */
    private var mobButtonDisabledColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_button_disabled_bg_color)
    private var mobButtonTextColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_contrasting_text_color)

    /**
     * Main mobile text color. It also serves as the input text color and as the input drawable
     * tint in MobInputEditTextPainter.
     */
    private var mobTextColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_main_elements_color)

    /**
     * Secondary mobile text color, reused as the input hint color and by the secondary mobile text
     * painter.
     */
    private var mobTextSecondColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_main_elements_desc_color)

    /**
     * This and the following background and image colors go only to getMobBaseViewPainter.
     */
    private var mobParentBackgroundColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_background_color)
    private var mobParentBackgroundSelectedColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_main_elements_desc_color)

    private var mobViewRoyalMayaBackgroundColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_royal_maya_bg_color)

    private var mobImageBgColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_image_default_bg_color)
    private var mobImageBGColorWithEnableState = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_image_default_selected_bg_color)
    private var mobParentBackgroundEnableColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_card_bg_color_with_enable_state)

    private var mobErrorTextColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_error_color)

    /**
     * Loaded once and cast to non-null, so construction fails with an exception if getDrawable
     * returns null. Every MobInputEditTextPainter from this factory receives this same instance.
     */
    private var mobInputEditTextDrawable = ContextCompat.getDrawable(context, R.drawable.shap_stroke_bg_rounded_4) as Drawable

    /**
     * Built from mobTextSecondColor and mobTextColor, so it must stay declared below them; Kotlin
     * initializes properties top to bottom. Its argument order (secondary, primary, secondary)
     * mirrors the primary list below (primary, secondary, primary).
     */
    private var mobTextColorListSecondaryWithSelected = getTextColorStateListFocusedSelectedUnfocused(
        mobTextSecondColor, mobTextColor, mobTextSecondColor
    )
    private var mobTextColorListPrimaryWithSelected = getTextColorStateListFocusedSelectedUnfocused(
        mobTextColor, mobTextSecondColor, mobTextColor
    )

    /**
     * Same value that getMobileButtonPainter uses as the enabled button background.
     */
    fun getMobileAccentColor(): Int {
        return mobAccentColor
    }

    /**
     * Each call returns a new painter; the state list inside it is the shared
     * buttonsTextColorStateList.
     */
    fun getSelectableButtonPainter(): SelectableButtonPainter {
        return SelectableButtonPainter(buttonsBackgroundFocusColor, buttonsBackgroundUnfocusColor, buttonsTextColorStateList)
    }

    fun getCardViewPainter(): CardViewPainter {
        return CardViewPainter(cardViewBackgroundunFocusColor)
    }

    /**
     * The accent color is the button body, the disabled color covers the disabled state, and the
     * contrasting text color is one plain color for every state.
     */
    fun getMobileButtonPainter(): MobileButtonPainter {
        return MobileButtonPainter(mobAccentColor, mobButtonDisabledColor, mobButtonTextColor)
    }

    /**
     * Same body colors as the TV painter but with the mobile button text state list.
     */
    fun getSettingsButtonPainter(): SettingsButtonPainter {
        return SettingsButtonPainter(buttonsBackgroundUnfocusColor, buttonsBackgroundFocusColor, mobileButtonsTextColorStateList)
    }

    /**
     * Button, LargeButton, SmallButton and KeyboardButton all produce the same plain Button built
     * from applicationContext; the apply block then gives every style the same background and text
     * colors.
     */
    fun getButton(buttonStyle: ButtonsStyle): View {
        return when (buttonStyle) {
            ButtonsStyle.Button -> {
                Button(applicationContext)
            }
            ButtonsStyle.DisabledButton -> {
                // Turning off focusability keeps the D-pad from landing on it, and isEnabled false
                // lets state-based colors pick their disabled entry.
                Button(applicationContext).apply { this.isClickable = false; this.isFocusable = false; this.isEnabled = false }
            }
            ButtonsStyle.SearchButton -> {
                throw NotImplementedError()
            }
            ButtonsStyle.LargeButton -> {
                Button(applicationContext)
            }
            ButtonsStyle.SmallButton -> {
                Button(applicationContext)
            }
            ButtonsStyle.KeyboardButton -> {
                Button(applicationContext)
            }
        }.apply {
            // Runs after the when for every style, so DisabledButton keeps its flags but gets the
            // same background as the others.
            this.background = getBackgroundListFocusedUnfocused(buttonsBackgroundFocusColor, buttonsBackgroundUnfocusColor)
            this.setTextColor(buttonsTextColorStateList)
        }
    }

    /**
     * The text color doubles as the drawable tint and the secondary color becomes the hint color.
     */
    fun getTextInputEditTextPainter(): MobInputEditTextPainter {
        return MobInputEditTextPainter(mobTextColor, mobTextSecondColor, mobInputEditTextDrawable)
    }

    /**
     * All arguments are positional and most are Ints, so their order has to match
     * BaseMobViewPainter's constructor exactly; a swap still compiles.
     */
    fun getMobBaseViewPainter(): BaseMobViewPainter {
        return BaseMobViewPainter(mobTextColor, mobTextSecondColor, mobImageBgColor, mobParentBackgroundColor,
            mobErrorTextColor, mobTextColorListSecondaryWithSelected, mobTextColorListPrimaryWithSelected,
            mobParentBackgroundSelectedColor, mobViewRoyalMayaBackgroundColor, mobImageBGColorWithEnableState,
            mobParentBackgroundEnableColor)
    }

    fun getMobSecondaryTextViewPainter(): MobSecondaryTextViewPainter {
        return MobSecondaryTextViewPainter(mobTextSecondColor)
    }

    /**
     * Wraps the single TV primary text color.
     */
    fun getStbTextViewPainter(): StbTextViewPainter {
        return StbTextViewPainter(stbTextColor)
    }

    fun getStbSecondaryTextViewPainter(): StbSecondaryTextViewPainter {
        return StbSecondaryTextViewPainter(stbTextSecondColor)
    }

    /**
     * Uses the catchup selected color as the card's selected color and passes null as the last
     * argument.
     */
    fun getBaseCardPainter(): BaseCardPainter {
        return BaseCardPainter(cardViewTextColorStateListMain, cardViewTextColorSecondaryStateList,
            cardViewBackgroundFocusColor, cardViewBackgroundunFocusColor,
            listCardBackgroundSelectedColorForCatchupLibrary, null)
    }

    /**
     * Passes null in the fifth and sixth positions and the progress state background last.
     */
    fun getTVCardPainter(): TVCardPainter {
        return TVCardPainter(cardViewTextColorStateListMain, cardViewTextColorSecondaryStateList,
            cardViewBackgroundFocusColor, cardViewBackgroundunFocusColor, null, null, itemsProgressBarColor)
    }

    /**
     * The regular catchup list variant: catchup focused, default and selected colors.
     */
    fun getListCardPainter(): ListCardPainter {
        return ListCardPainter(listCardTextColorPrimaryStateList, cardViewTextColorSecondaryStateList,
            listCardBackgroundFocusColorForCatchupLibrary, listCardBackgroundDefaultColorForCatchupLibrary,
            listCardBackgroundSelectedColorForCatchupLibrary, null)
    }

    /**
     * Differs from getListCardPainter only in the default body color and the selected color, both
     * taken from the player-specific fields.
     */
    fun getPlayerListCardPainter(): ListCardPainter {
        return ListCardPainter(listCardTextColorPrimaryStateList, cardViewTextColorSecondaryStateList,
            listCardBackgroundFocusColorForCatchupLibrary, listPlayerCardBackgroundDefaultColor,
            dark_color_for_selected_player_item, null)
    }

    /**
     * The TV and mobile builders get the same two background drawables and differ only in their
     * text state lists.
     */
    fun getNavigationBarBuilder(navigationItemsContainer: ConstraintLayout): NavigationBarBuilder {
        return NavigationBarBuilder(navigationItemsContainer, nbTextColorStateListWithSelected,
            nbItemWithImgAndDescTextColorStateList, nbItemBackgroundSelectDrawable,
            nbItemBackgroundUnselectDrawable)
    }

    fun getMobileNavigationBarBuilder(navigationItemsContainer: ConstraintLayout): NavigationBarBuilder {
        return NavigationBarBuilder(navigationItemsContainer, nbMobileTextColorStateListWithSelected,
            nbMobileItemWithImgAndDescTextColorStateList, nbItemBackgroundSelectDrawable,
            nbItemBackgroundUnselectDrawable)
    }

    fun getMainBgResID(): Int {
        return mainScreenBackgroundResourceId
    }

    /**
     * The parent only supplies the context; the CardView is not added to it, and its MATCH_PARENT
     * size in both directions applies once a caller attaches it.
     */
    fun getCardViewBuilder(parent: ViewGroup): CardViewBuilder {
        val view = CardView(parent.context)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.background = getBackgroundListFocusedUnfocused(cardViewBackgroundFocusColor, cardViewBackgroundunFocusColor)
        return CardViewBuilder(view, cardViewTextColorStateListMain, cardViewBackgroundFocusColor, cardViewBackgroundunFocusColor)
    }

    /**
     * The parent view is handed to the builder together with the category text list and category
     * background colors.
     */
    fun getCategoryViewBuilder(parent: View): CategoryViewBuilder {
        return CategoryViewBuilder(parent, categoryViewTextColorStateList, categoryViewBackgroundunFocusColor,
            categoryViewBackgroundFocusColor, categoryViewBackgroundSelectedColor)
    }

    /**
     * Reuses the catchup row colors as the category row background colors.
     */
    fun getStbBaseCategoryViewPainter(): StbBaseCategoryViewPainter {
        return StbBaseCategoryViewPainter(categoryViewTextColorStateList,
            listCardBackgroundFocusColorForCatchupLibrary, listCardBackgroundDefaultColorForCatchupLibrary,
            listCardBackgroundSelectedColorForCatchupLibrary, categoryViewTextColorStateWithBlueSelectedList)
    }

    fun getMobileCatchupChannelPainter(): MobileCatchupViewPainter {
        return MobileCatchupViewPainter(listCardTextColorPrimaryStateList,
            listCardBackgroundFocusColorForCatchupLibrary, listCardBackgroundDefaultColorForCatchupLibrary,
            listCardBackgroundSelectedColorForCatchupLibrary)
    }

    fun getEpgMainLayoutPainter(): EpgMainLayoutPainter {
        return EpgMainLayoutPainter(epgMainLayoutBgDrawable, epgTextColor)
    }

    /**
     * Wraps the extra background color in a new ColorDrawable on every call, so painters do not
     * share that drawable.
     */
    fun getEpgProgrammeViewPainter(): EpgProgrammeViewPainter {
        return EpgProgrammeViewPainter(epgItemBgColor, epgItemStrokeColor, epgTextColor, epgItemBgSelectedColor,
            epgTextSelectedColor, persianGreenColor, ColorDrawable(epgItemExtraBgColor))
    }

    fun getMobileBasicDateRecycleViewPainter(): MobileBasicDateRecycleViewPainter {
        return MobileBasicDateRecycleViewPainter(listCardTextColorPrimaryStateList, mobileBasicDateDefaultColor,
            mobileBasicDateSelectedColor)
    }

    /**
     * A long positional argument list, mostly Ints and state lists of the same types, so its order
     * must match BaseStbViewPainter's constructor exactly; two colors swapped by mistake still
     * compile.
     */
    fun getStbBaseViewPainter(): BaseStbViewPainter {
        return BaseStbViewPainter(stbTextColor, stbTextSecondColor, buttonsBackgroundFocusColor,
            buttonsBackgroundUnfocusColor, buttonsTextColorStateList, listCardBackgroundFocusColorForCatchupLibrary,
            listCardBackgroundDefaultColorForCatchupLibrary, listCardBackgroundSelectedColorForCatchupLibrary,
            listCardBackgroundFocusColorForTvShowSeason, listCardBackgroundDefaultColorForTvShowSeason,
            listCardBackgroundSelectedColorForTvShowSeason, listCardBackgroundFocusColorForTvShowEpisode,
            listCardTextColorPrimaryStateList, cardViewTextColorSecondaryStateList, authToaColor, vodTextColor,
            vodTextBlockHeaderColor, vodCardBackgroundColorInactive, vodCardBackgroundColorActive,
            vodCardViewTextColorStateListMain, tvCardViewTextColorStateListMain,
            tvShowSeasonViewTextColorStateListMain, tvCardEpisodeViewTextColorStateListMain,
            tvCardEpisodeViewTextColorStateListSecondary, tvCardViewTextColorStateListSeasonText,
            tvCardViewTextColorStateListReleaseDateText, vodCardViewTextColorStateListSecondary,
            vodCardViewSecondaryInfoBg, itemsProgressBarColor, tvCardViewTextColorStateListSecondary,
            listCatchupChaneelNameTextColorStateList, catchupTimeTextColorStateList,
            tvCardViewChannelTextColorStateList, whiteColor, keyboardTextColorStateList, keyboardShapeFocusColor,
            whiteBlackColorListDefaultSelected)
    }

    class MobSecondaryTextViewPainter(private val mobTextSecondColor: Int) {

        /**
         * A null item is returned unchanged. Otherwise the text color is set and the background is
         * replaced by ColorDrawable(0), a fully transparent color, so any earlier background is
         * dropped.
         */
        fun paintTextItem(item: TextView?, accent: Boolean = false): TextView? {
            item?.apply {
                if (accent) {
                    this.setTextColor(mobTextSecondColor)
                } else {
                    this.setTextColor(mobTextSecondColor)
                }
                this.background = ColorDrawable(0)
            }
            return item
        }
    }

    class StbTextViewPainter(private val stbTextColor: Int) {

        /**
         * Same contract as the mobile painter: a null item passes through, and a non-null one gets
         * the primary TV text color and a transparent background.
         */
        fun paintTextItem(item: TextView?): TextView? {
            item?.apply {
                this.setTextColor(stbTextColor)
                this.background = ColorDrawable(0)
            }
            return item
        }
    }

    class StbSecondaryTextViewPainter(private val stbTextSecondColor: Int) {
        /**
         * Sets the secondary TV text color and clears the background to transparent; returns the
         * same reference, including null.
         */
        fun paintTextItem(item: TextView?, accent: Boolean = false): TextView? {
            item?.apply {
                if (accent) {
                    this.setTextColor(stbTextSecondColor)
                } else {
                    this.setTextColor(stbTextSecondColor)
                }
                this.background = ColorDrawable(0)
            }
            return item
        }
    }

    /**
     * Holds one pair of body colors and one text state list; every method below reuses them
     * without changing them.
     */
    class SelectableButtonPainter(private var buttonBgFocusColor: Int,
                                  private var buttonBgUnFocusColor: Int,
                                  private var buttonsTextColorStateList: ColorStateList) {

        /**
         * A null button makes every call a no-op through the safe calls. The helper receives the
         * unfocused color first and the focused color second.
         */
        fun paintButton(button: Button?) {
            var btnH = button?.height
            var btnW = button?.width
            button?.background = getBackgroundListDefaultSelectedFocusedShapeRectangle(buttonBgUnFocusColor, buttonBgFocusColor)
            button?.setTextColor(buttonsTextColorStateList)
        }

        /**
         * The focused layer is a rectangle whose eight corner radii are x/y pairs for the four
         * corners, all 20 px here, so every corner has the same 20 px rounding. The other layer is
         * fully transparent.
         */
        fun paintButtonMinimal(button: Button?) {
            var btnH = button?.height
            var btnW = button?.width
            var tranDrawable = ColorDrawable(0)
            var drawable = GradientDrawable()
            drawable.apply {
                shape = GradientDrawable.RECTANGLE

                cornerRadii = floatArrayOf(20f, 20f, 20f, 20f, 20f, 20f, 20f, 20f)
                setColor(buttonBgFocusColor)
            }
            // The rounded focus-colored drawable is passed first and the transparent one second.
            button?.background = getBackgroundListFocusedUnfocusedDrawableInput(drawable, tranDrawable)
            button?.setTextColor(buttonsTextColorStateList)
        }


        /**
         * Tints the given drawable in place with the button text state list, so an icon changes
         * color with the same states as the button text.
         */
        fun setColorStateListToDrawable(drawable: Drawable) {
            DrawableCompat.setTintList(drawable, buttonsTextColorStateList)

        }
    }

    class CardViewPainter(private val cardViewDefaultColor: Int) {

        /**
         * Ignores this factory's colors and reads the main and secondary card colors from the
         * view's own context on each call. It then passes them in that order as the card's
         * background color state list.
         */
        fun paintCardView(view: CardView) {
            val mainColor = view.context.getColorFromAttr(R.attr.tv_theme_card_body_main_color)
            view.setCardBackgroundColor(getTextColorStateListFocusedUnfocused(mainColor,
                view.context.getColorFromAttr(R.attr.tv_theme_card_body_secondary_color)))
        }
    }

    /**
     * Unlike the TV painters, the text color here is a single Int, so text does not change with
     * focus or press state.
     */
    class MobileButtonPainter(private var buttonBgColor: Int,
                              private var buttonBgDisabledColor: Int,
                              private var textColor: Int) {
        fun paintButton(button: Button?) {
            // The enabled color fills both of the first two helper slots and the disabled color
            // fills the third.
            button?.background = getBackgroundListDefaultSelectedFocusedShapeRectangle(buttonBgColor, buttonBgColor, buttonBgDisabledColor)
            button?.setTextColor(textColor)
        }
    }

    class SettingsButtonPainter(private var buttonBgFocusColor: Int,
                                private var buttonBgUnFocusColor: Int,
                                private var mobileButtonsTextColorStateList: ColorStateList) {

        /**
         * Same shape as SelectableButtonPainter.paintButton: the field named unfocus goes first
         * and the mobile text state list is applied.
         */
        fun paintButton(button: Button?) {
            var btnH = button?.height
            var btnW = button?.width
            button?.background = getBackgroundListDefaultSelectedFocusedShapeRectangle(buttonBgUnFocusColor, buttonBgFocusColor)
            button?.setTextColor(mobileButtonsTextColorStateList)
        }
    }


    class MobInputEditTextPainter(private val textColor: Int,
                                  private val hintColor: Int,
                                  private val inputEditTextDrawable: Drawable) {

        /**
         * The button and the layout may each be null on their own; only the non-null ones are
         * painted.
         */
        fun paintEditText(item: TextInputEditText?, itemLayout: TextInputLayout?) {
            // Tints the shared drawable before any null check, so even a call with a null item
            // changes the tint seen by every view already using that drawable.
            inputEditTextDrawable.setTint(textColor)
            item?.background = inputEditTextDrawable
            item?.setTextColor(textColor)
            item?.setHintTextColor(hintColor)
            // Both slots get the hint color, so the floating hint keeps one color whether focused
            // or not.
            itemLayout?.setDefaultHintTextColor(getTextColorStateListFocusedUnfocused(hintColor, hintColor))
        }
    }

}
