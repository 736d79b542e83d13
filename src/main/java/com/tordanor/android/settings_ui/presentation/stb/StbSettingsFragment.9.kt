/*
 * Drives the set-top-box settings screen's profile editor: it binds the editor views, switches
 * between the settings lists and an add or edit profile panel, and paints a letter avatar for the
 * profile. Editing reads oldProfile, which must be set before the edit panel opens, while
 * newProfile chooses which profile's edit button gets focus when the panel closes and is then
 * cleared. Avatar drawing needs mMaskBitmap to be present and falls back to a stock icon when
 * there is no letter. On destroy the fragment drops its theme observers and button lists and
 * releases the settings component held by the application.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.base_ui.common.maskedbitmaps.TextMaskDrawableBitmapShader
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.settings_ui.R

class StbSettingsFragment : StbBaseMvvmFragment<StbSettingsViewModel>() {

    private lateinit var stbErrorContentView: TextView
    private lateinit var stbScrollView: ScrollView
    private lateinit var stbLeftScroll: NestedScrollView
    private lateinit var appLogoView: ImageView

    private lateinit var stbEditProfileView: ConstraintLayout
    private lateinit var stbSettingsUserAvatarImage: AppCompatImageView
    private lateinit var stbEditProfileTitle: TextView
    private lateinit var stbEditProfileSubtitle: TextView
    internal lateinit var stbProfileNameButton: AppCompatButton
    internal lateinit var stbAddSaveProfileButton: AppCompatButton
    private lateinit var stbDeleteProfileButton: AppCompatButton
    private var mProfileButtonList: MutableList<AppCompatButton>? = null
    private var mEditProfileButtonList: MutableList<ImageButton>? = null

    /**
     * Looks up the profile editor views in the inflated root; it must run after the view exists,
     * since view!! throws otherwise, and before any method here touches these lateinit fields.
     */
    private fun initEditProfileLayout() {
        view!!.apply {
            stbEditProfileView = findViewById(R.id.edit_profile_view)
            stbSettingsUserAvatarImage = findViewById(R.id.stb_settings_user_avatar_image)
            stbEditProfileTitle = findViewById(R.id.stb_edit_profile_title)
            stbEditProfileSubtitle = findViewById(R.id.stb_edit_profile_subtitle)
            stbProfileNameButton = findViewById(R.id.stb_profile_name_button)
            stbAddSaveProfileButton = findViewById(R.id.stb_add_profile_button)
            stbDeleteProfileButton = findViewById(R.id.stb_delete_profile_button)
            stbErrorContentView = findViewById(R.id.stb_profile_name_error_content_view)
        }
    }

    private fun setImageResources() {
        // When there is no theme observable or no current value, null is passed to getAppLogoID.
        AppPainter.refreshLogo(viewModel.getAppLogoUrl(), appLogoView, viewModel.getAppLogoID(themeObservable?.themeDataForObserve?.value))
    }

    override fun onDestroy() {
        // Observers are removed before super.onDestroy, while the settings subcomponent is
        // released only after it, so that component is still held while the base class tears down.
        themeObservable!!.themeDataForObserve.removeObservers(this)
        mProfileButtonList?.clear()
        mEditProfileButtonList?.clear()
        super.onDestroy()
        (activity?.application as AppTordanor).subComponents.releaseSettingsComponent()
    }

    internal var oldProfile: Profile? = null
    internal var newProfile: Profile? = null

    internal fun hideEditProfileLayout() {
        scrollLeftScrollToBegin(false)
        // Focus has to move before newProfile is cleared, because the lookup matches edit buttons
        // by newProfile's id; with null, no button is focused.
        focusNeedEditProfileButton(newProfile)
        newProfile = null
        stbScrollView.visibility = View.VISIBLE
        stbLeftScroll.visibility = View.VISIBLE
        stbEditProfileView.visibility = View.GONE
        showSettingsHeaderView()
    }

    // Moves focus to the edit button of the profile with the same id
    private fun focusNeedEditProfileButton(newProfile: Profile?) {
        (viewModel as StbSettingsViewModel).linkWithSettingsProfileLiveData().value?.let { list ->
            newProfile?.let { profile ->
                list.forEachIndexed { index, settingsButtonBlock ->
                    if (settingsButtonBlock.id == profile.id) {
                        // Relies on the edit button list sharing indices with the profile list;
                        // return@let stops the search after the first matching id.
                        mEditProfileButtonList?.get(index)?.requestFocus()
                        return@let
                    }
                }
            }
        }
    }

    private fun setEditProfileLayoutVisible(profileIndex: Int) {
        val defaultProfileId = viewModel.getDefaultProfileId()
        stbAddSaveProfileButton.text = resources.getString(R.string.save_profile)
        stbEditProfileTitle.text = resources.getString(R.string.edit_user_profile)
        stbProfileNameButton.text = oldProfile!!.name

        // The default profile gets no delete button; for example, default id 3 and oldProfile id 3
        // give GONE, and any other id shows it.
        if (defaultProfileId.equals(oldProfile!!.id)) {
            stbDeleteProfileButton.visibility = View.GONE
        } else {
            stbDeleteProfileButton.visibility = View.VISIBLE
        }


        stbScrollView.visibility = View.GONE
        stbLeftScroll.visibility = View.GONE

        showEditProfileLayout()

        // An empty name leaves the avatar image unchanged; otherwise the first character, for
        // example 'A' from "Alice", becomes the avatar letter.
        if (oldProfile!!.name.isNotEmpty()) {
            val avatarLatter = oldProfile!!.name[0].toString()
            setUserAvatarLatter(avatarLatter, profileIndex)
        }
    }

    private var mMaskBitmap: Bitmap? = null

    /**
     * Builds a letter avatar: a solid bitmap the size of mMaskBitmap is filled with a color, given
     * to the drawable with a text color, and cut by the mask; an empty letter shows the stock user
     * icon instead.
     */
    internal fun setUserAvatarLatter(firstLatter: String, profileIndex: Int) {
        if (firstLatter.isNotEmpty()) {
            val pictureDrawable = TextMaskDrawableBitmapShader.factory.createMaskedDrawable()
            if (pictureDrawable is TextMaskDrawableBitmapShader) {
                pictureDrawable.setLogoLatter(firstLatter)
            }
            // mMaskBitmap must be set before this runs, or the !! throws.
            val mutableBitmap = Bitmap.createBitmap(mMaskBitmap!!.width, mMaskBitmap!!.height, Bitmap.Config.ARGB_8888)
            // The theme's card color wins; the index color from getColorByIndex is used only when
            // the attribute lookup gives null.
            mutableBitmap.eraseColor(
                    context?.getColorFromAttr(R.attr.tv_theme_card_body_secondary_color)
                            ?: ContextCompat.getColor(context!!, getColorByIndex(profileIndex))
            )
            pictureDrawable.setPictureBitmap(
                    mutableBitmap,
                    context?.getColorFromAttr(R.attr.tv_theme_text_in_buttons_inactive_color)
                            ?: Color.WHITE
            )

            pictureDrawable.setMaskBitmap(mMaskBitmap!!)
            stbSettingsUserAvatarImage.setImageDrawable(pictureDrawable as Drawable)
        } else {
            stbSettingsUserAvatarImage.setImageResource(R.drawable.ic_user_and_circle_atb_theme_depend)
        }
    }

    /**
     * Maps profile positions 0 to 4 to the five unique theme color resources; any other index, for
     * example 5, gets persian green.
     */
    private fun getColorByIndex(index: Int): Int {
        return when (index) {
            0 -> activity!!.getResIdFromAttribute(R.attr.tv_theme_unique_1_color)
            1 -> activity!!.getResIdFromAttribute(R.attr.tv_theme_unique_2_color)
            2 -> activity!!.getResIdFromAttribute(R.attr.tv_theme_unique_3_color)
            3 -> activity!!.getResIdFromAttribute(R.attr.tv_theme_unique_4_color)
            4 -> activity!!.getResIdFromAttribute(R.attr.tv_theme_unique_5_color)
            else -> R.color.persian_green
        }
    }

    private fun showAddProfileLayoutVisible() {
        stbScrollView.visibility = View.GONE
        stbLeftScroll.visibility = View.GONE
        // Unlike the edit path, the name error view is hidden here, so a new profile starts with
        // no error shown.
        stbErrorContentView.visibility = View.GONE

        showEditProfileLayout()

        stbAddSaveProfileButton.text = resources.getString(R.string.add)
        stbEditProfileTitle.text = resources.getString(R.string.add_user_profile)
        stbProfileNameButton.text = resources.getString(R.string.profile_name)
        stbDeleteProfileButton.visibility = View.GONE
        // An empty letter routes to the stock user icon, so index 5 is never used to pick a color.
        setUserAvatarLatter("", 5)
    }

}
