/*
 * The kinds of button ViewsFabric.getButton can build.
 */
package com.tordanor.android.base_ui.views_fabric

enum class ButtonsStyle {
    Button,
    DisabledButton,
    SearchButton,
    LargeButton,
    SmallButton,
    KeyboardButton
}
