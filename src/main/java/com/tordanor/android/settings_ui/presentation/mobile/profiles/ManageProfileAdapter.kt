/*
 * Shows a list of profiles and tracks which one is the default. setItems replaces the list and
 * looks up the default Profile from the id given earlier to setDefaultProfileId, so the id should
 * be set before items arrive. Each bound row shows a check icon in place of its delete button when
 * it is the default. Tapping a row moves the check there by resetting the remembered previous
 * row's views, updating the default id and profile, and then notifying profileItemClickListener.
 * Edit and delete taps go to ButtonBlockClickListener with the row's profile.
 */
package com.tordanor.android.settings_ui.presentation.mobile.profiles

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.settings_ui.R

class ManageProfileAdapter(val profileItemClickListener: View.OnClickListener, val buttonBlockClickListener: ButtonBlockClickListener) : RecyclerView.Adapter<ManageProfileAdapter.ProfileItemViewHolder>() {

    /**
     * Views of the row last marked default, kept so that a tap on another row can hide its check
     * and show its delete button without rebinding the list.
     */
    var previousDefaultCheck: AppCompatImageView? = null
    var previousDeletButton: AppCompatImageView? = null
    private var defaultProfileId: String? = null
    private val items: MutableList<Profile> = mutableListOf()
    private var defaultProfile: Profile? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.manage_profile_item, parent, false)
        return ProfileItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setItems(profiles: List<Profile>) {
        items.clear()
        items.addAll(profiles)
        // The lookup runs only when an id is set; if no item matches, defaultProfile keeps
        // whatever value it had before.
        if (!defaultProfileId.isNullOrEmpty()) {
            items.forEach { profile ->
                if (profile.id == defaultProfileId) {
                    defaultProfile = profile
                }
            }
        }
        notifyDataSetChanged()
    }

    fun setDefaultProfileId(profileId: String?) {
        this.defaultProfileId = profileId
    }

    fun getDefaultProfileId(): String {
        // Returns an empty string when no default id has been set.
        return if (defaultProfileId != null) defaultProfileId as String else ""
    }

    fun getDefaultProfile(): Profile {
        // When no matching item was found, builds a Profile from the id with an empty name; throws
        // NullPointerException if no id was set either.
        return if (defaultProfile != null) defaultProfile as Profile else Profile(defaultProfileId ?: throw NullPointerException(), "")
    }

    override fun onBindViewHolder(holder: ProfileItemViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    /**
     * Tints the profile_background drawable with the theme colour for the row index (R.color.white_mob
     * past index 4), using MULTIPLY, and sets it as the icon background; throws NullPointerException if the image or
     * its context is null.
     */
    private fun setupColoredButtonBgr(image: AppCompatImageView?, index: Int) {

        val drawable = image?.context?.getDrawable(R.drawable.profile_background)

        var color = image?.context?.let {
            if (index in 0..4) it.getColorFromAttr(getColorByIndex(index))
            else ContextCompat.getColor(it, R.color.white_mob)
        } ?: throw NullPointerException()

        drawable?.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        image?.background = drawable
    }

    /**
     * Indexes 0 to 4 map to five theme colour attributes; any other index, for example 7, returns
     * R.color.white_mob.
     */
    private fun getColorByIndex(index: Int): Int {
        return when (index) {
            0 -> R.attr.custom_theme_first_profile_bg_color
            1 -> R.attr.custom_theme_second_profile_bg_color
            2 -> R.attr.custom_theme_third_profile_bg_color
            3 -> R.attr.custom_theme_fourth_profile_bg_color
            4 -> R.attr.custom_theme_fifth_profile_bg_color
            else -> R.color.white_mob
        }
    }

    inner class ProfileItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val userProfileName: AppCompatTextView
        private val userProfileLatter: AppCompatTextView
        private val userProfileIcon: AppCompatImageView
        private val editProfileButton: AppCompatImageView
        val deleteProfileButton: AppCompatImageView
        val defaultUserProfileIcon: AppCompatImageView
        var itemProfile: Profile? = null

        init {
            deleteProfileButton = itemView.findViewById(R.id.mobile_settings_delete_profile)
            editProfileButton = itemView.findViewById(R.id.mobile_settings_edit_profile)
            userProfileIcon = itemView.findViewById(R.id.mobile_settings_list_item_user_profile_icon)
            defaultUserProfileIcon = itemView.findViewById(R.id.mobile_settings_default_profile_check_icon)
            userProfileName = itemView.findViewById(R.id.mobile_settings_list_profile_name_content_view)
            userProfileLatter = itemView.findViewById(R.id.mobile_settings_profile_latter)
        }

        fun bind(profile: Profile) {
            // Marks the default row and records its views as the previous ones, so the next tap on
            // a row knows what to reset.
            if (profile.id == defaultProfileId) {
                defaultUserProfileIcon.visibility = View.VISIBLE
                deleteProfileButton.visibility = View.INVISIBLE

                previousDefaultCheck = defaultUserProfileIcon
                previousDeletButton = deleteProfileButton
            } else {
                defaultUserProfileIcon.visibility = View.GONE
                deleteProfileButton.visibility = View.VISIBLE
            }

            userProfileName.text = profile.name
            // Shows the first character of the name, so profile.name[0] needs a non-empty name.
            userProfileLatter.text = profile.name[0].toString()

            // The colour comes from the row position, not the profile, so the same profile can get
            // another colour after the list changes.
            setupColoredButtonBgr(userProfileIcon, adapterPosition)

            itemProfile = profile
            editProfileButton.setOnClickListener { buttonBlockClickListener.onEditProfileClick(profile) }
            deleteProfileButton.setOnClickListener { buttonBlockClickListener.onDeleteProfileClick(profile) }
            // The order matters: the previous row is reset first, then this row is marked, then
            // this row becomes the previous one. Tapping the row that is already the default
            // therefore leaves it checked.
            itemView.setOnClickListener {

                previousDefaultCheck?.visibility = View.GONE
                previousDeletButton?.visibility = View.VISIBLE

                deleteProfileButton?.visibility = View.INVISIBLE
                defaultUserProfileIcon.visibility = View.VISIBLE

                previousDefaultCheck = defaultUserProfileIcon
                previousDeletButton = deleteProfileButton

                // Updates adapter state before the listener runs, so getDefaultProfileId and
                // getDefaultProfile already return the tapped profile inside that callback.
                defaultProfileId = itemProfile?.id
                defaultProfile = itemProfile

                profileItemClickListener.onClick(itemView)
            }

        }
    }


    /**
     * Callbacks for each row's edit and delete buttons, receiving the profile bound to that row.
     */
    interface ButtonBlockClickListener {
        fun onEditProfileClick(profile: Profile)
        fun onDeleteProfileClick(profile: Profile)
    }
}
