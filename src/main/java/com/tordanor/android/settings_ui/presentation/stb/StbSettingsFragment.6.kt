/*
 * Prepares the views of a settings screen: painters come from the view fabric, profile rows are
 * shown or hidden to match a profile list, and buttons get accent text colors and selector icons.
 * initPainters must run before paintViews, because every paint call goes through
 * baseStbViewPainter, which is lateinit. Profile rows live in two parallel lists whose indexes
 * line up with positions in the profile list. Clicking an edit icon records the chosen profile and
 * a copy of it, so edits can land on the copy while the original values stay in oldProfile.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.NestedScrollView
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_ui.R

class StbSettingsFragment : StbBaseMvvmFragment<StbSettingsViewModel>() {

    /**
     * Profile row buttons in display order; index i pairs with index i of mEditProfileButtonList.
     * While these lists are null, setupEditProfileButton shows no edit icons and
     * hideUnusedProfileButton hides no rows.
     */
    private var mProfileButtonList: List<AppCompatButton>? = null
    private var mEditProfileButtonList: List<ImageButton>? = null

    /**
     * oldProfile is the profile whose edit icon was clicked; newProfile is a copy() of it, so
     * reassigning newProfile's properties leaves oldProfile unchanged.
     */
    internal var oldProfile: Profile? = null
    internal var newProfile: Profile? = null

    internal lateinit var stbProfileNameButton: AppCompatButton
    private lateinit var stbDeleteProfileButton: AppCompatButton

    private var stbDefaultPlayerBtn: AppCompatButton? = null
    private var stbCustomPlayerBtn: AppCompatButton? = null

    private var stbThemesButton: AppCompatButton? = null

    private var stbNetworkButton: AppCompatButton? = null

    private var stbPlayerBtn: AppCompatButton? = null

    private var atbSubsBtnName: TextView? = null
    private var atbSubsBtnValue: TextView? = null
    private var atbAudioBtnName: TextView? = null
    private var atbAudioBtnValue: TextView? = null
    private var atbAppLangBtnName: TextView? = null
    private var atbAppLangBtnValue: TextView? = null
    private var atbTimeFormatBtnName: TextView? = null
    private var atbTimeFormatBtnValue: TextView? = null

    private var settingsViewPainter: ViewsFabric.BaseCardPainter? = null
    internal lateinit var baseStbViewPainter: ViewsFabric.BaseStbViewPainter

    private lateinit var stbLeftScroll: NestedScrollView

    internal lateinit var stbSettingsProgress: ProgressBar
    private lateinit var stbSettingsCreateProfileButtonContentView: AppCompatButton

    internal lateinit var stbAddSaveProfileButton: AppCompatButton

    internal lateinit var stbSettingsLogoutButtonContentView: AppCompatButton

    private lateinit var stbSettingsFifthProfileButtonContentView: AppCompatButton
    private lateinit var stbSettingsFifthProfileEditButtonContentView: ImageButton

    private lateinit var stbSettingsFourthProfileButtonContentView: AppCompatButton
    private lateinit var stbSettingsFourthProfileEditButtonContentView: ImageButton


    private lateinit var stbSettingsThirdProfileButtonContentView: AppCompatButton
    private lateinit var stbSettingsThirdProfileEditButtonContentView: ImageButton

    private lateinit var stbSettingsSecondProfileButtonContentView: AppCompatButton
    private lateinit var stbSettingsSecondProfileEditButtonContentView: ImageButton


    private lateinit var stbSettingsFirstProfileButtonContentView: AppCompatButton
    private lateinit var stbSettingsFirstProfileEditButtonContentView: ImageButton

    /**
     * isUseSmooth picks an animated smoothScrollTo over an immediate scrollTo; both target the
     * top-left corner of the left column.
     */
    private fun scrollLeftScrollToBegin(isUseSmooth: Boolean) {
        if (isUseSmooth) {
            stbLeftScroll.smoothScrollTo(0, 0)
        } else {
            stbLeftScroll.scrollTo(0, 0)
        }
    }

    private fun setupEditProfileButton(profileList: List<Profile>) {
        // Shows one edit icon per profile, matched by index: with three profiles, icons 0 to 2
        // become visible. Each listener captures its own profile value and index, so a click opens
        // the edit layout for that row only.
        profileList.forEachIndexed { index, value ->
            mEditProfileButtonList?.get(index)?.visibility = View.VISIBLE
            mEditProfileButtonList?.get(index)?.setOnClickListener {
                oldProfile = value
                // The !! cannot fail here, because oldProfile was set to the non-null list element
                // on the line above.
                newProfile = oldProfile!!.copy()
                setEditProfileLayoutVisible(index)
            }
        }
    }

    /**
     * Hides the row button and edit icon at every index from profilesCount up to the list size.
     * With 2 profiles and 5 buttons, indexes 2, 3 and 4 become GONE. When profilesCount is at or
     * above the size, the range is empty and nothing is hidden.
     */
    private fun hideUnusedProfileButton(profilesCount: Int) {
        if (mProfileButtonList != null && mProfileButtonList!!.isNotEmpty()) {
            val profileButtonCount = mProfileButtonList!!.size
            for (index in profilesCount until profileButtonCount) {
                mProfileButtonList!![index].visibility = View.GONE
                mEditProfileButtonList!![index].visibility = View.GONE
            }
        }
        // The create-profile button is shown whether or not any rows were hidden.
        stbSettingsCreateProfileButtonContentView.visibility = View.VISIBLE
    }

    // Sums the top offsets (minus top margins) of the view and its ancestors up to the
    // scroll view; returns 0 when the scroll view is not among its ancestors.
    private fun calculateScrollingValueToTopView(scrollView: ScrollView, view: View): Int {
        var scroll = 0
        var mParent = view
        // Because the scroll-view check comes before the add, the direct child of the scroll view
        // adds nothing. Example: a view at top 40 with margin 10 inside a container at top 100
        // that sits directly in the scroll view gives 30, not 130.
        while (mParent.parent is ViewGroup) {
            val parent = mParent.getParent() as ViewGroup
            if (parent == scrollView) {
                return scroll
            }
            scroll += mParent.top - ((mParent.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
            mParent = mParent.parent as ViewGroup
        }
        return 0
    }

    /**
     * settingsViewPainter stays nullable, while baseStbViewPainter is lateinit and must be set
     * here before any paint call.
     */
    private fun initPainters() {
        settingsViewPainter = this.getViewFabric().getBaseCardPainter()
        baseStbViewPainter = getViewFabric().stbBaseViewPainter
    }

    /**
     * The !! calls require stbThemesButton, stbNetworkButton, atbSubsBtnName and
     * atbTimeFormatBtnName to be bound, whereas the other nullable views are painted only when
     * present.
     */
    private fun paintViews() {
        bindEditProfileButton(stbSettingsFirstProfileEditButtonContentView)
        bindEditProfileButton(stbSettingsSecondProfileEditButtonContentView)
        bindEditProfileButton(stbSettingsThirdProfileEditButtonContentView)
        bindEditProfileButton(stbSettingsFourthProfileEditButtonContentView)
        bindEditProfileButton(stbSettingsFifthProfileEditButtonContentView)

        setupAddProfileButton(stbSettingsCreateProfileButtonContentView)

        paintTextColorForAccentInButtons(stbSettingsFirstProfileButtonContentView)
        paintTextColorForAccentInButtons(stbSettingsSecondProfileButtonContentView)
        paintTextColorForAccentInButtons(stbSettingsThirdProfileButtonContentView)
        paintTextColorForAccentInButtons(stbSettingsFourthProfileButtonContentView)
        paintTextColorForAccentInButtons(stbSettingsFifthProfileButtonContentView)
        paintTextColorForAccentInButtons(stbAddSaveProfileButton)
        paintTextColorForAccentInButtons(stbDeleteProfileButton)
        paintTextColorForAccentInButtons(stbThemesButton!!)
        paintTextColorForAccentInButtons(stbNetworkButton!!)
        paintTextColorForAccentInButtons(stbSettingsLogoutButtonContentView)
        paintTextColorForAccentInButtons(stbProfileNameButton)

        stbPlayerBtn?.apply { paintTextColorForAccentInButtons(this) }
        stbCustomPlayerBtn?.apply { paintTextColorForAccentInButtons(this) }
        stbDefaultPlayerBtn?.apply { paintTextColorForAccentInButtons(this) }

        atbAudioBtnName?.apply { paintTextColorForAccentInButtons(this) }
        atbAudioBtnValue?.apply { paintTextColorForAccentInButtons(this) }
        atbAppLangBtnName?.apply { paintTextColorForAccentInButtons(this) }
        atbAppLangBtnValue?.apply { paintTextColorForAccentInButtons(this) }
        paintTextColorForAccentInButtons(atbSubsBtnName!!)
        atbSubsBtnValue?.apply { paintTextColorForAccentInButtons(this) }
        paintTextColorForAccentInButtons(atbTimeFormatBtnName!!)
        atbTimeFormatBtnValue?.apply { paintTextColorForAccentInButtons(this) }

        // view!! requires the fragment's root view to exist when this runs.
        stbSettingsProgress = view!!.findViewById(R.id.stb_settings_progress)
    }

    private fun bindEditProfileButton(button: ImageButton) {
        // mutate() gives each button its own drawable state, so state changes on one edit icon do
        // not spread to others loaded from the same resource.
        val drawable = context!!.getDrawable(R.drawable.tv_ic_edit_profile_selector)
        button.setImageDrawable(drawable?.mutate())
    }

    /**
     * Every text view goes through baseStbViewPainter, which applies focused and unfocused colors
     * using the accent.
     */
    private fun paintTextColorForAccentInButtons(button: TextView) {
        baseStbViewPainter.paintTextColorFocusUnfocusAccentInButtons(button)
    }

    /**
     * Places the add icon at the start edge and routes clicks to showAddProfileLayoutVisible. It
     * always paints stbSettingsCreateProfileButtonContentView, which is the view that paintViews
     * passes in.
     */
    private fun setupAddProfileButton(button: AppCompatButton) {
        val drawable = context!!.getDrawable(R.drawable.tv_ic_add_selector)
        button.setCompoundDrawablesWithIntrinsicBounds(drawable?.mutate(), null, null, null)
        button.setOnClickListener {
            showAddProfileLayoutVisible()
        }
        paintTextColorForAccentInButtons(stbSettingsCreateProfileButtonContentView)
    }

}
