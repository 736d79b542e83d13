/*
 * Builds color and drawable state lists that switch a view's text color or background by focus,
 * selection, hover, enablement or window focus. ColorStateList and StateListDrawable both use the
 * first entry whose states match the view, so entries added earlier take priority. An empty state
 * set matches everything, so wherever it appears it is placed last as the fallback. The
 * theme-attribute helper resolves two colors and hands them to the plain focused/unfocused
 * builder.
 *
 * ViewsFabric itself builds, for one app theme, the painters and builders that give the app's
 * views their theme colours; a new instance is made whenever the theme changes. Its theme
 * attributes are resolved against the style of that theme, so the painters follow the theme even
 * when the fabric is built from the application context.
 */

package com.tordanor.android.base_ui.views_fabric

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.toDrawable
import androidx.core.view.children
import androidx.transition.TransitionManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.common.TextAndImageView
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.utils.getColorFromAttr
import java.util.Random

/**
 * Context.getColor exists from API 23. Older versions fall back to the deprecated Resources call,
 * and the annotation silences its warning.
 */
@Suppress("DEPRECATION")
fun Context.getColorById(colorId: Int): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        this.getColor(colorId)
    } else {
        this.resources.getColor(colorId)
    }
}

fun Activity.getTextColorStateListFocusedUnfocusedByThemeAttr(focusColorAttr: Int, defaultColorAttr: Int): ColorStateList {
    val typedValue = TypedValue()
    val theme = this.theme
    // The single TypedValue is reused, so each color is copied out of data before the next resolve
    // overwrites it. Passing true follows references to the final value.
    theme.resolveAttribute(focusColorAttr, typedValue, true)
    val focusColor = typedValue.data
    theme.resolveAttribute(defaultColorAttr, typedValue, true)
    val defaultColor = typedValue.data

    return getTextColorStateListFocusedUnfocused(focusColor, defaultColor)
}

fun getTextColorStateListFocusedUnfocused(focusColor: Int, defaultColor: Int): ColorStateList {

    // A focused view gets focusColor. The empty set matches every state, so it must stay last or
    // it would hide the focused entry.
    val states = arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf(/*could be empty*/))
    val colors = intArrayOf(focusColor, defaultColor)

    return ColorStateList(states, colors)
}

fun getTextColorStateListHovered(focusColor: Int, defaultColor: Int): ColorStateList {

    // The same pattern keyed on hover: a hovered view gets the first color.
    val states = arrayOf(intArrayOf(android.R.attr.state_hovered), intArrayOf(/*could be empty*/))
    val colors = intArrayOf(focusColor, defaultColor)

    return ColorStateList(states, colors)
}

fun getTextColorStateListSelectedUnselected(selectColor: Int, defaultColor: Int): ColorStateList {

    val states = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(/*could be empty*/))
    val colors = intArrayOf(selectColor, defaultColor)

    return ColorStateList(states, colors)
}

fun getTextColorStateListFocusedUnfocusedOrSelected(focusColor: Int, defaultColor: Int, selectedColor: Int): ColorStateList {

    // Focus is listed before selection, so a view that is both focused and selected shows
    // focusColor.
    val states: Array<IntArray> = arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf(android.R.attr.state_selected), intArrayOf(/** default */))
    val colors = intArrayOf(focusColor, selectedColor, defaultColor)

    return ColorStateList(states, colors)
}

fun getBackgroundListSelectedUnselectedDrawable(arrowUp: Drawable?, arrowDown: Drawable?) : StateListDrawable {
    val states = StateListDrawable()

    // Each arrow is added only when it is non-null. If both are null, the result has no entries.
    arrowUp?.let {
        states.addState(
            intArrayOf (android.R.attr.state_selected), arrowUp)
    }

    arrowDown?.let {
        states.addState(
            intArrayOf(),
            arrowDown
        )
    }
    return states
}

fun getBackgroundListFocusedUnfocused(focusColor: Int, defaultColor: Int, selectedColor : Int? = null): StateListDrawable {
    val states = StateListDrawable()

    val focusDrawable = ColorDrawable(focusColor)
    val defaultDrawable = ColorDrawable(defaultColor)
    // A null selectedColor leaves out the selected entry, so selected views fall through to
    // defaultColor. When it is present, it sits after focus, so focus wins.
    val selectedDrawable = selectedColor?.let { ColorDrawable(selectedColor) }

    states.addState(
        intArrayOf (android.R.attr.state_focused), focusDrawable)
    selectedDrawable?.let {
        states.addState(intArrayOf (android.R.attr.state_selected), selectedDrawable)
    }
    states.addState(intArrayOf(/** default */),defaultDrawable)
    return states
}

fun getBackgroundListFocusedUnfocusedDrawableInput(focusColor: Drawable, defaultColor: Drawable) : StateListDrawable {

    val states = StateListDrawable()

    // Focused views use the first drawable and all others use the second.
    states.addState(intArrayOf(android.R.attr.state_focused), focusColor)
    states.addState(intArrayOf(/** default */), defaultColor)

    return states
}

fun getBackgroundListDefaultSelectedFocusedShapeRectangle(defaultColor : Int, selectedColor: Int, disabledColor: Int? = null, isCircle : Boolean = false) : StateListDrawable {

    val states = StateListDrawable()

    val selectedBackground = GradientDrawable()
    selectedBackground.shape = getShape(isCircle)
    // The eight values give the x and y radii for each of the four corners, here 20 pixels each.
    selectedBackground.cornerRadii = floatArrayOf(20F, 20F, 20F, 20F, 20F, 20F, 20F, 20F)
    selectedBackground.setColor(selectedColor)

    // Selected and focused share one drawable, and both entries require the enabled state.
    states.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_selected), selectedBackground)
    states.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_focused), selectedBackground)

    val defaultBackground = GradientDrawable()
    defaultBackground.shape = getShape(isCircle)
    defaultBackground.cornerRadii = floatArrayOf(20F, 20F, 20F, 20F, 20F, 20F, 20F, 20F)
    defaultBackground.setColor(defaultColor)

    if (disabledColor != null) {
        val disabledBackground = GradientDrawable()
        disabledBackground.shape = getShape(isCircle)
        disabledBackground.cornerRadii = floatArrayOf(20F, 20F, 20F, 20F, 20F, 20F, 20F, 20F)
        disabledBackground.setColor(disabledColor)
        // Negated attributes require those states to be absent, so this entry matches only a view
        // that is disabled, unfocused and unselected. Enabled views fall through to
        // defaultBackground.
        states.addState(intArrayOf(-android.R.attr.state_enabled, -android.R.attr.state_focused, -android.R.attr.state_selected), disabledBackground)
        states.addState(intArrayOf(android.R.attr.state_enabled), defaultBackground)
    } else {
        // Without a disabled color, the default matches every remaining state, enabled or not.
        states.addState(intArrayOf(/** default */), defaultBackground)
    }

    return states
}

fun getBackgroundListDefaultWithSelectedShapeRounded(defaultColor : Int, selectedColor: Int) : StateListDrawable {
    val states = StateListDrawable()

    val selectedBackground = GradientDrawable()
    // Both entries use the RECTANGLE shape with the same radii and differ only in color.
    selectedBackground.shape = GradientDrawable.RECTANGLE
    selectedBackground.cornerRadii = floatArrayOf(20F, 20F, 20F, 20F, 20F, 20F, 20F, 20F)
    selectedBackground.setColor(selectedColor)

    states.addState(intArrayOf(android.R.attr.state_selected), selectedBackground)

    val defaultBackground = GradientDrawable()
    defaultBackground.shape = GradientDrawable.RECTANGLE
    defaultBackground.cornerRadii = floatArrayOf(20F, 20F, 20F, 20F, 20F, 20F, 20F, 20F)
    defaultBackground.setColor(defaultColor)

    states.addState(intArrayOf(/** default */), defaultBackground)

    return states
}

fun getTextColorStateListFocusedUnfocusedOrSelectedForLeanback(focusColor: Int, defaultColor: Int, selectedColor: Int): ColorStateList {

    // state_window_focused matches whenever the window has focus, so focusColor applies then
    // regardless of selection. selectedColor and defaultColor apply only while the window lacks
    // focus.
    val states: Array<IntArray> = arrayOf(intArrayOf(android.R.attr.state_window_focused), intArrayOf(android.R.attr.state_selected), intArrayOf(/** default */))
    val colors = intArrayOf(focusColor, selectedColor, defaultColor)

    return ColorStateList(states, colors)
}

fun getTextColorStateListFocusedUnfocusedOrHoveredForLeanback(focusColor: Int, defaultColor: Int, selectedColor: Int): ColorStateList {

    // Colors pair with states by position: the state_selected entry takes focusColor and the
    // state_hovered entry takes selectedColor.
    val states: Array<IntArray> = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(android.R.attr.state_hovered), intArrayOf(/** default */))
    val colors = intArrayOf(focusColor, selectedColor, defaultColor)

    return ColorStateList(states, colors)
}

