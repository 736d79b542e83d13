/*
 * Builds color and drawable state lists that switch a view's text color or background by focus,
 * selection, hover, enablement or window focus. ColorStateList and StateListDrawable both use the
 * first entry whose states match the view, so entries added earlier take priority. An empty state
 * set matches everything, so wherever it appears it is placed last as the fallback. The
 * theme-attribute helper resolves two colors and hands them to the plain focused/unfocused
 * builder.
 */
package com.tordanor.android.base_ui.views_fabric

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.TypedValue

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
    // Both entries use the RING shape with the same radii and differ only in color.
    selectedBackground.shape = GradientDrawable.RING
    selectedBackground.cornerRadii = floatArrayOf(20F, 20F, 20F, 20F, 20F, 20F, 20F, 20F)
    selectedBackground.setColor(selectedColor)

    states.addState(intArrayOf(android.R.attr.state_selected), selectedBackground)

    val defaultBackground = GradientDrawable()
    defaultBackground.shape = GradientDrawable.RING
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
