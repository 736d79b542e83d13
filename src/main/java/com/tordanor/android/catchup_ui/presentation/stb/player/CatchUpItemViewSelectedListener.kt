/*
 * Logs each selected catch-up item under a fixed tag and does nothing else; it is a single shared
 * instance with no state.
 */
package com.tordanor.android.catchup_ui.presentation.stb.player

import androidx.leanback.widget.BaseOnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter

import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.qa.SPlog

internal object CatchUpItemViewSelectedListener : BaseOnItemViewSelectedListener<Any> {

    override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Any?) {
        // Items that are not CatchupProgramme are logged as null rather than throwing.
        val catchUp = item as? CatchupProgramme
        SPlog.d("StbCatchUpPlayerFr", "catchUpItemViewSelectedListener $catchUp")
    }

}
