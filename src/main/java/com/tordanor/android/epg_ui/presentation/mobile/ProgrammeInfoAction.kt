/*
 * Shows an information dialog for a tapped EPG programme. The dialog gets the channel name from
 * the model's selected item, a formatted time range, and a description. Its last lambda calls
 * moveToChannelPlay on the fragment. After showing, the dialog's window background is set to the
 * theme's background colour.
 */
package com.tordanor.android.epg_ui.presentation.mobile

import android.graphics.drawable.ColorDrawable

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.EpgProgramme
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.epg_ui.R

internal class ProgrammeInfoAction(private val fragment: MobileEpgFragment) : (EpgProgramme) -> Unit {

    override fun invoke(epgProgramme: EpgProgramme) {
        // The context!! calls throw unless the fragment is attached, so this action must run only
        // while it is attached. A missing selected item or channel falls back to an empty name.
        val dialog = DialogFactory.createEpgProgramInfoDialog(fragment.context!!,
            fragment.layoutInflater,
            fragment.viewModel.getEpgModel().selectedEpgItem?.tvChannel?.name ?: "",
            epgProgramme.title,
            DateFormatUtils.formProgrammeTimeString(
                fragment.context!!,
                epgProgramme.startMillis,
                epgProgramme.stopMillis
            ),
            if (epgProgramme is BaseEpgProgramme) epgProgramme.description else null,
            fragment.getString(R.string.add_to_library_),
            null,
            { fragment.moveToChannelPlay() })
        dialog.show()

        // The window is read after show(), and the background change is skipped if it is null.
        val window = dialog.window
        window?.setBackgroundDrawable(
            ColorDrawable(dialog.context.getColorFromAttr(R.attr.custom_theme_background_color))
        )
    }
}
