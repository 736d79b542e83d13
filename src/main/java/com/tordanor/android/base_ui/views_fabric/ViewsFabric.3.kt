/*
 * Reads the app's colors and drawables once, when an instance is built, and from them picks the
 * style values that TV and mobile views use for the current theme. The constructor first stores
 * the application context. It then reads every base color and drawable resource into val fields,
 * and only then runs one when over the theme, which fills the derived var fields from those base
 * values. Dark-style themes share one branch and light-style themes share the other; each branch
 * also asks the application object whether the device is a TV box to choose the main screen
 * background. After the branch, one state list common to all themes is built.
 */
package com.tordanor.android.base_ui.views_fabric

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorInt
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.utils.getColorFromAttr

// Declares the color and drawable fields and, in the init block, maps the current theme
// to the style values used by the views.
class ViewsFabric(appContext: Context, theme: AppTheme) {
    /**
     * Set only from the constructor argument in init. Inside init the parameter of the same name
     * shadows this property, so the when below reads the parameter; both hold the same value
     * there.
     */
    private var theme: AppTheme
    /**
     * Holds appContext.applicationContext rather than the given context, so every resource lookup
     * goes through the application's context and this instance does not keep an Activity
     * reachable.
     */
    private val applicationContext: Context

    /**
     * Base palette: each val from here to the drawables is resolved once in init from a fixed
     * resource and does not depend on the theme. Kotlin requires each of these vals to be assigned
     * exactly once before it is read, which is why init fills all of them before the theme branch
     * copies from them.
     */
    private val mobTextGrey979CA9Color: Int
    private val textGrey9aa0adColor: Int
    private val mobTextWhiteColor: Int
    private val mobBgBlack323D47Color: Int
    private val mobBgBlack465361Color: Int
    private val mobBgBlack20272EColor: Int
    private val mobColorAccentDark: Int
    private val mobColorAccentLight: Int
    private val mobTextBlack323d47Color: Int
    private val mobBgColorF4F7FA: Int
    private val mobBgColorF4F7FAWithOpacity: Int
    private val mobBgWhite: Int
    /**
     * Starts as null and is then loaded in init from the same drawable for every theme. It is
     * nullable because Context.getDrawable returns a nullable Drawable.
     */
    private var mobInputEditTextDrawable: Drawable? = null

    private val stbDarkTextGrey9AA1B4: Int
    private val stbDarkTextGrey1B2337: Int

    private val mobBgDarkWithOpacity: Int
    private val froly: Int
    private val solitudeColor: Int
    private val whiteColor: Int
    private val blackColor: Int
    private val linkWaterColor: Int
    private val eastBayColor: Int
    private val tangaroaColor: Int
    private val waikawaGreyColor: Int
    private val cyprusColor: Int

    private val eastBayDarkerColor: Int
    private val persianGreenColor: Int
    private val royalBlueColor: Int
    private val mobBgBlack465361ColorWithOpacity: Int
    private val mobTextWhiteColorWithOpacity: Int
    private val mayaBlueColor: Int
    private val royalBlueLightColor: Int
    private val denimColor: Int
    private val solitudeColoredColor: Int
    private val kellyColor: Int
    private val bigStone: Int
    private val santaGrey: Int
    private val heatherColor: Int
    private val solitudeDarker: Int
    private val thunderBirdColor: Int
    private val whiteListCardBgColor: Int

    /**
     * Opacity variants of white used as card and category backgrounds. For example,
     * white10opacityColor is the default TV show season card background in both branches, and
     * white30opacityColor is the category selected background.
     */
    private val white30opacityColor: Int
    private val white20opacityColor: Int
    private val white10opacityColor: Int

    private val dark_color_for_selected_player_item: Int
    private val cardBgColor: Int
    /**
     * These feed the EPG fields: epg_BorderLineColor and epg_SelectedBgColor are used by both
     * branches, while epg_ItemBgLightColor is used only by the light branch, where it becomes
     * epgItemBgColor.
     */
    private val epg_ItemBgLightColor: Int
    private val epg_BorderLineColor: Int
    private val epg_SelectedBgColor: Int

    /**
     * Light and dark drawable pairs. The theme branch assigns one drawable of each pair to
     * itemsProgressBarColor and epgMainLayoutBgDrawable. That assignment copies the reference, so
     * those fields point to these same Drawable objects.
     */
    private val itemSeekBarDrawableLight: Drawable?
    private val itemSeekBarDrawableDark: Drawable?
    private val epgMainLayoutBgDrawableLight: Drawable?
    private val epgMainLayoutBgDrawableDark: Drawable?

    private val bdForLightTheme: Drawable?

