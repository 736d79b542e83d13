/*
 * Jackson-read subscriber id, null when absent; extra JSON properties are ignored.
 */
package com.tordanor.android.data_net.login.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class SubscriberEntityResponse(
    val id: Int? = null,
)
