/*
 * Stores styling values for views in private fields of one class: packed ARGB colour Ints that
 * start at 0, plus lateinit Drawable and ColorStateList references that have no value until they
 * are assigned. Because every field is a private var, only this class can set or change them. That
 * makes the class the single owner of the current AppTheme and of every value stored alongside it.
 * The constructor keeps only an application Context, which lives as long as the process, so
 * holding it does not keep any Activity alive.
 */
package com.tordanor.android.base_ui.views_fabric

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import com.tordanor.android.base_core.domain.AppTheme

// Views factory holding the theme-dependent colours, colour state lists and drawables.
class ViewsFabric constructor(private val applicationContext: Context) {

    /**
     * Lateinit, so reading it before the first assignment throws
     * UninitializedPropertyAccessException. Code inside the class can check ::theme.isInitialized
     * before reading it.
     */
    private lateinit var theme: AppTheme

    /**
     * Each colour Int is a packed ARGB value. Until it is assigned it holds 0, and Android reads 0
     * as fully transparent black, so a colour read too early paints nothing instead of throwing.
     */
    private var mobTextGrey979CA9Color = 0
    private var textGrey9aa0adColor = 0
    private var mobTextWhiteColor = 0
    private var mobBgBlack323D47Color = 0
    private var mobBgBlack465361Color = 0
    private var mobBgBlack20272EColor = 0
    private var mobColorAccentDark = 0
    private var mobColorAccentLight = 0

    private var mobTextBlack323d47Color = 0
    private var mobBgColorF4F7FA = 0
    private var mobBgColorF4F7FAWithOpacity = 0
    private var mobBgWhite = 0
    /**
     * Unlike the Int colours, a lateinit Drawable has no harmless default: reading it before
     * assignment throws instead of yielding a blank value.
     */
    private lateinit var mobInputEditTextDrawable: Drawable
    private var stbDarkTextGrey9AA1B4 = 0
    private var stbDarkTextGrey1B2337 = 0
    /**
     * Like the other Int colours, this keeps its 0 default until assigned.
     */
    private var mobBgDarkWithOpacity = 0

    private var froly = 0

    private var solitudeColor: Int = 0
    private var whiteColor: Int = 0
    private var blackColor: Int = 0
    private var linkWaterColor: Int = 0
    private var eastBayColor: Int = 0
    private var tangaroaColor: Int = 0
    private var waikawaGreyColor: Int = 0
    private var cyprusColor: Int = 0
    private var eastBayDarkerColor: Int = 0
    private var persianGreenColor: Int = 0
    private var royalBlueColor: Int = 0
    private var mobBgBlack465361ColorWithOpacity: Int = 0
    private var mobTextWhiteColorWithOpacity: Int = 0

    private var mayaBlueColor: Int = 0
    private var royalBlueLightColor: Int = 0
    private var denimColor: Int = 0
    private var solitudeColoredColor: Int = 0
    private var kellyColor: Int = 0

    private var bigStone: Int = 0
    private var santaGrey: Int = 0
    private var heatherColor: Int = 0
    private var solitudeDarker: Int = 0
    private var thunderBirdColor: Int = 0
    private var whiteListCardBgColor: Int = 0

    private var white30opacityColor: Int = 0
    private var white20opacityColor: Int = 0
    private var white10opacityColor: Int = 0

    /**
     * Snake-case names such as this one are private, so renaming them affects only code inside
     * this class.
     */
    private var dark_color_for_selected_player_item: Int = 0
    private var cardBgColor: Int = 0
    private var epg_ItemBgLightColor: Int = 0
    private var epg_BorderLineColor: Int = 0
    private var epg_SelectedBgColor: Int = 0
    /**
     * If one of these Drawable instances is set on several views, they all share its state, such
     * as bounds and level, unless a copy is made with mutate().
     */
    private lateinit var itemSeekBarDrawableLight: Drawable
    private lateinit var itemSeekBarDrawableDark: Drawable
    private lateinit var epgMainLayoutBgDrawableLight: Drawable
    private lateinit var epgMainLayoutBgDrawableDark: Drawable
    private lateinit var bdForLightTheme: Drawable

    private var vodCardBackgroundColorInactive: Int = 0
    private var vodCardBackgroundColorActive: Int = 0

    private lateinit var vodCardViewSecondaryInfoBg: Drawable
    private var stbTextColor: Int = 0
    private var stbTextSecondColor: Int = 0
    /**
     * A ColorStateList resolves to a different colour depending on the view's current state set.
     * For example, it can return one colour when state_selected is present and a default
     * otherwise, so one stored reference covers several visual states.
     */
    private lateinit var nbTextColorStateListWithSelected: ColorStateList
    private lateinit var nbMobileTextColorStateListWithSelected: ColorStateList
    private var cardViewBackgroundFocusColor: Int = 0
    private var cardViewBackgroundunFocusColor: Int = 0
    private lateinit var cardViewTextColorStateListMain: ColorStateList
    private lateinit var cardViewTextColorSecondaryStateList: ColorStateList
    private lateinit var catchupTimeTextColorStateList: ColorStateList
    private lateinit var cardViewColorStateList: ColorStateList
    private lateinit var listCardTextColorPrimaryStateList: ColorStateList

