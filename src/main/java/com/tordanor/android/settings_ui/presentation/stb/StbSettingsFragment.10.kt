/*
 * Builds the set-top-box settings screen: it looks up the header, edit-profile, themes, network
 * diagnostic and player panels in the fragment's view, attaches listeners to them and switches
 * their visibility as the user moves between sections. The theme panel reads the current theme
 * from the theme observable, and that value picks both the themes button label and the preselected
 * theme item. The three focus helpers use FocusFinder on the theme item container to tell whether
 * a D-pad move stays among its items. The setUp methods read from view, so the view hierarchy must
 * exist first, and the focus helpers need setUpThemesLayout to have assigned the container.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.view.FocusFinder
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.lifecycle.viewModelScope
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_ui.main_frame.MainFramePresenterOwner
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.stb.net_diagnostic.NetworkDiagnosticLayout
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_ui.R
import java.util.regex.Pattern

class StbSettingsFragment : StbBaseMvvmFragment<StbSettingsViewModel>() {

    private lateinit var stbEditProfileView: ConstraintLayout

    private lateinit var stbSettingsHeaderView: View

    lateinit var stbProfileNameButton: AppCompatButton

    /**
     * These views stay null until the matching setUp method finds them in the inflated view, so
     * every use goes through a safe call.
     */
    private var stbThemesButton: AppCompatButton? = null
    private var stbNetworkButton: AppCompatButton? = null
    private var stbPlayerBtn: AppCompatButton? = null

    private var atbSubsContent: ViewGroup? = null
    private var atbTimeFormatContent: ViewGroup? = null
    private var atbAudioContent: ViewGroup? = null
    private var stbPlayerContent: ViewGroup? = null
    private var stbNetworkParentContainer: ViewGroup? = null

    lateinit var baseStbViewPainter: ViewsFabric.BaseStbViewPainter

    private lateinit var stbScrollView: ScrollView
    private var themesScrollView: ScrollView? = null
    private var stbThemesLayout: ConstraintLayout? = null
    private var themesItemsContainer: ConstraintLayout? = null
    private var stbNetworkLayout: NetworkDiagnosticLayout? = null

    private var stbDefaultPlayerBtn: AppCompatButton? = null
    private var stbCustomPlayerBtn: AppCompatButton? = null

    /**
     * Must be assigned before setUpPlayerLayout runs, or reading it there throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var playerChooseClickListener: View.OnClickListener
    private val themeItemKeyListener: View.OnKeyListener
    private val themItemClickListener: View.OnClickListener

    private fun isNameValid(name: String): Boolean {
        // Allows 3 to 16 characters that are letters, digits, whitespace or hyphens. For example,
        // "Tom-1" matches, while "Ab" (too short) and "Tom_1" (underscore) do not.
        val pattern = Pattern.compile("^[\\p{L}\\p{N}\\s-]{3,16}$")
        return name.isNotEmpty() && pattern.matcher(name).matches()
    }

    private fun showSettingsHeaderView() {
        stbSettingsHeaderView.visibility = View.VISIBLE
    }

    private fun hideSettingsHeaderView() {
        stbSettingsHeaderView.visibility = View.GONE
    }

    /**
     * Hides the header while the edit panel is open and moves focus onto the name button, so D-pad
     * input starts there.
     */
    fun showEditProfileLayout() {
        stbEditProfileView.visibility = View.VISIBLE
        hideSettingsHeaderView()
        stbProfileNameButton.requestFocus()
    }

    private fun showThemeLayout() {
        // Every other content panel and the main scroll view are set to GONE, so only the themes
        // panel can take focus.
        stbThemesLayout?.isFocusable = true
        stbScrollView.visibility = View.GONE
        atbSubsContent?.visibility = View.GONE
        atbTimeFormatContent?.visibility = View.GONE
        atbAudioContent?.visibility = View.GONE
        stbNetworkLayout?.visibility = View.GONE
        stbThemesLayout?.visibility = View.VISIBLE
    }

    /**
     * Only the main scroll view comes back. The subtitle, time format, audio and network panels
     * hidden by showThemeLayout stay GONE.
     */
    private fun hideThemeLayout() {
        stbThemesLayout?.visibility = View.GONE
        stbScrollView.visibility = View.VISIBLE
    }

    private fun setUpThemesLayout() {
        // If the observable or its value is null, the button falls back to the default light label
        // and no theme item is marked selected.
        val currTheme = getThemeObservable()?.getThemeDataForObserve()?.value
        stbThemesLayout = view?.findViewById(R.id.stb_settings_themes_ui)
        themesScrollView = stbThemesLayout?.findViewById(R.id.stb_settings_themes_ui_scrollview)
        themesScrollView?.isSmoothScrollingEnabled = true
        stbThemesButton = view!!.findViewById(R.id.stb_settings_themes_button_content_view)
        stbThemesButton?.text = getThemeNameByAppThemeItem(currTheme)

        themesItemsContainer = stbThemesLayout?.findViewById(R.id.stb_settings_themes_items_container)
        // Every direct child of the container gets the same two listeners, so those listeners have
        // to tell items apart by the view they receive.
        themesItemsContainer?.children?.forEach {
            it.setOnClickListener(themItemClickListener)
            it.setOnKeyListener(themeItemKeyListener)
        }
        currTheme?.let { setThemeItemSelectedByAppThemeItem(it) }
    }

    private fun isNextFocusLeftPossibleForThemeItem(): Boolean {
        var returnResult = false
        // The !! throws if setUpThemesLayout has not yet assigned the container. When the
        // container does not hold focus, the result stays false.
        themesItemsContainer!!.let {
            if (it.hasFocus()) {
                val searchedView = FocusFinder.getInstance().findNextFocus(it, it.focusedChild, View.FOCUS_LEFT)
                // The search is limited to the container, and the result counts only if it is a
                // direct child. A match from inside a nested child gives -1 and therefore false.
                if (searchedView != null && it.indexOfChild(searchedView) != -1) {
                    returnResult = true
                }
            }
        }
        return returnResult
    }

    private fun isNextFocusDownPossibleForThemeItem(): Boolean {
        var returnResult = false
        themesItemsContainer!!.let {
            if (it.hasFocus()) {
                val searchedView = FocusFinder.getInstance().findNextFocus(it, it.focusedChild, View.FOCUS_DOWN)
                if (searchedView != null && it.indexOfChild(searchedView) != -1) {
                    returnResult = true
                }
            }
        }
        return returnResult
    }

    private fun isNextFocusUPPossibleForThemeItem(): Boolean {
        var returnResult = false
        themesItemsContainer!!.let {
            if (it.hasFocus()) {
                val searchedView = FocusFinder.getInstance().findNextFocus(it, it.focusedChild, View.FOCUS_UP)
                // Moving up onto either of these two items resets the themes scroll view to the
                // top, whether or not the method returns true.
                if (searchedView != null
                    && (searchedView.id == R.id.stb_theme_item_default_item
                            || searchedView.id == R.id.stb_theme_item_calm_sunset)
                ) {
                    themesScrollView?.scrollY = 0
                }
                if (searchedView != null && it.indexOfChild(searchedView) != -1) {
                    returnResult = true
                }
            }
        }
        return returnResult
    }

    /**
     * Only sets the matching item to selected and never clears the others. Themes not listed here
     * leave every item unselected.
     */
    private fun setThemeItemSelectedByAppThemeItem(theme: AppTheme) {
        when (theme) {
            AppTheme.ATB_SUNSET_SAPPHIRE_THEME -> {
                themesItemsContainer?.findViewById<View>(R.id.stb_theme_item_calm_sunset)?.isSelected = true
            }
            AppTheme.ATB_LIGHT_DEFAULT_THEME -> {
                themesItemsContainer?.findViewById<View>(R.id.stb_theme_item_default_item)?.isSelected = true
            }
            AppTheme.ATB_MIDNIGHT_MOUNTAIN_THEME -> {
                themesItemsContainer?.findViewById<View>(R.id.stb_theme_item_mountain_dark)?.isSelected = true
            }
            AppTheme.ATB_MIDDAY_MOUNTAIN_THEME -> {
                themesItemsContainer?.findViewById<View>(R.id.stb_theme_item_mountain_light)?.isSelected = true
            }
            AppTheme.ATB_TWILIGHT_SERPENTINE -> {
                themesItemsContainer?.findViewById<View>(R.id.stb_theme_item_texas_river)?.isSelected = true
            }
            else -> Unit
        }
    }

    private fun getThemeNameByAppThemeItem(theme: AppTheme?): String {
        // Null and any theme not listed here map to the default light label, the same label used
        // for ATB_LIGHT_DEFAULT_THEME.
        return when (theme) {
            AppTheme.ATB_SUNSET_SAPPHIRE_THEME -> getString(R.string.calm_sunset_header)
            AppTheme.ATB_LIGHT_DEFAULT_THEME -> getString(R.string.default_light_header)
            AppTheme.ATB_MIDNIGHT_MOUNTAIN_THEME -> getString(R.string.mountain_dark_header)
            AppTheme.ATB_MIDDAY_MOUNTAIN_THEME -> getString(R.string.mountain_light_header)
            AppTheme.ATB_TWILIGHT_SERPENTINE -> getString(R.string.texas_river_header)
            else -> getString(R.string.default_light_header)
        }
    }

    private fun setUpNetworkLayout() {
        stbNetworkButton = view!!.findViewById(R.id.stb_settings_network_button_content_view)
        stbNetworkLayout = view!!.findViewById(R.id.stb_settings_network_ui)
        stbNetworkParentContainer = stbNetworkLayout?.findViewById(R.id.stb_network_diagnostic_parent_container)
        stbNetworkLayout?.setPainter(baseStbViewPainter)
        stbNetworkLayout?.setLeftFocus(R.id.stb_settings_network_button_content_view)
        // When the activity is not a MainFramePresenterOwner, the safe cast gives null and a null
        // presenter is passed. Passing viewModelScope ties the layout's coroutine work to the view
        // model's lifetime.
        stbNetworkLayout?.setNetworkCheckingPresenter(
            (activity as? MainFramePresenterOwner)?.getMainFramePresenter()?.getNetworkCheckingPresenter(),
            viewModel.viewModelScope
        )
    }

    private fun setUpPlayerLayout() {
        stbPlayerBtn = view?.findViewById(R.id.stb_settings_player_btn)

        stbCustomPlayerBtn = view?.findViewById(R.id.stb_settings_custom_player_btn)
        stbDefaultPlayerBtn = view?.findViewById(R.id.stb_settings_default_player_btn)
        stbPlayerContent = view?.findViewById(R.id.stb_settings_player_settings_content)

        // The custom and default player buttons share one listener, so that listener has to tell
        // them apart by the clicked view.
        stbCustomPlayerBtn?.apply {
            setOnClickListener(playerChooseClickListener)
        }

        stbDefaultPlayerBtn?.let {
            it.setOnClickListener(playerChooseClickListener)
        }
        setupPlayersBtn()

    }

}