    private val vodCardBackgroundColorInactive: Int
    /**
     * Not theme-dependent: init sets the active color to whiteColor and the inactive one to
     * solitudeDarker before the theme branch runs, so every theme gets the same pair.
     */
    private val vodCardBackgroundColorActive: Int
    /**
     * Loaded from one fixed drawable for every theme; nullable because getDrawable may return
     * null.
     */
    private val vodCardViewSecondaryInfoBg: Drawable?

    private var stbTextColor: Int = 0
    @ColorInt
    fun getStbTextColor(): Int {
        return stbTextColor
    }

    /**
     * Secondary STB text color: stbDarkTextGrey9AA1B4 in dark themes and eastBayColor in light
     * ones. It also seeds cardViewTextColorSecondaryStateList, which takes this color for both
     * states.
     */
    private var stbTextSecondColor: Int = 0
    @ColorInt
    fun getStbTextSecondColor(): Int {
        return stbTextSecondColor
    }

    /**
     * From here on, theme-derived fields are vars with 0 or null defaults, and only the when in
     * init fills them. An int color left at 0 means fully transparent when used as ARGB.
     */
    private var nbTextColorStateListWithSelected: ColorStateList? = null
    private var nbMobileTextColorStateListWithSelected: ColorStateList? = null

    /**
     * Card background pair. In dark themes both values are eastBayColor, so cardViewColorStateList
     * yields one color whatever the state. In light themes the focused value is whiteColor and the
     * unfocused value is solitudeDarker.
     */
    private var cardViewBackgroundFocusColor: Int = 0

    private var cardViewBackgroundunFocusColor: Int = 0

    private var cardViewTextColorStateListMain: ColorStateList? = null

    private var cardViewTextColorSecondaryStateList: ColorStateList? = null

    private var catchupTimeTextColorStateList: ColorStateList? = null

    private var cardViewColorStateList: ColorStateList? = null

    private var listCardTextColorPrimaryStateList: ColorStateList? = null

    private var listCatchupChaneelNameTextColorStateList: ColorStateList? = null

    /**
     * Catchup library card backgrounds. Dark themes use eastBayColor for default, waikawaGreyColor
     * for focus and whiteColor for selected. Light themes use solitudeDarker for default and
     * whiteColor for both focus and selected, so there focus and selection look the same.
     */
    private var listCardBackgroundDefaultColorForCatchupLibrary: Int = 0

    private var listCardBackgroundFocusColorForCatchupLibrary: Int = 0

    private var listCardBackgroundSelectedColorForCatchupLibrary: Int = 0

    /**
     * TV show season colors are identical in both branches: white10opacityColor, solitudeDarker
     * and royalBlueColor. The episode focus color is copied from the season focus color, so it
     * also ends up as solitudeDarker.
     */
    private var listCardBackgroundDefaultColorForTvShowSeason: Int = 0

    private var listCardBackgroundFocusColorForTvShowSeason: Int = 0

    private var listCardBackgroundSelectedColorForTvShowSeason: Int = 0

    private var listCardBackgroundFocusColorForTvShowEpisode: Int = 0

    /**
     * Player card default is white30opacityColor in dark themes and white10opacityColor in light
     * ones. The focus color copies the catchup selected color, which is whiteColor in both
     * branches.
     */
    private var listPlayerCardBackgroundDefaultColor: Int = 0

    private var listPlayerCardBackgroundFocusColor: Int = 0

    /**
     * Both branches end with the same TV button text pair, whiteColor then royalBlueColor, and the
     * same mobile pair with the colors in reverse order.
     */
    private var buttonsTextColorStateList: ColorStateList? = null

    private var mobileButtonsTextColorStateList: ColorStateList? = null

    private var buttonsBackgroundFocusColor: Int = 0

    private var buttonsBackgroundUnfocusColor: Int = 0

    private var nbTextColorStateList: ColorStateList? = null

    /**
     * A new ColorDrawable of heatherColor in both branches, so each instance has its own drawable
     * object.
     */
    private var nbBackgroundDrawable: Drawable? = null

    /**
     * Public. It holds either a drawable or a color resource id depending on the device, so a
     * reader must accept both kinds. For example, a TV box with a dark theme gets
     * R.drawable.bg_dark, while another device with the same theme gets
     * R.color.mob_theme_dark_background. It stays 0, which is not a valid resource id, for a theme
     * that matches neither branch.
     */
    var mainScreenBackgroundResourceId: Int = 0

    /**
     * Both branches build the selected drawable as a blue-to-transparent gradient and the
     * unselected one as a transparent ColorDrawable, each a new object per instance.
     */
    private var nbItemBackgroundSelectDrawable: Drawable? = null

    private var nbItemBackgroundUnselectDrawable: Drawable? = null

