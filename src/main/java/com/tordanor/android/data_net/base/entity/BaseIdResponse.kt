/*
 * Gson model of a reply that carries only an id, and its mapping to IdDTO.
 */
package com.tordanor.android.data_net.base.entity

import com.google.gson.annotations.SerializedName
import com.tordanor.android.base_core.domain.IdDTO

data class BaseIdResponse(@SerializedName("id") val id: Int)

fun BaseIdResponse.transform(): IdDTO = IdDTO(id)