fun getBackgroundListFocusedUnfocusedSelectedForLeanBack(focusColor: Int, defaultColor: Int, selectedColor : Int? = null): StateListDrawable {
    val states = StateListDrawable()

    val focusDrawable = ColorDrawable(focusColor)
    val defaultDrawable = ColorDrawable(defaultColor)
    val selectedDrawable = selectedColor?.let { ColorDrawable(selectedColor) }

    // This entry needs focus and selection together. A view with only one of them drops to hover
    // or to the default.
    states.addState( intArrayOf (android.R.attr.state_focused, android.R.attr.state_selected), focusDrawable  )
    selectedDrawable?.let { states.addState( intArrayOf(android.R.attr.state_hovered), selectedDrawable )  }
    states.addState(intArrayOf(/** default */),defaultDrawable)
    return states
}

fun getBackgroundListSelectedUnselected(selectDrawable: Drawable, defaultDrawable: Drawable) : StateListDrawable {
    val states = StateListDrawable()
    // Selected views get selectDrawable and all others get defaultDrawable.
    states.addState(intArrayOf(android.R.attr.state_selected), selectDrawable)
    states.addState(intArrayOf(/** default */), defaultDrawable)
    return states
}

/**
 * Returns an oval when isCircle is true, otherwise a rectangle, which is the shape that honours
 * cornerRadii.
 */
private fun getShape(isCircle : Boolean) : Int = if(isCircle) GradientDrawable.OVAL else GradientDrawable.RECTANGLE

/**
 * Four-layer background keyed on view state: focused, selected, hovered, and the default for every
 * other state, in that order of priority.
 */
fun getStateListBackground(focused: Drawable, selected: Drawable, hovered: Drawable, default: Drawable): StateListDrawable {
    val states = StateListDrawable()
    states.addState(intArrayOf(android.R.attr.state_focused), focused)
    states.addState(intArrayOf(android.R.attr.state_selected), selected)
    states.addState(intArrayOf(android.R.attr.state_hovered), hovered)
    states.addState(intArrayOf(/** default */), default)
    return states
}

/**
 * Plain-call form of Context.getColorById, as the resource-based part of ViewsFabric calls it.
 */
@JvmName("getColorByIdOf")
fun getColorById(context: Context, colorId: Int): Int = context.getColorById(colorId)

/**
 * The style of each app theme, as the activities apply it; EVA and unknown themes use the light
 * ATB style.
 */
private fun getThemeStyle(theme: AppTheme): Int = when (theme) {
    AppTheme.ATB_LIGHT_DEFAULT_THEME -> R.style.ATBLightDefaultTheme
    AppTheme.ATB_DARK_THEME -> R.style.ATBDefaultDarkTheme
    AppTheme.ATB_SUNSET_SAPPHIRE_THEME -> R.style.ATBSunsetSapphireTheme
    AppTheme.ATB_MIDNIGHT_MOUNTAIN_THEME -> R.style.ATBMidnightMountainTheme
    AppTheme.ATB_MIDDAY_MOUNTAIN_THEME -> R.style.ATBMiddayMountainTheme
    AppTheme.ATB_FOREST_DARK -> R.style.ATBForestDark
    AppTheme.ATB_FOREST_LIGHT -> R.style.ATBForestLight
    AppTheme.ATB_TWILIGHT_SERPENTINE -> R.style.ATBTwilightSerpentineTheme
    AppTheme.MOBILE_LIGHT_DEFAULT_THEME -> R.style.MobileLightDefaultTheme
    AppTheme.MOBILE_DARK_DEFAULT_THEME -> R.style.MobileDarkDefaultTheme
    AppTheme.MOBILE_GRAY_MINT_THEME -> R.style.MobileGrayMintTheme
    AppTheme.MOBILE_RED_SPARK_THEME -> R.style.MobileRedSparkTheme
    else -> R.style.ATBLightDefaultTheme
}

/**
 * The theme property is read only while the properties below initialize (the EVA corner checks),
 * so assigning a new value later has no effect on drawables already built.
 */
class ViewsFabric(appContext: Context, var theme: AppTheme) {