    /**
     * In both branches the unfocus color is royalBlueColor and the focus color is
     * Color.TRANSPARENT. categoryViewTextColorStateList reuses the unfocus value as its third
     * color.
     */
    private var categoryViewBackgroundunFocusColor: Int = 0

    private var categoryViewBackgroundFocusColor: Int = 0

    private var categoryViewBackgroundSelectedColor: Int = 0

    private var categoryViewTextColorStateList: ColorStateList? = null

    private var categoryViewTextColorStateWithBlueSelectedList: ColorStateList? = null

    private var nbItemWithImgAndDescTextColorStateList: ColorStateList? = null

    private var nbMobileItemWithImgAndDescTextColorStateList: ColorStateList? = null

    /**
     * Despite the Color suffix, this holds a Drawable: the dark or light progress bar drawable, by
     * reference.
     */
    private var itemsProgressBarColor: Drawable? = null

    /**
     * EPG outline drawable and colors. Only epgItemStrokeColor and epgItemBgSelectedColor are the
     * same in both branches; text, item background, selected text and extra background all change
     * with the theme.
     */
    private var epgMainLayoutBgDrawable: Drawable? = null

    private var epgTextColor: Int = 0

    private var epgItemBgColor: Int = 0

    private var epgItemStrokeColor: Int = 0

    private var epgItemBgSelectedColor: Int = 0

    private var epgTextSelectedColor: Int = 0

    private var epgItemExtraBgColor: Int = 0


    /**
     * Keyboard text list. Its first color is whiteColor in both branches: stbTextColor in dark
     * themes and epgTextSelectedColor in light ones.
     */
    private var keyboardTextColorStateList: ColorStateList? = null

    /**
     * royalBlueColor in both branches.
     */
    @ColorInt
    private var keyboardShapeFocusColor: Int = 0

    /**
     * whiteColor in dark themes and tangaroaColor in light ones. The light branch later copies it
     * into authToaColor, so changing it there changes that color too.
     */
    @ColorInt
    private var vodTextColor: Int = 0

    /**
     * mobTextWhiteColor in dark themes and mobBgBlack323D47Color in light ones. The dark branch
     * also copies it into mobButtonTextColor.
     */
    @ColorInt
    private var mobTextColor: Int = 0

