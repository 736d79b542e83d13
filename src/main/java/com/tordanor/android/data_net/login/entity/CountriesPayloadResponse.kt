/*
 * Gson-mapped payload of language strings and a string-to-string country map; either stays null
 * when the JSON omits it.
 */
package com.tordanor.android.data_net.login.entity

import com.google.gson.annotations.SerializedName

data class CountriesPayloadResponse(
    @SerializedName("languages") val languages: List<String>? = null,
    @SerializedName("countries") val countries: HashMap<String, String>? = null,
)
