/*
 * Names a catch-up channel through BaseNameEntity; name and logo URL may be absent.
 */
package com.tordanor.android.base_core.domain.tv_core.catchup

import com.tordanor.android.base_core.domain.BaseNameEntity

data class CatchupChannel(
        override val name: String? = null,
        override val id: Int,
        val logoUrl: String? = null,
) : BaseNameEntity
