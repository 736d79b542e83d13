/*
 * Jackson-read profile with nullable name and id; unknown JSON properties are skipped rather than
 * failing the parse.
 */
package com.tordanor.android.data_net.login.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class ProfileEntityResponse(
    val name: String? = null,
    val id: Int? = null,
)
