/*
 * Adapts the base empty object to Vod, exposing its message as name and a fixed id of -2.
 */
package com.tordanor.android.vod_core.entity

import com.tordanor.android.base_core.domain.EmptyObject
import com.tordanor.android.vod_core.Vod

class EmptyVodObject : EmptyObject(), Vod {
    override val name: String
        get() = message

    override val id: Int
        get() = -2
}
