/*
 * Holds one shared, mutable Youbora Options; the setters write content title and id into whichever
 * instance is current.
 */
package com.tordanor.android.base_core.utils.youbora

import com.npaw.youbora.lib6.plugin.Options

object YouboraConfigManager {

    var youboraOption = Options()

    fun setMediaTitle(title: String) {
        youboraOption.contentTitle = title
    }

    fun setMediaId(id: String) {
        youboraOption.contentId = id
    }
}
