/*
 * Mutable subscriber contact details. Only first name, last name and zip code are non-null.
 */
package com.tordanor.android.base_core.domain

data class Subscriber(
    var firstName: String,
    var lastName: String,
    var email: String?,
    var phoneNumber: String?,
    var address: String?,
    var city: String?,
    var zipCode: String,
    var country: String?,
    var state: String?,
    var timeZone: String?
)