    private lateinit var listCatchupChaneelNameTextColorStateList: ColorStateList
    /**
     * The default, focus and selected Ints for the catch-up library list cards are three separate
     * colours. Any of them left unassigned stays transparent while the others are visible.
     */
    private var listCardBackgroundDefaultColorForCatchupLibrary: Int = 0
    private var listCardBackgroundFocusColorForCatchupLibrary: Int = 0
    private var listCardBackgroundSelectedColorForCatchupLibrary: Int = 0

    private var listCardBackgroundDefaultColorForTvShowSeason: Int = 0
    private var listCardBackgroundFocusColorForTvShowSeason: Int = 0
    private var listCardBackgroundSelectedColorForTvShowSeason: Int = 0

    private var listCardBackgroundFocusColorForTvShowEpisode: Int = 0

    private var listPlayerCardBackgroundDefaultColor: Int = 0
    private var listPlayerCardBackgroundFocusColor: Int = 0

    private lateinit var buttonsTextColorStateList: ColorStateList
    private lateinit var mobileButtonsTextColorStateList: ColorStateList
    private var buttonsBackgroundFocusColor: Int = 0
    private var buttonsBackgroundUnfocusColor: Int = 0
    private lateinit var nbTextColorStateList: ColorStateList
    private lateinit var nbBackgroundDrawable: Drawable
    /**
     * This field holds a resource id, not a colour. While it keeps its default of 0 it names no
     * resource, because Android never assigns 0 as a valid resource id.
     */
    private var mainScreenBackgroundResourceId: Int = 0
    private lateinit var nbItemBackgroundSelectDrawable: Drawable
    private lateinit var nbItemBackgroundUnselectDrawable: Drawable


    private var categoryViewBackgroundunFocusColor: Int = 0
    private var categoryViewBackgroundFocusColor: Int = 0
    private var categoryViewBackgroundSelectedColor: Int = 0

    private lateinit var categoryViewTextColorStateList: ColorStateList
    private lateinit var categoryViewTextColorStateWithBlueSelectedList: ColorStateList
    private lateinit var nbItemWithImgAndDescTextColorStateList: ColorStateList
    private lateinit var nbMobileItemWithImgAndDescTextColorStateList: ColorStateList
    /**
     * Despite the Color suffix, this field is typed as a Drawable, so it must be assigned a
     * Drawable and not a colour Int.
     */
    private lateinit var itemsProgressBarColor: Drawable
    private lateinit var epgMainLayoutBgDrawable: Drawable
    private var epgTextColor: Int = 0
    private var epgItemBgColor: Int = 0
    private var epgItemStrokeColor: Int = 0
    private var epgItemBgSelectedColor: Int = 0
    private var epgTextSelectedColor: Int = 0
    private var epgItemExtraBgColor: Int = 0

    /**
     * Lateinit like the other state lists, so reading it before assignment throws
     * UninitializedPropertyAccessException rather than falling back to a default.
     */
    private lateinit var keyboardTextColorStateList: ColorStateList
    private var keyboardShapeFocusColor: Int = 0

    private var vodTextColor: Int = 0
    private var vodTextBlockHeaderColor: Int = 0

    private var mobileBasicDateSelectedColor: Int = 0
    private var mobileBasicDateDefaultColor: Int = 0

    private var mobTextColor: Int = 0
    private var mobTextSecondColor: Int = 0
    private var mobAccentColor: Int = 0
    private var mobButtonDisabledColor: Int = 0
    private var mobButtonTextColor: Int = 0
    private var mobParentBackgroundColor: Int = 0
    private var mobParentBackgroundSelectedColor: Int = 0
    private var mobViewRoyalMayaBackgroundColor: Int = 0
    private var mobImageBgColor: Int = 0
    private var mobImageBGColorWithEnableState: Int = 0
    private var mobParentBackgroundEnableColor: Int = 0

    /**
     * An ordinary colour Int, so until assigned it reads as transparent.
     */
    private var authToaColor: Int = 0

    private lateinit var vodCardViewTextColorStateListMain: ColorStateList
    private lateinit var tvCardViewTextColorStateListMain: ColorStateList
    private lateinit var tvShowSeasonViewTextColorStateListMain: ColorStateList
    private lateinit var tvCardEpisodeViewTextColorStateListMain: ColorStateList
    private lateinit var tvCardEpisodeViewTextColorStateListSecondary: ColorStateList

    private lateinit var tvCardViewTextColorStateListSeasonText: ColorStateList
    private lateinit var tvCardViewTextColorStateListReleaseDateText: ColorStateList

    private lateinit var tvCardViewTextColorStateListSecondary: ColorStateList
    private lateinit var tvCardViewChannelTextColorStateList: ColorStateList
    private lateinit var vodCardViewTextColorStateListSecondary: ColorStateList

    private var mobErrorTextColor: Int = 0

    /**
     * These last three state lists are lateinit like the rest. Reading any of them before the
     * class assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var mobTextColorListSecondaryWithSelected: ColorStateList
    private lateinit var mobTextColorListPrimaryWithSelected: ColorStateList
    private lateinit var whiteBlackColorListDefaultSelected: ColorStateList
}