    /**
     * The context every theme attribute below is resolved against: the given context wrapped in
     * the style of this fabric's theme.
     */
    private val context: Context = ContextThemeWrapper(appContext, getThemeStyle(theme))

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
    private var cardViewBackgroundunFocusColor = context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_card_body_main_color)
    /**
     * The two-color helper receives the colors in the order written, prime text color first and
     * warm grey second; the three-color helper used below likewise keeps its argument order.
     */
    private var cardViewTextColorStateListMain = getTextColorStateListFocusedUnfocused(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_prime_text_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_warm_grey_color))

    private var cardViewTextColorSecondaryStateList = getTextColorStateListFocusedUnfocusedOrSelected(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_warm_grey_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_prime_text_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_prime_text_color))
    /**
     * Shared by the list card painters, the mobile catchup painter, the mobile date painter and
     * the stb base painter, so editing its colors changes all of those screens at once.
     */
    private var listCardTextColorPrimaryStateList = getTextColorStateListFocusedUnfocusedOrSelected(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_catchup_list_row_primary_text_color_state),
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
    private val whiteBlackColorListDefaultSelected = getTextColorStateListFocusedUnfocusedOrSelected(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.app_theme_white_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.app_theme_white_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.app_theme_black_color))

    private val controlButtonTextColorStateListNormalSelected = getTextColorStateListFocusedUnfocusedOrSelected(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_control_text_button_selected_text),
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

    private val controlButtonTextColorStateListWithGreenSelected = getTextColorStateListFocusedUnfocusedOrSelected(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_control_text_button_selected_text),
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
    private val categoryViewTextColorStateList = getTextColorStateListFocusedUnfocusedOrSelected(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_category_list_row_primary_text_color_state_selected),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_warm_grey_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_category_list_row_primary_text_color_state_selected))

    private val mobileCategoryViewTextColorStateList = getTextColorStateListFocusedUnfocusedOrSelected(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_category_list_row_primary_text_color_state_selected),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_warm_grey_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_primary_color))

    private val mobileCategoryViewTextSecondColorStateList = getTextColorStateListFocusedUnfocusedOrSelected(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_category_list_row_secondary_text_color_state_selected),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_warm_grey_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_category_list_row_primary_text_color_state_selected))

    /**
     * The TV pair of navigation bar text lists goes to getNavigationBarBuilder, and the mobile
     * pair at the next two fields goes to getMobileNavigationBarBuilder.
     */
    private var nbTextColorStateListWithSelected = getTextColorStateListFocusedUnfocusedOrSelected(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_selected_dark_text_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_warm_grey_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_black_text_color))
    private var nbMobileTextColorStateListWithSelected = getTextColorStateListFocusedUnfocusedOrSelected(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_selected_dark_text_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_main_elements_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_black_text_color))
    private var nbItemWithImgAndDescTextColorStateList = getTextColorStateListFocusedUnfocusedOrSelected(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_text_focused),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_warm_grey_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_text_selected))
    private var nbMobileItemWithImgAndDescTextColorStateList = getTextColorStateListFocusedUnfocusedOrSelected(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.mob_theme_text_focused),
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
    private val miniPlayerButtonTextColorStateListWithDiactivated = getTextColorStateListFocusedUnfocusedOrSelected(context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_warm_grey_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.app_theme_white_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_navigation_bar_text_unfocused_color_state))

    private val vodTextColorStateListWithLocalSelectors = getTextColorStateListFocusedUnfocusedOrSelected(
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.app_theme_white_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.app_theme_white_color),
        context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_dark_textcolor)
    )

    private val vodCatchupBgColorStateListWithLocalSelectors = getTextColorStateListFocusedUnfocusedOrSelected(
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
    private var mobTextColorListSecondaryWithSelected = getTextColorStateListFocusedUnfocusedOrSelected(
        mobTextSecondColor, mobTextColor, mobTextSecondColor
    )
    private var mobTextColorListPrimaryWithSelected = getTextColorStateListFocusedUnfocusedOrSelected(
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
        return SettingsButtonPainter(buttonsBackgroundFocusColor, buttonsBackgroundUnfocusColor, mobileButtonsTextColorStateList)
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

    /**
     * Property forms of the painter getters, as most screens read them. The JVM names keep them
     * apart from the getter functions of the same names.
     */
    val stbBaseViewPainter: BaseStbViewPainter @JvmName("stbBaseViewPainterProperty") get() = getStbBaseViewPainter()
    val mobBaseViewPainter: BaseMobViewPainter @JvmName("mobBaseViewPainterProperty") get() = getMobBaseViewPainter()
    val stbTextViewPainter: StbTextViewPainter @JvmName("stbTextViewPainterProperty") get() = getStbTextViewPainter()
    val mobSecondaryTextViewPainter: MobSecondaryTextViewPainter @JvmName("mobSecondaryTextViewPainterProperty") get() = getMobSecondaryTextViewPainter()
    val mobileButtonPainter: MobileButtonPainter @JvmName("mobileButtonPainterProperty") get() = getMobileButtonPainter()
    val settingsButtonPainter: SettingsButtonPainter @JvmName("settingsButtonPainterProperty") get() = getSettingsButtonPainter()
    val textInputEditTextPainter: MobInputEditTextPainter @JvmName("textInputEditTextPainterProperty") get() = getTextInputEditTextPainter()
    val baseCardPainter: BaseCardPainter @JvmName("baseCardPainterProperty") get() = getBaseCardPainter()
    val playerListCardPainter: ListCardPainter @JvmName("playerListCardPainterProperty") get() = getPlayerListCardPainter()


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
            // Each call tints its own copy of the drawable, so views painted earlier keep theirs.
            val drawable = inputEditTextDrawable.constantState?.newDrawable()?.mutate() ?: inputEditTextDrawable
            drawable.setTint(textColor)
            item?.background = drawable
            item?.setTextColor(textColor)
            item?.setHintTextColor(hintColor)
            // Both slots get the hint color, so the floating hint keeps one color whether focused
            // or not.
            itemLayout?.setDefaultHintTextColor(getTextColorStateListFocusedUnfocused(hintColor, hintColor))
        }
    }

    /*
     * Stores styling values for views in private fields of one class: packed ARGB colour Ints that
     * start at 0, plus lateinit Drawable and ColorStateList references that have no value until they
     * are assigned. Because every field is a private var, only this class can set or change them. That
     * makes the class the single owner of the current AppTheme and of every value stored alongside it.
     * The constructor keeps only an application Context, which lives as long as the process, so
     * holding it does not keep any Activity alive.
     */
    private var vodTextBlockHeaderColor: Int = 0
    private var mobileBasicDateSelectedColor: Int = 0
    private var mobileBasicDateDefaultColor: Int = 0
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

    /*
     * Reads the app's colors and drawables once, when an instance is built, and from them picks the
     * style values that TV and mobile views use for the current theme. The constructor first stores
     * the application context. It then reads every base color and drawable resource into val fields,
     * and only then runs one when over the theme, which fills the derived var fields from those base
     * values. Dark-style themes share one branch and light-style themes share the other; each branch
     * also asks the application object whether the device is a TV box to choose the main screen
     * background. After the branch, one state list common to all themes is built.
     */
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

    private val stbDarkTextGrey9AA1B4: Int

    private val stbDarkTextGrey1B2337: Int

    private val mobBgDarkWithOpacity: Int

    private val froly: Int

    private val solitudeColor: Int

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

    private val epgMainLayoutBgDrawableLight: Drawable

    private val epgMainLayoutBgDrawableDark: Drawable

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

    private lateinit var catchupTimeTextColorStateList: ColorStateList

    private lateinit var cardViewColorStateList: ColorStateList

    private lateinit var listCatchupChaneelNameTextColorStateList: ColorStateList

    private var listPlayerCardBackgroundFocusColor: Int = 0

    private lateinit var nbTextColorStateList: ColorStateList

    /**
     * A new ColorDrawable of heatherColor in both branches, so each instance has its own drawable
     * object.
     */
    private lateinit var nbBackgroundDrawable: Drawable

    /**
     * In both branches the unfocus color is royalBlueColor and the focus color is
     * Color.TRANSPARENT. categoryViewTextColorStateList reuses the unfocus value as its third
     * color.
     */
    private var categoryViewBackgroundunFocusColor: Int = 0

    private var categoryViewBackgroundFocusColor: Int = 0

    private var categoryViewBackgroundSelectedColor: Int = 0

    private lateinit var categoryViewTextColorStateWithBlueSelectedList: ColorStateList

    /**
     * EPG outline drawable and colors. Only epgItemStrokeColor and epgItemBgSelectedColor are the
     * same in both branches; text, item background, selected text and extra background all change
     * with the theme.
     */
    private lateinit var epgMainLayoutBgDrawable: Drawable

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
    private lateinit var keyboardTextColorStateList: ColorStateList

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

    init {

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

        stbDarkTextGrey9AA1B4 = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.stb_dark_text_grey_9AA1B4)
        stbDarkTextGrey1B2337 = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.stb_dark_text_grey_1B2337)

        mobBgDarkWithOpacity = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.big_stone_with_opacity)
        froly = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.froly)
        solitudeColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.solitude)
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

        cardBgColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.cardBg_end)
        epg_ItemBgLightColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.epg_light_bg_color)
        epg_BorderLineColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.epg_border_line_color_23000000)
        epg_SelectedBgColor = getColorById(applicationContext, com.tordanor.android.base_ui.R.color.epg_selected_color)

        // Both the light and dark drawables are loaded whatever the theme; the theme branch then
        // keeps a reference to one of each pair.
        itemSeekBarDrawableLight = applicationContext.getDrawable(com.tordanor.android.base_ui.R.drawable.stb_item_progress_bar_bg_light)
        itemSeekBarDrawableDark = applicationContext.getDrawable(com.tordanor.android.base_ui.R.drawable.stb_item_progress_bar_bg_dark)
        epgMainLayoutBgDrawableLight = applicationContext.getDrawable(com.tordanor.android.base_ui.R.drawable.stb_epg_outline_light)!!
        epgMainLayoutBgDrawableDark = applicationContext.getDrawable(com.tordanor.android.base_ui.R.drawable.stb_epg_outline_dark)!!

        bdForLightTheme = applicationContext.getDrawable(com.tordanor.android.base_ui.R.drawable.bg)

        // These are copies of base colors read a few statements above, so they must stay below the
        // assignments of solitudeDarker and whiteColor.
        vodCardBackgroundColorInactive = solitudeDarker
        vodCardBackgroundColorActive = whiteColor
        vodCardViewSecondaryInfoBg = applicationContext.getDrawable(com.tordanor.android.base_ui.R.drawable.stb_vod_card_secondary_info_bg)

        // The when is used as a statement and has no else; every theme, EVA included, is listed in
        // one of the two branches. Fields declared with attribute-based values above are not
        // assigned here.
        when (theme) {
            // Dark-style themes. Several fields here are copied from fields assigned earlier in
            // the same branch, so each copying statement must stay below the assignment it reads.
            AppTheme.MOBILE_DARK_DEFAULT_THEME,
            AppTheme.MOBILE_GRAY_MINT_THEME,
            AppTheme.ATB_DARK_THEME,
            AppTheme.ATB_MIDNIGHT_MOUNTAIN_THEME,
            AppTheme.ATB_FOREST_DARK -> {

                // Reads buttonsBackgroundUnfocusColor, the theme's unfocused button body colour,
                // paired with tangaroaColor.
                nbTextColorStateList = getTextColorStateListFocusedUnfocused(buttonsBackgroundUnfocusColor, tangaroaColor)
                nbBackgroundDrawable = ColorDrawable(heatherColor)

                // The catchup time list is identical in both branches and passes
                // eastBayDarkerColor for both states.
                catchupTimeTextColorStateList = getTextColorStateListFocusedUnfocused(eastBayDarkerColor, eastBayDarkerColor)
                cardViewColorStateList = getTextColorStateListFocusedUnfocused(cardViewBackgroundFocusColor, cardViewBackgroundunFocusColor)
                listCatchupChaneelNameTextColorStateList = getTextColorStateListFocusedUnfocusedOrSelectedForLeanback(whiteColor, whiteColor, whiteColor)

                listPlayerCardBackgroundFocusColor = listCardBackgroundSelectedColorForCatchupLibrary

                categoryViewBackgroundunFocusColor = royalBlueColor
                categoryViewBackgroundFocusColor = Color.TRANSPARENT
                categoryViewBackgroundSelectedColor = white30opacityColor
                categoryViewTextColorStateWithBlueSelectedList = getTextColorStateListFocusedUnfocusedOrSelected(whiteColor, mobBgBlack323D47Color, royalBlueColor)

                // Dark EPG: whiteColor text on eastBayDarkerColor items, with solitudeDarker as
                // the selected text color and eastBayColor as the extra background.
                epgMainLayoutBgDrawable = epgMainLayoutBgDrawableDark
                epgTextColor = whiteColor
                epgItemBgColor = eastBayDarkerColor
                epgItemStrokeColor = epg_BorderLineColor
                epgItemBgSelectedColor = epg_SelectedBgColor
                epgTextSelectedColor = solitudeDarker
                epgItemExtraBgColor = eastBayColor

                // stbTextColor is the theme's primary text colour. The light branch passes
                // epgTextSelectedColor, which is whiteColor.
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

                // linkWaterColor here; the light branch copies vodTextColor, which is
                // tangaroaColor.
                authToaColor = linkWaterColor

                // The date colors are identical in both branches.
                mobileBasicDateSelectedColor = royalBlueColor
                mobileBasicDateDefaultColor = whiteColor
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
            AppTheme.ATB_TWILIGHT_SERPENTINE,
            AppTheme.EVA -> {

                catchupTimeTextColorStateList = getTextColorStateListFocusedUnfocused(eastBayDarkerColor, eastBayDarkerColor)
                cardViewColorStateList = getTextColorStateListFocusedUnfocused(cardViewBackgroundFocusColor, cardViewBackgroundunFocusColor)
                listCatchupChaneelNameTextColorStateList = getTextColorStateListFocusedUnfocusedOrSelectedForLeanback(bigStone, bigStone, bigStone)

                listPlayerCardBackgroundFocusColor = listCardBackgroundSelectedColorForCatchupLibrary

                // Reads buttonsBackgroundUnfocusColor, the theme's unfocused button body colour,
                // giving the same pair as the dark branch.
                nbTextColorStateList = getTextColorStateListFocusedUnfocused(buttonsBackgroundUnfocusColor, tangaroaColor)
                nbBackgroundDrawable = ColorDrawable(heatherColor)

                categoryViewBackgroundunFocusColor = royalBlueColor
                categoryViewBackgroundFocusColor = Color.TRANSPARENT
                categoryViewBackgroundSelectedColor = white30opacityColor
                categoryViewTextColorStateWithBlueSelectedList = getTextColorStateListFocusedUnfocusedOrSelected(whiteColor, mobBgBlack323D47Color, royalBlueColor)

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

                // Copies vodTextColor, so authToaColor is tangaroaColor.
                authToaColor = vodTextColor

                mobileBasicDateSelectedColor = royalBlueColor
                mobileBasicDateDefaultColor = whiteColor
            }
        }

    }

    /*
     * Gives card, set-top-box text and mobile list views their text colors, tints and state-dependent
     * backgrounds. The private constructor stops other code from creating ViewsFabric, so the nested
     * classes do the work: each painter is built with colors or ColorStateLists and then applies them
     * to whatever view is passed in. The card painters share BaseCardPainter, which sets
     * focused/unfocused backgrounds; ListCardPainter adds list text and background handling, and
     * TVCardPainter adds progress bars. BaseMobViewPainter loads drawable resources, tints them and,
     * where state matters, wraps them in a StateListDrawable keyed on selected or hovered. Every call
     * overwrites the view's current text color or background.
     */
    private var mobTextColorListPrimaryWithSeconadaryAsSelect = ArrayList<Int>()
    private var mobTextPrimaryColor: Int = 0
    private var mobBackgroundFilter = 0

    open class ListCardPainter(
        private var itemsTextColorStateList: ColorStateList,
        private var itemsTextColorStateListSecondary: ColorStateList,
        private var cardViewBackgroundFocusColor: Int,
        private var cardViewBackgroundunFocusColor: Int,
        private var itemsBGSelectedDrawable: Int?,
        private var itemsBGUnselectedDrawable: Int?
    ) : BaseCardPainter(
        itemsTextColorStateList, itemsTextColorStateListSecondary, cardViewBackgroundFocusColor, cardViewBackgroundunFocusColor, itemsBGSelectedDrawable, itemsBGUnselectedDrawable) {

        /**
         * Uses the primary state list only; the secondary list passed to the constructor is
         * forwarded to BaseCardPainter but never read here.
         */
        fun paint(textView: TextView) {
            textView.setTextColor(itemsTextColorStateList)
        }

        /**
         * When no selected drawable id was supplied, itemsBGDrawable is null and the view's
         * existing background is cleared.
         */
        fun paint(view: View) {
            view.background = itemsBGDrawable
        }

        /**
         * The getter is re-evaluated on each access. The `!!` is needed because the property is a
         * var, so Kotlin cannot smart-cast it after the null check.
         */
        private val itemsBGDrawable: Drawable?
            get() = if (itemsBGSelectedDrawable != null) {
                getBackgroundListFocusedUnfocusedSelectedForLeanBack(cardViewBackgroundFocusColor, cardViewBackgroundunFocusColor, itemsBGSelectedDrawable!!)
            } else null
    }

    open class BaseCardPainter(
        private val itemsTextColorStateListPrimary: ColorStateList,
        private val itemsTextColorStateListSecondary: ColorStateList,
        private val cardViewBackgroundFocusColor: Int,
        private val cardViewBackgroundunFocusColor: Int,
        private val itemsBGSelectedDrawable: Int?,
        private val itemsBGUnselectedDrawable: Int?
    ) {

        /**
         * Gives the parent a background built from the two card colors, which replaces whatever
         * background the parent had.
         */
        fun parentPainter(parent: ViewGroup) {
            parent.background = getBackgroundListFocusedUnfocused(cardViewBackgroundFocusColor, cardViewBackgroundunFocusColor)
        }

        /**
         * Unlike ListCardPainter's itemsBGDrawable, this passes the selected drawable id even when
         * it is null, with no check first.
         */
        fun paintBgView(view: View) {
            view.background = getBackgroundListFocusedUnfocusedSelectedForLeanBack(cardViewBackgroundFocusColor, cardViewBackgroundunFocusColor, itemsBGSelectedDrawable)
        }

        /**
         * Returns the same TextView so the call can be chained where the view is created.
         */
        fun paintTextItemPrimaryColors(item: TextView): TextView {
            item.setTextColor(itemsTextColorStateListPrimary)
            item.background = childItemsBGDrawable
            return item
        }

        fun paintTextItemSecondaryColors(item: TextView): TextView {
            item.setTextColor(itemsTextColorStateListSecondary)
            item.background = childItemsBGDrawable
            return item
        }

        /**
         * Both resource ids must be non-null. If either is missing, the property is null and the
         * item's background is cleared.
         */
        private val childItemsBGDrawable: Drawable?
            get() = if (itemsBGSelectedDrawable != null && itemsBGUnselectedDrawable != null) {
                getBackgroundListFocusedUnfocused(itemsBGSelectedDrawable, itemsBGUnselectedDrawable)
            } else null

    }

    class TVCardPainter(
        itemsTextColorStateListPrimary: ColorStateList,
        itemsTextColorStateListSecondary: ColorStateList,
        cardViewBackgroundFocusColor: Int,
        cardViewBackgroundunFocusColor: Int,
        itemsBGSelectedDrawable: Int?,
        itemsBGUnselectedDrawable: Int?,
        private val itemsProgressBarColor: Drawable
    ) : BaseCardPainter(itemsTextColorStateListPrimary, itemsTextColorStateListSecondary, cardViewBackgroundFocusColor, cardViewBackgroundunFocusColor, itemsBGSelectedDrawable, itemsBGUnselectedDrawable) {

        /**
         * Gives each bar its own mutated copy, built from the shared constant state, so that
         * changing one bar's drawable does not reach other bars using the same source. If the
         * source drawable has no constant state, the bar's progress drawable becomes null.
         */
        fun paintProgressBar(progressBar: ProgressBar): ProgressBar {
            val barDeawable = itemsProgressBarColor.constantState?.newDrawable()?.mutate()
            progressBar.progressDrawable = barDeawable
            return progressBar
        }
    }

    /**
     * The constructor holds colors only; drawables are loaded from the view's context on each
     * call, so one painter can serve views from any screen.
     */
    class BaseMobViewPainter constructor(
        private val mobTextPrimaryColor: Int, private val mobTextSecondaryColor: Int,
        private val mobImageBackgroundColor: Int, private val mobParentBackgroundColor: Int,
        private val mobErrorTextColor: Int, private val mobTextColorListSecondaryWithSelected: ColorStateList,
        private val mobTextColorListPrimaryWithSelected: ColorStateList, private val mobParentBackgroundSelectedColor: Int,
        private val mobBackgroundFilter: Int, private val mobImageBGColorWithEnableState: Int,
        private val mobParentBackgroundEnableColor: Int

    ) {
        fun paintTextItemPrimary(item: TextView?) {
            item?.setTextColor(mobTextPrimaryColor)
            item?.background = ColorDrawable(Color.TRANSPARENT)
        }

        fun paintTextItemSecondaryWithSelected(item: TextView?) {
            item?.setTextColor(mobTextColorListSecondaryWithSelected)
            item?.background = ColorDrawable(Color.TRANSPARENT)
        }

        fun paintTextItemPrimaryWithSelected(item: TextView?) {
            item?.setTextColor(mobTextColorListPrimaryWithSelected)
            item?.background = ColorDrawable(Color.TRANSPARENT)
        }

        fun paintTextItemSecondary(item: TextView?) {
            item?.setTextColor(mobTextSecondaryColor)
            item?.background = ColorDrawable(Color.TRANSPARENT)
        }

        fun paintTextError(item: TextView?) {
            item?.setTextColor(mobErrorTextColor)
            item?.background = ColorDrawable(Color.TRANSPARENT)
        }

        fun paintImageView(item: View) {
            // `!!` throws a NullPointerException if the resource cannot be loaded. The tint uses
            // the image background color, not a parent color.
            var drawable = item.context.getDrawable(R.drawable.path_886)!!
            drawable.setTint(mobImageBackgroundColor)
            item.background = drawable
        }

        fun paintImageViewWithEnableState(item: View) {
            var drawable = item.context.getDrawable(R.drawable.list_item_image_backgroud)!!
            drawable.setTint(mobImageBackgroundColor)

            // The resource is loaded twice so the hovered entry and the default entry are separate
            // objects, each tinted on its own.
            var drawableHover = item.context.getDrawable(R.drawable.list_item_image_backgroud)!!
            drawableHover.setTint(mobImageBGColorWithEnableState)
            val listDrawable = StateListDrawable()

            // StateListDrawable picks the first entry whose states match, so the hovered entry
            // must come first. The empty state set matches anything and works as the fallback only
            // because it is added last.
            listDrawable.addState(intArrayOf(android.R.attr.state_hovered), drawableHover)
            listDrawable.addState(intArrayOf(), drawable)
            item.background = listDrawable
        }

        fun paintTextItemPrimaryWithSecondaryLikeSelected(item: TextView?) {
            // ColorStateList also uses the first matching spec. A hovered view gets the secondary
            // color, and every other state falls through to the empty spec and gets the primary
            // color.
            var textColors = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_hovered), intArrayOf()),
                intArrayOf(mobTextSecondaryColor, mobTextPrimaryColor)
            )
            item?.setTextColor(textColors)
            item?.background = ColorDrawable(Color.TRANSPARENT)
        }

        fun paintDrawable(icon: Drawable) {
            // A single empty-state spec means the icon gets the secondary color in every state.
            var svgColors = ColorStateList(arrayOf(intArrayOf()), intArrayOf(mobTextSecondaryColor))
            DrawableCompat.setTintList(icon, svgColors)
        }

        fun paintDrawableWithPrimaryColors(icon: Drawable) {
            var svgColors = ColorStateList(arrayOf(intArrayOf()), intArrayOf(mobTextPrimaryColor))
            DrawableCompat.setTintList(icon, svgColors)
        }

        fun paintParentViewRoundedCorner(itemView: View) {
            // The view's background becomes the tinted shape resource; if the context is null,
            // `!!` throws.
            val drawable = itemView.context?.getDrawable(R.drawable.mobile_background_item_shape)!!
            drawable.setTint(mobParentBackgroundColor)
            itemView.background = drawable
        }

        fun paintParentViewRoundedCornerWithEnable(itemView: View) {
            val drawable = itemView.context?.getDrawable(R.drawable.mobile_item_list)!!
            drawable.setTint(mobParentBackgroundColor)

            val drawableSelected = itemView.context?.getDrawable(R.drawable.mobile_item_list)!!
            drawableSelected.setTint(mobParentBackgroundSelectedColor)
            val listDrawable = StateListDrawable()

            // The selected entry is added before the empty-state fallback, so selected views show
            // the selected tint. Otherwise the fallback would always win.
            listDrawable.addState(intArrayOf(android.R.attr.state_selected), drawableSelected)
            listDrawable.addState(intArrayOf(), drawable)
            itemView.background = listDrawable
        }

        fun paintParentViewRoundedCornerWith(itemView: View) {
            val drawable = itemView.context?.getDrawable(R.drawable.mobile_background_item_shape)!!
            drawable.setTint(mobParentBackgroundColor)
            itemView.background = drawable
        }

        /**
         * Neither drawable is tinted, so both show the colors defined in their resources.
         */
        fun paintParentViewRoundedCornerWithSelectedState(itemView: View) {
            val drawableDefault = itemView.context?.getDrawable(R.drawable.mobile_background_item_shape)!!

            val drawableSelected = itemView.context?.getDrawable(R.drawable.mobile_background_with_stroke)!!

            val listDrawable = StateListDrawable()

            listDrawable.addState(intArrayOf(android.R.attr.state_selected), drawableSelected)
            listDrawable.addState(intArrayOf(), drawableDefault)

            itemView.background = listDrawable
        }

        fun paintParentViewBottomRoundedCorner(itemView: View) {
            // Passes top=0 and bottom=20, so the top corners stay square and the bottom corners
            // get a 20-pixel radius.
            val drawable = getRoundedShapeForColor(mobParentBackgroundColor, 0f, 20f, 20f, 20f, 0f, 20f, 20f, 20f)
            itemView.background = drawable
        }

        fun paintSearchView(view: View) {
            val drawable = view.context?.getDrawable(R.drawable.search_background_shape_with_shadow)!!
            drawable.setTint(mobParentBackgroundColor)
            view.background = drawable
        }

        fun paintFullyRoundedBgView(view: View) {
            var drawable = view.context?.getDrawable(R.drawable.view_back_ground_fully_round_shape)!!
            // This is tinted with mobBackgroundFilter, not the parent background color that the
            // other shape methods use.
            drawable.setTint(mobBackgroundFilter)
            view.background = drawable
        }

        fun paintTopShapeViewForLibrary(view: View) {
            val drawable = view.context?.getDrawable(R.drawable.mobile_library_top_shape)!!
            drawable.setTint(mobParentBackgroundColor)
            view.background = drawable
        }

        fun mobLibPaintFiltersContainerShape(view: View) {
            // No tint is applied, so the resource's own colors and shadow show as defined.
            view.background = view.context?.getDrawable(R.drawable.list_item_with_shadow)
        }

        // Only the top and bottom radii are applied; the remaining radii are unused.
        private fun getRoundedShapeForColor(
            defaultColor: Int,
            top: Float,
            bottom: Float,
            left: Float,
            right: Float,
            oldTop: Float,
            oldBottom: Float,
            oldLeft: Float,
            oldRight: Float
        ): StateListDrawable {
            // A StateListDrawable with one empty-state entry draws the same shape in every state.
            val listDrawable = StateListDrawable()
            val drawableDefault = GradientDrawable()

            drawableDefault.shape = GradientDrawable.RECTANGLE

            // cornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left,
            // in pixels. The first four values round the top corners and the last four round the
            // bottom corners.
            drawableDefault.cornerRadii = floatArrayOf(top, top, top, top,
                bottom, bottom, bottom, bottom)

            drawableDefault.setColor(defaultColor)
            listDrawable.addState(intArrayOf(), drawableDefault)
            return listDrawable
        }

        /**
         * The cast throws a ClassCastException for views that are not AppCompatTextView. The
         * drawable goes in the end (right) slot at its intrinsic size, and the start, top and
         * bottom slots are cleared.
         */
        fun paintDrawableWithSelectedUnSelectedState(view: View, arrowUp: Drawable?, arrowDown: Drawable?) {
            (view as AppCompatTextView).setCompoundDrawablesWithIntrinsicBounds(null, null, getBackgroundListSelectedUnselectedDrawable(arrowUp, arrowDown), null)
        }

        fun paintBackGroundShapeViewForPlayer(backGroundShapeView: View?) {
            // A plain rectangle with square corners is created on each call. A null view makes the
            // call a no-op.
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            drawable.setColor(mobParentBackgroundColor)
            backGroundShapeView?.background = drawable
        }

        /**
         * A null icon fails at once with a NullPointerException. Selected icons get the primary
         * color; all other states get the secondary color through the empty-state fallback.
         */
        fun paintDrawableWithPrimaryColorsWithSelected(icon: Drawable?) {
            if (icon == null) {
                throw NullPointerException()
            }
            var svgColors = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(mobTextPrimaryColor, mobTextSecondaryColor))
            DrawableCompat.setTintList(icon, svgColors)
        }

    }

    /*
     * Builders and painters that arrange Android views and give them state-dependent colors and
     * backgrounds. NavigationBarBuilder appends items to a ConstraintLayout, then build lays them out
     * as a packed horizontal chain and pins a selector strip under the chosen item; changeSelection
     * later moves that strip with an animated transition. Both methods share one ConstraintSet, and
     * each clones the container's current layout into it before editing. The other builders add or
     * style text and image items. The painters apply color state lists and selector drawables to views
     * and drawables that already exist.
     */
    /**
     * Only code in the same module can construct this, through the internal constructor. The
     * selector and background view stay null until addSelector or addBgView sets them. build and
     * changeSelection both read those references.
     */
    class NavigationBarBuilder internal constructor(
        private val container: ConstraintLayout,
        private val itemsTextColorStateList: ColorStateList,
        private val nbMobileTextColorStateList: ColorStateList,
        private val itemsBGSelectedDrawable: Drawable?,
        private val itemsBGUnselectedDrawable: Drawable?,
        private val constraintSet: ConstraintSet = ConstraintSet(),
        private var selector: AppCompatImageView? = null,
        private var bgView: AppCompatImageView? = null
    ) {

        fun addItem(item: TextView): NavigationBarBuilder {
            item.isAllCaps = false
            item.setBackgroundColor(Color.TRANSPARENT)
            // Appending at childCount keeps the order of insertion, and build later uses that
            // child order as the left-to-right order of the chain.
            container.addView(item, container.childCount)
            return this
        }

        fun addSelector(item: AppCompatImageView): NavigationBarBuilder {
            selector = item
            container.addView(item, container.childCount)
            return this
        }

        fun addBgView(item: AppCompatImageView): NavigationBarBuilder {
            bgView = item
            // If the view is already a child, it is removed and then re-added, which moves it to
            // the end of the child list. If it is not a child, the remove does nothing.
            container.removeView(bgView)
            container.addView(item, container.childCount)
            return this
        }

        fun build(selectedView: View? = null): ConstraintLayout {
            // Cloning first keeps any constraints the layout already has, so the edits below only
            // add to them.
            constraintSet.clone(container)
            val painter = AppPainter
            // ids of all children except the selector and the background view
            val ids = container.children.map { it.id }.filter {
                // The selector and the background view are excluded, so only the navigation items
                // join the chain. If either view was never added, its check passes every id.
                selector?.let { s -> it != s.id } ?: true &&
                        bgView?.let { b -> it != b.id } ?: true
            }.toList().toIntArray()

            // With zero or one navigation item, no constraints are edited, and applyTo only
            // reapplies the cloned layout.
            if (ids.size > 1) {
                ids.forEach {
                    // The raised Z draws the items above the selector and background views,
                    // whatever their child order.
                    constraintSet.setTranslationZ(it, 5f)
                    constraintSet.connect(it, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    constraintSet.connect(it, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    // MATCH_CONSTRAINT between the parent's top and bottom makes each item as tall
                    // as the bar, while its width follows its own content.
                    constraintSet.constrainHeight(it, ConstraintSet.MATCH_CONSTRAINT)
                    constraintSet.constrainWidth(it, ConstraintSet.WRAP_CONTENT)
                }
                // CHAIN_PACKED groups the items side by side and centers the group between the
                // parent's left and right edges.
                constraintSet.createHorizontalChain(
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT,
                    ids,
                    null,
                    ConstraintSet.CHAIN_PACKED
                )
                // The selector must already have been added through addSelector before build
                // reaches this branch.
                constraintSet.connect(selector!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                constraintSet.connect(
                    selector!!.id,
                    ConstraintSet.LEFT,
                    selectedView?.id ?: ids[0],
                    ConstraintSet.LEFT
                )
                constraintSet.connect(
                    selector!!.id,
                    ConstraintSet.RIGHT,
                    selectedView?.id ?: ids[0],
                    ConstraintSet.RIGHT
                )
                // A percent height only takes effect together with the MATCH_CONSTRAINT height set
                // next. For a bar 100 px tall, the selector is about 11 px high and sits on the
                // bottom edge.
                constraintSet.constrainPercentHeight(selector!!.id, 0.11f)
                constraintSet.constrainHeight(selector!!.id, ConstraintSet.MATCH_CONSTRAINT)
                // MATCH_CONSTRAINT width, between the left and right edges of the target item,
                // makes the selector exactly as wide as that item.
                constraintSet.constrainWidth(selector!!.id, ConstraintSet.MATCH_CONSTRAINT)
            }

            constraintSet.applyTo(container)
            return container
        }

        fun buildMobile(): ConstraintLayout {
            return container
        }

        /**
         * The id must be one of the chained items, and addSelector must have been called before
         * this.
         */
        fun changeSelection(id: Int) {
            constraintSet.clone(container)
            // The old horizontal anchors are cleared first so that only the new item's edges
            // position the selector.
            constraintSet.clear(selector!!.id, ConstraintSet.LEFT)
            constraintSet.clear(selector!!.id, ConstraintSet.RIGHT)
            constraintSet.connect(selector!!.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT)
            constraintSet.connect(selector!!.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT)
            // The transition has to begin before applyTo, so that the jump to the new item is
            // animated instead of happening at once.
            TransitionManager.beginDelayedTransition(container)
            constraintSet.applyTo(container)
        }

        private fun getItemsBGDrawable(): Drawable? {
            // Both drawables must be present, or the result is null. Only the selected drawable is
            // passed on, and the other state gets a transparent color.
            if (itemsBGSelectedDrawable == null || itemsBGUnselectedDrawable == null)
                return null

            return getBackgroundListSelectedUnselected(
                itemsBGSelectedDrawable,
                ColorDrawable(Color.TRANSPARENT)
            )
        }

        fun addNavigationItemWithImgAndDesc(navigationBarItemWithImgAndDesc: NavigationBarItemWithImgAndDesc) {
        }
    }

    class CardViewBuilder internal constructor(
        private val cardView: CardView,
        private val itemsTextColorStateList: ColorStateList,
        private val itemsBGSelectedDrawable: Int?,
        private val itemsBGUnselectedDrawable: Int?
    ) {
        /**
         * The item goes into the container passed in, not into cardView. build simply returns the
         * card.
         */
        fun addItem(item: TextView, container: ViewGroup): CardViewBuilder {
            item.setTextColor(itemsTextColorStateList)
            // When either drawable id is missing, the background is null, which removes any
            // background the item had.
            item.background = getItemsBGDrawable()
            container.addView(item)
            return this
        }

        fun addItem(item: ImageView, container: ViewGroup): CardViewBuilder {
            container.addView(item)
            return this
        }

        fun build(): CardView {
            return cardView
        }

        private fun getItemsBGDrawable(): Drawable? {
            if (itemsBGSelectedDrawable == null || itemsBGUnselectedDrawable == null)
                return null
            return getBackgroundListFocusedUnfocused(itemsBGSelectedDrawable, itemsBGUnselectedDrawable)
        }
    }

    class CategoryViewBuilder internal constructor(
        private val container: View,
        private val itemsTextColorStateList: ColorStateList,
        private val itemsBGFocusedDrawable: Int?,
        private val itemsBGUnFocusedDrawable: Int?,
        private val itemsBGSelectedDrawable: Int?
    ) {

        /**
         * This only styles the item and does not add it to the container. The background always
         * comes from the fixed tv_category_bg_selector resource.
         */
        fun addItem(item: TextView): CategoryViewBuilder {
            item.setTextColor(itemsTextColorStateList)
            item.gravity = Gravity.CENTER
            item.textAlignment = View.TEXT_ALIGNMENT_CENTER
            item.includeFontPadding = false
            // getDrawable returns a new instance for each call, so items do not share the state of
            // a single drawable.
            item.background =
                    item.context.getDrawable(R.drawable.tv_category_bg_selector)
            return this
        }

        fun build(): View {
            return container
        }
    }

    /**
     * Overload resolution uses the argument's static type. A Button declared as Button gets the
     * button selector, but the same Button passed as a View only gets the category background.
     */
    class StbBaseCategoryViewPainter internal constructor(
        private val itemsTextColorStateList: ColorStateList,
        private val itemsBGFocusedDrawable: Int?,
        private val itemsBGUnFocusedDrawable: Int?,
        private val itemsBGSelectedDrawable: Int?,
        private val itemsTextColorStateListWithRoyalBlueSelectedColor: ColorStateList
    ) {
        fun paint(item: TextView) {
            item.setTextColor(itemsTextColorStateList)
            item.background = item.context.getDrawable(R.drawable.tv_category_bg_selector)
        }

        fun paint(item: TextAndImageView) {
            item.mTextView?.setTextColor(itemsTextColorStateList)
            item.background = item.context.getDrawable(R.drawable.tv_category_bg_selector)
        }

        /**
         * The text color comes from the stb_vod_category_color_selector resource instead of the
         * constructor's list.
         */
        fun paintWithHovered(item: TextAndImageView) {
            item.mTextView?.setTextColor(item.context.resources.getColorStateList(R.color.stb_vod_category_color_selector))
            item.background = item.context.getDrawable(R.drawable.tv_category_bg_selector)
        }

        fun paint(item: Button) {
            item.setTextColor(itemsTextColorStateList)
            item.background = item.context.getDrawable(R.drawable.stb_button_background_selector)
        }

        fun paint(item: View) {
            item.background = item.context.getDrawable(R.drawable.tv_category_bg_selector)
        }

        fun paintDrawable(drawable: Drawable) {
            // The tint changes with the drawable's state according to the text color list, so
            // icons match the text they sit next to.
            DrawableCompat.setTintList(drawable, itemsTextColorStateList)
        }

        fun paintDrawableWithSelectedRoyal(drawable: Drawable) {
            DrawableCompat.setTintList(drawable, itemsTextColorStateListWithRoyalBlueSelectedColor)
        }

        fun setColorStateListToDrawable(drawable: Drawable) {
            DrawableCompat.setTintList(drawable, itemsTextColorStateList)
        }

        fun setColorStateListToDrawableWithHovered(icon: Drawable?, context: Context) {
            // A null icon is skipped and nothing is tinted.
            icon?.let {
                DrawableCompat.setTintList(
                    icon,
                    context.resources.getColorStateList(R.color.stb_vod_category_color_selector)
                )
            }
        }

        fun paintTextViewWithSelectedShape(item: TextView) {
            item.setTextColor(itemsTextColorStateListWithRoyalBlueSelectedColor)
            item.background = item.context.getDrawable(R.drawable.stb_bg_selector_selected_npvr_view)
        }

        private fun getItemsBGDrawable(): Drawable? {
            // When there is no selected drawable, the result is null. Otherwise, the unfocused id
            // is required to be non-null.
            if (itemsBGSelectedDrawable == null)
                return null
            return getBackgroundListDefaultSelectedFocusedShapeRectangle(
                itemsBGUnFocusedDrawable!!,
                itemsBGSelectedDrawable
            )
        }
    }

    class MobileCatchupViewPainter internal constructor(
        private val itemsTextColorStateList: ColorStateList,
        private val itemsBGFocusedDrawable: Int?,
        private val itemsBGUnFocusedDrawable: Int?,
        private val itemsBGSelectedDrawable: Int?
    ) {
        fun paint(item: TextView) {
            item.setTextColor(itemsTextColorStateList)
            item.background = item.context.getDrawable(R.drawable.tv_category_bg_selector)
        }

        fun paint(item: View) {
            // A null result here clears the view's background. The TextView overload above uses
            // the fixed category selector instead.
            item.background = getItemsBGDrawable()
        }

        private fun getItemsBGDrawable(): Drawable? {
            if (itemsBGSelectedDrawable == null)
                return null
            return getBackgroundListDefaultSelectedFocusedShapeRectangle(
                itemsBGUnFocusedDrawable!!,
                itemsBGSelectedDrawable
            )
        }
    }

    /*
     * Groups painter classes that apply theme colors, color state lists and drawables to Android views
     * on mobile, EPG and set-top screens. ViewsFabric keeps its color values as private fields, and
     * each nested painter gets its own values through its constructor and reads them only when a paint
     * method is called with a view. Several EPG methods skip their stored values and resolve colors
     * from theme attributes of the view's context or a passed Context, so the result follows that
     * Context's theme. Painters keep no view references, so one instance can paint any number of
     * views.
     */

    /*
     * Builds text color lists and background drawables for TV-style buttons and text views, using
     * colors taken from theme attributes. Each paint method asks getColorFromAttr for two to four
     * colors through the view's own context and passes them to the private
     * getColorStateListAllCombination. That method orders the state entries so focus beats hover with
     * selection, then hover, activation and selection, and it ends with a default that matches
     * anything. The button helpers also set drawable backgrounds and fixed padding, and they take
     * their text and circle-background colors from the painter's own fields. Every method except
     * paintTextColorSelectedUnselected accepts a null view and then does nothing, and the methods need
     * no particular call order.
     */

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

        /**
         * Sets the VOD preview state-list drawable as the background, then applies the shared text
         * color field.
         */
        fun paintButtonVodPreview(button: AppCompatButton?) {
            button?.apply {
                background = context?.getDrawable(R.drawable.button_state_list_vod_preview)
            }
            button?.apply {
                setTextColor(buttonsTextColorStateList)
            }
        }

        /**
         * Unlike the VOD preview variant, the text color comes from theme attributes through
         * paintTextColorFocusUnfocusAccentInButtons, so it follows the theme of the button's
         * context.
         */
        fun paintButtonTvShowCard(button: AppCompatButton?) {
            button?.apply {
                background = context?.getDrawable(R.drawable.button_state_list_tv_show_card)
            }
            paintTextColorFocusUnfocusAccentInButtons(button)
        }

        /**
         * Gives a list of [focused] then the empty default: focused views get the in-buttons color
         * and all other views get the inactive color.
         */
        fun paintTextColorFocusUnfocusAccentInButtons(button: TextView?) {
            button?.apply {
                val textColorAccent = context.getColorFromAttr(R.attr.tv_theme_in_buttons_text_color)
                val textColorSecondary = context.getColorFromAttr(R.attr.tv_theme_text_in_buttons_inactive_color)
                setTextColor(getColorStateListAllCombination(defaultColor = textColorSecondary, focusColor = textColorAccent))
            }
        }

        /**
         * The focusedSelectedColor entry matches on focused plus enabled, so an enabled focused
         * view gets the in-buttons color. A disabled focused view falls through to the plain
         * focused entry and gets the inactive color. Selected views, hovered or not, get the
         * inactive color, and all other views get the in-buttons color.
         */
        fun paintTextColorFocusUnfocusHoveredAccentInButtons(button: TextView?) {
            button?.apply {
                val textColorSecondary = context.getColorFromAttr(R.attr.tv_theme_text_in_buttons_inactive_color)
                val textColorActive = context.getColorFromAttr(R.attr.tv_theme_in_buttons_text_color)
                val textColorAccent = context.getColorFromAttr(R.attr.tv_theme_in_buttons_text_color)
                setTextColor(getColorStateListAllCombination(
                        focusColor = textColorSecondary,
                        defaultColor = textColorActive,
                        selectedColor = context.getColorFromAttr(R.attr.tv_theme_text_in_buttons_inactive_color),
                        focusedSelectedColor = textColorAccent
                ))
            }
        }

        /**
         * Only selection changes the color; focus has no entry here, so a focused but unselected
         * view keeps the inactive default.
         */
        fun paintTextColorFocusUnfocusSelectInButtons(button: TextView?) {
            button?.apply {
                val textColorSecondary = context.getColorFromAttr(R.attr.tv_theme_text_in_buttons_inactive_color)
                val textColorAccent = context.getColorFromAttr(R.attr.tv_theme_in_buttons_text_color)
                setTextColor(getColorStateListAllCombination(defaultColor = textColorSecondary, selectedColor = textColorAccent))
            }
        }

        /**
         * The hovered entry comes before the activated one, but both use the in-buttons color, so
         * hovered, activated or both give the same result; all other views get the inactive color.
         */
        fun paintTextColorHoveredDefaultActivatedAccentInButtons(button: TextView?) {
            button?.apply {
                val textColorAccentMain = context.getColorFromAttr(R.attr.tv_theme_in_buttons_text_color)
                val textColorSecondary = context.getColorFromAttr(R.attr.tv_theme_text_in_buttons_inactive_color)
                val textColorAccent = context.getColorFromAttr(R.attr.tv_theme_in_buttons_text_color)
                setTextColor(getColorStateListAllCombination(
                        defaultColor = textColorSecondary,
                        activatedColor = textColorAccentMain, hoveredColor = textColorAccent
                ))
            }
        }

        /**
         * Example: a view that is hovered and selected hits the hovered+selected entry first and
         * gets the in-buttons color. A view that is only hovered gets the inactive color.
         * Selected-only and default views get the in-buttons color.
         */
        fun paintTextColorHoveredUnfocusMainInButtons(button: TextView?) {
            button?.apply {
                val textColorAccent = context.getColorFromAttr(R.attr.tv_theme_in_buttons_text_color)
                val textColorSecondary = context.getColorFromAttr(R.attr.tv_theme_text_in_buttons_inactive_color)
                val textColorMain = context.getColorFromAttr(R.attr.tv_theme_in_buttons_text_color)
                setTextColor(getColorStateListAllCombination(
                        selectedColor = textColorAccent,
                        defaultColor = textColorMain, hoveredColor = textColorSecondary
                ))
            }
        }

        /**
         * The default is the main text color; a hovered or activated view switches to the
         * in-buttons color.
         */
        fun paintTextColorHoveredDefaultActivatedInButtonsMain(button: TextView?) {
            button?.apply {
                val textColorActive = context.getColorFromAttr(R.attr.tv_theme_in_buttons_text_color)
                val textColorAccent = context.getColorFromAttr(R.attr.tv_theme_in_buttons_text_color)
                val textColorMain = context.getColorFromAttr(R.attr.tv_theme_main_text_color)
                setTextColor(getColorStateListAllCombination(
                        defaultColor = textColorMain,
                        activatedColor = textColorAccent, hoveredColor = textColorActive
                ))
            }
        }

        /**
         * Builds a list with one entry whose empty state set matches every state, so the main text
         * color shows whatever the focus, hover or selection.
         */
        fun paintTextColor(button: TextView?) {
            button?.apply {
                val textColorMain = context.getColorFromAttr(R.attr.tv_theme_main_text_color)
                setTextColor(getColorStateListAllCombination(defaultColor = textColorMain))
            }
        }

        /**
         * Default and selection both use the in-buttons color. Only a view that is hovered but not
         * selected drops to the inactive color, because the hovered+selected entry is matched
         * first.
         */
        fun paintTextColorHoveredUnfocusSecondaryInButtons(button: TextView?) {
            button?.apply {
                val textColorSecondary = context.getColorFromAttr(R.attr.tv_theme_in_buttons_text_color)
                val textColorMain = context.getColorFromAttr(R.attr.tv_theme_in_buttons_text_color)
                val textColorDefault = context.getColorFromAttr(R.attr.tv_theme_text_in_buttons_inactive_color)
                setTextColor(getColorStateListAllCombination(
                        defaultColor = textColorSecondary,
                        selectedColor = textColorMain, hoveredColor = textColorDefault
                ))
            }
        }

        /**
         * The first positional argument is the default, so unfocused views show the secondary text
         * color and focused views show the in-buttons color.
         */
        fun paintTextColorFocusInButtonsUnfocusSecondary(button: TextView?) {
            button?.apply {
                val textColorAvitive = context.getColorFromAttr(R.attr.tv_theme_in_buttons_text_color)
                val textColorActive = context.getColorFromAttr(R.attr.tv_theme_secondary_text_color)
                setTextColor(getColorStateListAllCombination(textColorActive, focusColor = textColorAvitive))
            }
        }

        /**
         * The focused entry comes before the activated one, so a view that is both focused and
         * activated shows the in-buttons color. An activated view without focus shows the inactive
         * color, and the default is the in-buttons color.
         */
        fun paintTextColorFocusedActivatedUnfocusInButtons(button: TextView?) {
            button?.apply {
                val textColorDefault = context.getColorFromAttr(R.attr.tv_theme_text_in_buttons_inactive_color)
                val textColorSecondary = context.getColorFromAttr(R.attr.tv_theme_in_buttons_text_color)
                val textColorActive = context.getColorFromAttr(R.attr.tv_theme_in_buttons_text_color)
                setTextColor(getColorStateListAllCombination(
                        activatedColor = textColorDefault,
                        focusColor = textColorSecondary, defaultColor = textColorActive
                ))
            }
        }

        /**
         * The focused color here is custom_theme_accent_color rather than the in-buttons color,
         * and the default is the main text color.
         */
        fun paintTextColorFocusUnfocusAccentSecondaryTextColor(button: TextView?) {
            button?.apply {
                val textColorMain = context.getColorFromAttr(R.attr.tv_theme_main_text_color)
                val textColorAccent = context.getColorFromAttr(R.attr.custom_theme_accent_color)
                setTextColor(getColorStateListAllCombination(textColorMain, focusColor = textColorAccent))
            }
        }

        /**
         * Uses the nav menu attributes. A focused and selected item shows the focus color, because
         * the focused entry comes before both selected entries.
         */
        fun paintTextColorNavMenu(button: TextView?) {
            button?.apply {

                val textColorFocused = context.getColorFromAttr(R.attr.tv_nav_menu_focus_text_color)
                val textColorDefault = context.getColorFromAttr(R.attr.tv_nav_menu_default_text_color)
                val textColorSelect = context.getColorFromAttr(R.attr.tv_nav_menu_select_text_color)

                setTextColor(getColorStateListAllCombination(
                        focusColor = textColorFocused,
                        defaultColor = textColorDefault, selectedColor = textColorSelect
                ))
            }
        }

        /**
         * The default is the main text color, focus gives the in-buttons color and selection gives
         * the secondary text color; a view that is both focused and selected shows the focus
         * color.
         */
        fun paintTextColorFocusUnfocusSelectedInButtonsAccentSecondaryText(button: TextView?) {
            button?.apply {
                val textColorAccent = context.getColorFromAttr(R.attr.tv_theme_in_buttons_text_color)
                val textColorMain = context.getColorFromAttr(R.attr.tv_theme_secondary_text_color)
                val textColorSecondary = context.getColorFromAttr(R.attr.tv_theme_main_text_color)
                setTextColor(getColorStateListAllCombination(
                        defaultColor = textColorSecondary,
                        focusColor = textColorAccent, selectedColor = textColorMain
                ))
            }
        }

        /**
         * The hovered entry comes before the activated one. A view that is hovered and activated
         * shows the in-buttons color, an activated view without hover shows the secondary text
         * color, and all other views show the main text color.
         */
        fun paintTextColorHoveredUnFocusSelectedInButtonsSecondaryMainText(button: TextView?) {
            button?.apply {
                val textColorAccent = context.getColorFromAttr(R.attr.tv_theme_in_buttons_text_color)
                val textColorMain = context.getColorFromAttr(R.attr.tv_theme_secondary_text_color)
                val textColorSecondary = context.getColorFromAttr(R.attr.tv_theme_main_text_color)
                setTextColor(getColorStateListAllCombination(
                        defaultColor = textColorSecondary,
                        activatedColor = textColorMain, hoveredColor = textColorAccent
                ))
            }
        }

        /**
         * The button is non-null here. The default arguments are evaluated on each call from the
         * button's context, and both read the in-buttons attribute, so with no overrides every
         * state gets the same color.
         */
        fun paintTextColorSelectedUnselected(
                button: TextView, selectedColor: Int = button.context.getColorFromAttr(R.attr.tv_theme_in_buttons_text_color),
                defaultColor: Int = button.context.getColorFromAttr(R.attr.tv_theme_in_buttons_text_color)
        ) {
            button.apply {
                setTextColor(getColorStateListAllCombination(defaultColor = defaultColor, selectedColor = selectedColor))
            }
        }

        /**
         * The default is the main text color; focus and selection both give the in-buttons color,
         * so the ordering between them has no visible effect.
         */
        fun paintTextColorFocusUnfocusSelectedMainInButtonsInButtons(button: TextView?) {
            button?.apply {
                val textColorSelected = context.getColorFromAttr(R.attr.tv_theme_in_buttons_text_color)
                val textColorFocused = context.getColorFromAttr(R.attr.tv_theme_main_text_color)
                val textColorDefault = context.getColorFromAttr(R.attr.tv_theme_in_buttons_text_color)
                setTextColor(getColorStateListAllCombination(
                        defaultColor = textColorFocused,
                        focusColor = textColorSelected, selectedColor = textColorDefault
                ))
            }
        }

        // Earlier entries win; the trailing empty state set carries the default color.
        private fun getColorStateListAllCombination(
                defaultColor: Int,
                focusColor: Int? = null,
                selectedColor: Int? = null,
                focusedSelectedColor: Int? = null,
                hoveredColor: Int? = null,
                activatedColor: Int? = null
        ): ColorStateList {
            // Kotlin array plus returns a new array, which is why both are var. Each branch
            // appends exactly one state set and one color, so indexes stay aligned, and
            // ColorStateList uses the first entry whose state set the view satisfies.
            var states = arrayOf<IntArray>()
            var colors = intArrayOf()

            // Requires both focused and enabled, so it wins over the plain focused entry only for
            // enabled views.
            focusedSelectedColor?.let {
                states += intArrayOf(android.R.attr.state_focused, android.R.attr.state_enabled)
                colors += it
            }

            focusColor?.let {
                states += intArrayOf(android.R.attr.state_focused)
                colors += it
            }

            // The selected color is added twice. This entry pairs it with hover so it outranks
            // hoveredColor when a view is both hovered and selected; the second entry below covers
            // plain selection.
            selectedColor?.let {
                states += intArrayOf(android.R.attr.state_hovered, android.R.attr.state_selected)
                colors += it
            }

            hoveredColor?.let {
                states += intArrayOf(android.R.attr.state_hovered)
                colors += it
            }

            activatedColor?.let {
                states += intArrayOf(android.R.attr.state_activated)
                colors += it
            }

            // Places plain selection after hover and activation, so a view that is activated and
            // selected takes activatedColor when one is given.
            selectedColor?.let {
                states += intArrayOf(android.R.attr.state_selected)
                colors += it
            }

            // The empty state set matches any state, so it must stay last; an entry added after it
            // could never be matched. With only defaultColor given, this is the whole list.
            states += intArrayOf()
            colors += defaultColor

            return ColorStateList(states, colors)
        }

        /**
         * Uses the general button_state_list drawable as the background and the shared field for
         * text color.
         */
        fun paintButtonWithCustomPadding(button: Button?, customPadding: Int) {
            button?.apply {
                background = context?.getDrawable(R.drawable.button_state_list)
            }
            button?.apply {
                setTextColor(buttonsTextColorStateList)
            }
            button?.apply {
                // setPadding takes raw pixels: this sets 15 pixels on the left and right and none
                // on the top and bottom.
                setPadding(15, 0, 15, 0)
            }
        }

        /**
         * Builds the background from the unfocused and focused color fields with isCricle set to
         * true, applies the shared text color, and sets padding of 20 pixels horizontally and 15
         * vertically.
         */
        fun paintCircleButton(button: Button?) {
            button?.apply {
                background = getBackgroundListDefaultSelectedFocusedShapeRectangle(buttonBgUnFocusColor, buttonBgFocusColor, isCircle = true)
            }
            button?.apply {
                setTextColor(buttonsTextColorStateList)
            }
            button?.apply {
                setPadding(20, 15, 20, 15)
            }
        }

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
            val buttonBgFocusColor = getColorByIndex(colorIndex, context)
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
