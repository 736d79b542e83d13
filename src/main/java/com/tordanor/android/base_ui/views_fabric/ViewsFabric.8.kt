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
package com.tordanor.android.base_ui.views_fabric

import android.content.res.ColorStateList
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.utils.getColorFromAttr

/**
 * Holds a nullable color-list field and the nested painter; the painter is not an inner class, so
 * it is created without a ViewsFabric instance and cannot read this outer field.
 */
class ViewsFabric {
    private var buttonsTextColorStateList: ColorStateList? = null

    // Applies theme-based text colors and button backgrounds.
    class BaseStbViewPainter {
        /**
         * Unfocused and focused colors that paintCircleButton passes to its background builder;
         * both start at 0.
         */
        private var buttonBgFocusColor: Int = 0
        private var buttonBgUnFocusColor: Int = 0
        /**
         * Text color list shared by paintButtonVodPreview, paintButtonWithCustomPadding and
         * paintCircleButton, which apply it as is instead of building one from attributes.
         */
        private var buttonsTextColorStateList: ColorStateList? = null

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
                background = getBackgroundListDefaultSelectedFocusedShapeRectangle(buttonBgUnFocusColor, buttonBgFocusColor, isCricle = true)
            }
            button?.apply {
                setTextColor(buttonsTextColorStateList)
            }
            button?.apply {
                setPadding(20, 15, 20, 15)
            }
        }
    }
}