    /**
     * Order inside init matters: first the context, then every base color and drawable, then the
     * theme branch, then the shared list. Moving the when above the resource reads would not
     * compile, because it reads vals that are not yet assigned.
     */
    init {
        this.theme = theme
        // All later lookups in init use this stored application context. The only exception is the
        // AppTordanor cast, which uses the constructor argument.
        this.applicationContext = appContext.applicationContext

        // Each call passes the application context and a color id from base_ui's R, and the
        // returned int is stored as is. Later fields in init and in the theme branch read these
        // values, so this block must come first.
        mobTextGrey979CA9Color = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.mob_text_grey_979CA9)
        textGrey9aa0adColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.secondary_color_9aa0ad)
        mobTextWhiteColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.mob_text_white)
        mobBgBlack323D47Color = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.mob_bg_black_323D47)
        mobBgBlack465361Color = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.mob_bg_black_465361)
        mobBgBlack20272EColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.mob_bg_black_20272e)
        mobColorAccentDark = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.mob_color_accent_dark)
        mobColorAccentLight = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.mob_color_accent_light)
        mobTextBlack323d47Color = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.mob_text_black_323d47)
        mobBgColorF4F7FA = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.mob_bg_F4F7FA)
        mobBgColorF4F7FAWithOpacity = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.mob_bg_F4F7FA_WITH_OPACITY)
        mobBgWhite = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.mob_bg_white)
        // Loaded with the application context, so the same drawable is used for every theme.
        mobInputEditTextDrawable = applicationContext.getDrawable(com.tordanor.android.base_ui.R.drawable.mob_guest_edit_bg)

        stbDarkTextGrey9AA1B4 = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.stb_dark_text_grey_9AA1B4)
        stbDarkTextGrey1B2337 = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.stb_dark_text_grey_1B2337)

        mobBgDarkWithOpacity = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.big_stone_with_opacity)
        froly = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.froly)
        solitudeColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.solitude)
        whiteColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.white)
        blackColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.black)
        linkWaterColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.link_water)
        eastBayColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.east_bay)
        tangaroaColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.tangaroa)
        waikawaGreyColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.waikawa_grey)
        cyprusColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.cyprus)

        eastBayDarkerColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.east_bay_darker)
        persianGreenColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.persian_green)
        royalBlueColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.royal_blue)
        mobBgBlack465361ColorWithOpacity = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.mob_bg_black_465361_with_opacity)
        mobTextWhiteColorWithOpacity = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.mob_text_white_with_opacity)
        mayaBlueColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.maya_blue_mob)
        royalBlueLightColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.royal_blue_light)
        denimColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.denim)
        solitudeColoredColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.solitude_colored)
        kellyColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.kelly)
        bigStone = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.big_stone)
        santaGrey = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.santas_grey)
        heatherColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.heather)
        solitudeDarker = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.solitude_darker)
        thunderBirdColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.thunderbird)
        whiteListCardBgColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.white_list_card_bg)

        white30opacityColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.white_30_opacity)
        white20opacityColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.white_20_opacity)
        white10opacityColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.white_10_opacity)

        dark_color_for_selected_player_item = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.dark_color_for_selected_player_item)
        cardBgColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.cardBg_end)
        epg_ItemBgLightColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.epg_light_bg_color)
        epg_BorderLineColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.epg_border_line_color_23000000)
        epg_SelectedBgColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.epg_selected_color)

        // Both the light and dark drawables are loaded whatever the theme; the theme branch then
        // keeps a reference to one of each pair.
        itemSeekBarDrawableLight = applicationContext.getDrawable(com.tordanor.android.base_ui.R.drawable.stb_item_progress_bar_bg_light)
        itemSeekBarDrawableDark = applicationContext.getDrawable(com.tordanor.android.base_ui.R.drawable.stb_item_progress_bar_bg_dark)
        epgMainLayoutBgDrawableLight = applicationContext.getDrawable(com.tordanor.android.base_ui.R.drawable.stb_epg_outline_light)
        epgMainLayoutBgDrawableDark = applicationContext.getDrawable(com.tordanor.android.base_ui.R.drawable.stb_epg_outline_dark)

        bdForLightTheme = applicationContext.getDrawable(com.tordanor.android.base_ui.R.drawable.bg)

        // These are copies of base colors read a few statements above, so they must stay below the
        // assignments of solitudeDarker and whiteColor.
        vodCardBackgroundColorInactive = solitudeDarker
        vodCardBackgroundColorActive = whiteColor
        vodCardViewSecondaryInfoBg = applicationContext.getDrawable(com.tordanor.android.base_ui.R.drawable.stb_vod_card_secondary_info_bg)

        // The when is used as a statement and has no else. A theme listed in neither branch
        // assigns nothing, leaving every var below at its 0 or null default, while the vals above
        // are still set.
        when (theme) {
            // Dark-style themes. Several fields here are copied from fields assigned earlier in
            // the same branch, so each copying statement must stay below the assignment it reads.
            AppTheme.MOBILE_DARK_DEFAULT_THEME,
            AppTheme.MOBILE_GRAY_MINT_THEME,
            AppTheme.ATB_DARK_THEME,
            AppTheme.ATB_MIDNIGHT_MOUNTAIN_THEME,
            AppTheme.ATB_FOREST_DARK -> {
                // Later lists in this branch read this color through stbTextColor, so it must be
                // set first.
                stbTextColor = whiteColor
                stbTextSecondColor = stbDarkTextGrey9AA1B4

                // Here stbTextColor is already whiteColor, which gives the pair (whiteColor,
                // royalBlueColor). The light branch reaches the same pair through the list card
                // fields. The mobile list passes the two colors in the opposite order.
                buttonsTextColorStateList = getTextColorStateListFocusedUnfocused(stbTextColor, royalBlueColor)
                mobileButtonsTextColorStateList = getTextColorStateListFocusedUnfocused(royalBlueColor, whiteColor)

                buttonsBackgroundFocusColor = royalBlueColor
                buttonsBackgroundUnfocusColor = whiteColor

                // Reads buttonsBackgroundUnfocusColor, which was set to whiteColor just above, so
                // the pair is whiteColor then tangaroaColor. Placed above that assignment, it
                // would get 0.
                nbTextColorStateList = getTextColorStateListFocusedUnfocused(buttonsBackgroundUnfocusColor, tangaroaColor)
                nbItemWithImgAndDescTextColorStateList = getTextColorStateListSelectedUnselected(whiteColor, tangaroaColor)
                // The mobile nav lists take the accent and body text colors from theme attributes
                // through the application context, whereas the light branch passes the fixed
                // royalBlueColor and santaGrey. In the three-color list, the body text color fills
                // both the second and third slots.
                nbMobileItemWithImgAndDescTextColorStateList = getTextColorStateListSelectedUnselected(applicationContext.getColorFromAttr(com.tordanor.android.base_ui.R.attr.custom_theme_accent_color), applicationContext.getColorFromAttr(com.tordanor.android.base_ui.R.attr.custom_theme_body_text_color))
                nbTextColorStateListWithSelected = getTextColorStateListFocusedUnfocusedOrSelected(whiteColor, tangaroaColor, tangaroaColor)
                nbMobileTextColorStateListWithSelected = getTextColorStateListFocusedUnfocusedOrSelected(applicationContext.getColorFromAttr(com.tordanor.android.base_ui.R.attr.custom_theme_accent_color), applicationContext.getColorFromAttr(com.tordanor.android.base_ui.R.attr.custom_theme_body_text_color), applicationContext.getColorFromAttr(com.tordanor.android.base_ui.R.attr.custom_theme_body_text_color))
                nbBackgroundDrawable = ColorDrawable(heatherColor)


                cardViewBackgroundFocusColor = eastBayColor
                // Copies the focus color assigned just above, so in dark themes the card
                // background looks the same in both states.
                cardViewBackgroundunFocusColor = cardViewBackgroundFocusColor
                cardViewTextColorStateListMain = getTextColorStateListFocusedUnfocused(stbTextColor, stbTextColor)
                cardViewTextColorSecondaryStateList = getTextColorStateListFocusedUnfocused(stbTextSecondColor, stbTextSecondColor)
                // The catchup time list is identical in both branches and passes
                // eastBayDarkerColor for both states.
                catchupTimeTextColorStateList = getTextColorStateListFocusedUnfocused(eastBayDarkerColor, eastBayDarkerColor)
                cardViewColorStateList = getTextColorStateListFocusedUnfocused(cardViewBackgroundFocusColor, cardViewBackgroundunFocusColor)
                // The same color is passed three times, so the list does not change with state.
                // The light branch uses eastBayColor for card text and bigStone for catchup
                // channel names instead.
                listCardTextColorPrimaryStateList = getTextColorStateListFocusedUnfocusedOrSelectedForLeanback(whiteColor, whiteColor, whiteColor)
                listCatchupChaneelNameTextColorStateList = getTextColorStateListFocusedUnfocusedOrSelectedForLeanback(whiteColor, whiteColor, whiteColor)

                listCardBackgroundDefaultColorForCatchupLibrary = eastBayColor
                listCardBackgroundFocusColorForCatchupLibrary = waikawaGreyColor
                listCardBackgroundSelectedColorForCatchupLibrary = whiteColor

                listCardBackgroundDefaultColorForTvShowSeason = white10opacityColor
                listCardBackgroundFocusColorForTvShowSeason = solitudeDarker
                listCardBackgroundSelectedColorForTvShowSeason = royalBlueColor
                // Copies the season focus value assigned just above, so the episode focus color is
                // solitudeDarker.
                listCardBackgroundFocusColorForTvShowEpisode = listCardBackgroundFocusColorForTvShowSeason

                // Default player card background is white30opacityColor here, while the light
                // branch reaches white10opacityColor through the season default.
                listPlayerCardBackgroundDefaultColor = white30opacityColor
                listPlayerCardBackgroundFocusColor = listCardBackgroundSelectedColorForCatchupLibrary

                // Casts the constructor argument itself, not applicationContext, so the caller
                // must pass the AppTordanor application object; any other Context type throws
                // ClassCastException here. The device check then picks a drawable for TV boxes and
                // a plain color for other devices.
                if ((appContext as AppTordanor).appSystemProvider.isDeviceTVBox()) {
                    mainScreenBackgroundResourceId = com.tordanor.android.base_ui.R.drawable.bg_dark
                } else {
                    mainScreenBackgroundResourceId = com.tordanor.android.base_ui.R.color.mob_theme_dark_background
                }

                // A new GradientDrawable for each instance, running from Color.BLUE at the bottom
                // to transparent at the top.
                nbItemBackgroundSelectDrawable = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(Color.BLUE, Color.TRANSPARENT))
                nbItemBackgroundUnselectDrawable = ColorDrawable(Color.TRANSPARENT)

                categoryViewBackgroundunFocusColor = royalBlueColor
                categoryViewBackgroundFocusColor = Color.TRANSPARENT
                categoryViewBackgroundSelectedColor = white30opacityColor
                // The third argument is royalBlueColor, read from the field set just above. The
                // two category lists therefore differ only in their second color: bigStone versus
                // mobBgBlack323D47Color.
                categoryViewTextColorStateList = getTextColorStateListFocusedUnfocusedOrSelected(whiteColor, bigStone, categoryViewBackgroundunFocusColor)
                categoryViewTextColorStateWithBlueSelectedList = getTextColorStateListFocusedUnfocusedOrSelected(whiteColor, mobBgBlack323D47Color, royalBlueColor)


                // Reference copy of the dark progress bar drawable loaded in init.
                itemsProgressBarColor = itemSeekBarDrawableDark

                // Dark EPG: whiteColor text on eastBayDarkerColor items, with solitudeDarker as
                // the selected text color and eastBayColor as the extra background.
                epgMainLayoutBgDrawable = epgMainLayoutBgDrawableDark
                epgTextColor = whiteColor
                epgItemBgColor = eastBayDarkerColor
                epgItemStrokeColor = epg_BorderLineColor
                epgItemBgSelectedColor = epg_SelectedBgColor
                epgTextSelectedColor = solitudeDarker
                epgItemExtraBgColor = eastBayColor

                // stbTextColor is whiteColor in this branch. The light branch passes
                // epgTextSelectedColor, which is also whiteColor, so both themes use the same
                // keyboard pair.
                keyboardTextColorStateList = getTextColorStateListFocusedUnfocused(stbTextColor, mobBgBlack323D47Color)
                keyboardShapeFocusColor = royalBlueColor

                vodTextColor = whiteColor

                // The VOD and TV card lists from here through vodTextBlockHeaderColor are
                // identical in both branches, so editing one branch alone makes the themes
                // diverge.
                vodCardViewTextColorStateListMain = getTextColorStateListFocusedUnfocused(bigStone, bigStone)
                vodCardViewTextColorStateListSecondary = getTextColorStateListFocusedUnfocused(eastBayColor, eastBayColor)

                tvCardViewTextColorStateListMain = getTextColorStateListFocusedUnfocused(whiteColor, whiteColor)
                tvShowSeasonViewTextColorStateListMain = getTextColorStateListSelectedUnselected(royalBlueColor, solitudeDarker)
                tvCardEpisodeViewTextColorStateListMain = getTextColorStateListSelectedUnselected(royalBlueColor, white30opacityColor)
                tvCardEpisodeViewTextColorStateListSecondary = getTextColorStateListSelectedUnselected(blackColor, white30opacityColor)
                // The only list built with the hovered helper rather than the focus or selection
                // helpers used around it.
                tvCardViewTextColorStateListSeasonText = getTextColorStateListHovered(royalBlueColor, whiteColor)
                tvCardViewTextColorStateListReleaseDateText = getTextColorStateListSelectedUnselected(blackColor, solitudeDarker)
                tvCardViewTextColorStateListSecondary = getTextColorStateListFocusedUnfocused(santaGrey, santaGrey)
                tvCardViewChannelTextColorStateList = getTextColorStateListFocusedUnfocused(eastBayDarkerColor, eastBayDarkerColor)
                vodTextBlockHeaderColor = eastBayColor


                // Mobile colors. Text is mobTextWhiteColor here and mobBgBlack323D47Color in the
                // light branch, and the error color is froly in both.
                mobTextColor = mobTextWhiteColor
                mobTextSecondColor = mobTextGrey979CA9Color
                mobAccentColor = mobColorAccentDark
                mobErrorTextColor = froly
                // Copies mobTextSecondColor and mobTextColor from just above. Moving these lines
                // above those assignments would copy 0.
                mobButtonDisabledColor = mobTextSecondColor
                mobButtonTextColor = mobTextColor
                mobParentBackgroundColor = mobBgBlack465361Color
                mobParentBackgroundSelectedColor = mayaBlueColor
                // Copies mayaBlueColor through the selected color just set. The light branch
                // assigns royalBlueColor directly instead.
                mobViewRoyalMayaBackgroundColor = mobParentBackgroundSelectedColor
                mobImageBgColor = mobBgBlack323D47Color
                mobImageBGColorWithEnableState = mobBgDarkWithOpacity
                mobParentBackgroundEnableColor = mobBgBlack465361ColorWithOpacity
                // linkWaterColor here; the light branch copies vodTextColor, which is
                // tangaroaColor.
                authToaColor = linkWaterColor

                // The date colors and the two selected/unselected mobile lists are identical in
                // both branches.
                mobileBasicDateSelectedColor = royalBlueColor
                mobileBasicDateDefaultColor = whiteColor
                mobTextColorListPrimaryWithSelected = getTextColorStateListSelectedUnselected(royalBlueColor, mobTextBlack323d47Color)
                mobTextColorListSecondaryWithSelected = getTextColorStateListSelectedUnselected(royalBlueColor, mobTextGrey979CA9Color)
            }

            // Light-style themes. The same fields are filled as in the dark branch, but in a
            // different order, so each statement that copies another field must still follow the
            // assignment it reads.
            AppTheme.MOBILE_LIGHT_DEFAULT_THEME,
            AppTheme.MOBILE_RED_SPARK_THEME,
            AppTheme.ATB_LIGHT_DEFAULT_THEME,
            AppTheme.ATB_MIDDAY_MOUNTAIN_THEME,
            AppTheme.ATB_FOREST_LIGHT,
            AppTheme.ATB_SUNSET_SAPPHIRE_THEME,
            AppTheme.ATB_TWILIGHT_SERPENTINE -> {
                // Light STB text: tangaroaColor primary and eastBayColor secondary, which the card
                // text lists below read.
                stbTextColor = tangaroaColor
                stbTextSecondColor = eastBayColor

                // The TV nav list matches the dark branch. The mobile list uses the fixed
                // royalBlueColor and santaGrey instead of theme attributes.
                nbTextColorStateListWithSelected = getTextColorStateListFocusedUnfocusedOrSelected(whiteColor, tangaroaColor, tangaroaColor)
                nbMobileTextColorStateListWithSelected = getTextColorStateListFocusedUnfocusedOrSelected(royalBlueColor, santaGrey, santaGrey)


                // In light themes the focused card is whiteColor and the unfocused card is
                // solitudeDarker, so cardViewColorStateList changes with focus.
                cardViewBackgroundFocusColor = whiteColor
                cardViewBackgroundunFocusColor = solitudeDarker
                cardViewTextColorStateListMain = getTextColorStateListFocusedUnfocused(stbTextColor, stbTextColor)
                cardViewTextColorSecondaryStateList = getTextColorStateListFocusedUnfocused(stbTextSecondColor, stbTextSecondColor)
                catchupTimeTextColorStateList = getTextColorStateListFocusedUnfocused(eastBayDarkerColor, eastBayDarkerColor)
                cardViewColorStateList = getTextColorStateListFocusedUnfocused(cardViewBackgroundFocusColor, cardViewBackgroundunFocusColor)
                listCardTextColorPrimaryStateList = getTextColorStateListFocusedUnfocusedOrSelectedForLeanback(eastBayColor, eastBayColor, eastBayColor)
                listCatchupChaneelNameTextColorStateList = getTextColorStateListFocusedUnfocusedOrSelectedForLeanback(bigStone, bigStone, bigStone)

                // Focus and selected are both whiteColor here, so a focused catchup card and a
                // selected one share a background.
                listCardBackgroundDefaultColorForCatchupLibrary = solitudeDarker
                listCardBackgroundFocusColorForCatchupLibrary = whiteColor
                listCardBackgroundSelectedColorForCatchupLibrary = whiteColor


                listCardBackgroundDefaultColorForTvShowSeason = white10opacityColor
                listCardBackgroundFocusColorForTvShowSeason = solitudeDarker
                listCardBackgroundSelectedColorForTvShowSeason = royalBlueColor
                listCardBackgroundFocusColorForTvShowEpisode = listCardBackgroundFocusColorForTvShowSeason

                // Copies the season default just set, giving white10opacityColor.
                listPlayerCardBackgroundDefaultColor = listCardBackgroundDefaultColorForTvShowSeason
                listPlayerCardBackgroundFocusColor = listCardBackgroundSelectedColorForCatchupLibrary

                // Built after the list card fields, so it reads whiteColor and royalBlueColor.
                // Placed before them, it would receive 0 twice and every button text state would
                // be transparent.
                buttonsTextColorStateList = getTextColorStateListFocusedUnfocused(listCardBackgroundSelectedColorForCatchupLibrary, listCardBackgroundSelectedColorForTvShowSeason)
                mobileButtonsTextColorStateList = getTextColorStateListFocusedUnfocused(royalBlueColor, whiteColor)
                buttonsBackgroundFocusColor = royalBlueColor
                buttonsBackgroundUnfocusColor = whiteColor


                // Reads buttonsBackgroundUnfocusColor, which was set to whiteColor just above,
                // giving the same pair as the dark branch.
                nbTextColorStateList = getTextColorStateListFocusedUnfocused(buttonsBackgroundUnfocusColor, tangaroaColor)
                nbBackgroundDrawable = ColorDrawable(heatherColor)

                // Same cast and device check as the dark branch, choosing R.drawable.bg for TV
                // boxes and the light background color for other devices.
                if ((appContext as AppTordanor).appSystemProvider.isDeviceTVBox()) {
                    mainScreenBackgroundResourceId = com.tordanor.android.base_ui.R.drawable.bg
                } else {
                    mainScreenBackgroundResourceId = com.tordanor.android.base_ui.R.color.mob_theme_light_background
                }


                nbItemBackgroundSelectDrawable = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(Color.BLUE, Color.TRANSPARENT))
                nbItemBackgroundUnselectDrawable = ColorDrawable(Color.TRANSPARENT)


                categoryViewBackgroundunFocusColor = royalBlueColor
                categoryViewBackgroundFocusColor = Color.TRANSPARENT
                categoryViewBackgroundSelectedColor = white30opacityColor
                categoryViewTextColorStateList = getTextColorStateListFocusedUnfocusedOrSelected(whiteColor, bigStone, categoryViewBackgroundunFocusColor)
                categoryViewTextColorStateWithBlueSelectedList = getTextColorStateListFocusedUnfocusedOrSelected(whiteColor, mobBgBlack323D47Color, royalBlueColor)

                nbItemWithImgAndDescTextColorStateList = getTextColorStateListSelectedUnselected(whiteColor, tangaroaColor)
                nbMobileItemWithImgAndDescTextColorStateList = getTextColorStateListSelectedUnselected(royalBlueColor, santaGrey)


                // Reference copy of the light progress bar drawable.
                itemsProgressBarColor = itemSeekBarDrawableLight

                // Light EPG: eastBayDarkerColor text on epg_ItemBgLightColor items, with
                // whiteColor as the selected text color and solitudeColoredColor as the extra
                // background.
                epgMainLayoutBgDrawable = epgMainLayoutBgDrawableLight
                epgTextColor = eastBayDarkerColor
                epgItemBgColor = epg_ItemBgLightColor
                epgItemStrokeColor = epg_BorderLineColor
                epgItemBgSelectedColor = epg_SelectedBgColor
                epgTextSelectedColor = whiteColor
                epgItemExtraBgColor = solitudeColoredColor

                // epgTextSelectedColor was set to whiteColor just above, so this must stay below
                // it.
                keyboardTextColorStateList = getTextColorStateListFocusedUnfocused(epgTextSelectedColor, mobBgBlack323D47Color)
                keyboardShapeFocusColor = royalBlueColor

                // Read again below for authToaColor.
                vodTextColor = tangaroaColor

                vodCardViewTextColorStateListMain = getTextColorStateListFocusedUnfocused(bigStone, bigStone)
                vodCardViewTextColorStateListSecondary = getTextColorStateListFocusedUnfocused(eastBayColor, eastBayColor)


                tvCardViewTextColorStateListMain = getTextColorStateListFocusedUnfocused(whiteColor, whiteColor)
                tvShowSeasonViewTextColorStateListMain = getTextColorStateListSelectedUnselected(royalBlueColor, solitudeDarker)
                tvCardEpisodeViewTextColorStateListMain = getTextColorStateListSelectedUnselected(royalBlueColor, white30opacityColor)
                tvCardEpisodeViewTextColorStateListSecondary = getTextColorStateListSelectedUnselected(blackColor, white30opacityColor)
                tvCardViewTextColorStateListSeasonText = getTextColorStateListHovered(royalBlueColor, whiteColor)
                tvCardViewTextColorStateListReleaseDateText = getTextColorStateListSelectedUnselected(blackColor, solitudeDarker)
                tvCardViewTextColorStateListSecondary = getTextColorStateListFocusedUnfocused(santaGrey, santaGrey)
                tvCardViewChannelTextColorStateList = getTextColorStateListFocusedUnfocused(eastBayDarkerColor, eastBayDarkerColor)
                vodTextBlockHeaderColor = eastBayColor

                // Dark text on light backgrounds. Button text is mobTextWhiteColor directly rather
                // than a copy of mobTextColor.
                mobTextColor = mobBgBlack323D47Color
                mobTextSecondColor = mobTextGrey979CA9Color
                mobAccentColor = mobColorAccentLight
                mobErrorTextColor = froly
                mobButtonDisabledColor = mobTextSecondColor
                mobButtonTextColor = mobTextWhiteColor
                mobParentBackgroundColor = mobTextWhiteColor
                mobParentBackgroundSelectedColor = mayaBlueColor
                // royalBlueColor here, while the dark branch copies mayaBlueColor.
                mobViewRoyalMayaBackgroundColor = royalBlueColor
                mobImageBgColor = mobBgColorF4F7FA
                mobImageBGColorWithEnableState = mobBgColorF4F7FAWithOpacity
                mobParentBackgroundEnableColor = mobTextWhiteColorWithOpacity
                // Copies vodTextColor, so authToaColor is tangaroaColor.
                authToaColor = vodTextColor

                mobileBasicDateSelectedColor = royalBlueColor
                mobileBasicDateDefaultColor = whiteColor
                mobTextColorListPrimaryWithSelected = getTextColorStateListSelectedUnselected(royalBlueColor, mobTextBlack323d47Color)
                mobTextColorListSecondaryWithSelected = getTextColorStateListSelectedUnselected(royalBlueColor, mobTextGrey979CA9Color)
            }
        }

        // Runs after the when for every theme, including one that matches neither branch, so this
        // list is always set. It passes blackColor and whiteColor to the selected/unselected
        // helper.
        whiteBlackColorListDefaultSelected = getTextColorStateListSelectedUnselected(blackColor, whiteColor)

    }

}
