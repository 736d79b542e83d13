/*
 * Gson-mapped profile update body with a string id and name, both null by default.
 */
package com.tordanor.android.data_net.login.entity

import com.google.gson.annotations.SerializedName

data class UpdateProfileRequestBody(
    @SerializedName("id") var id: String? = null,
    @SerializedName("name") var name: String? = null,
)
