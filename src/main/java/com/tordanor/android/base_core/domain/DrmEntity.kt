/*
 * Describes one DRM setup: a license URL, optional headers, a provider name and a mutable
 * persistent license slot.
 */
package com.tordanor.android.base_core.domain

data class DrmEntity(
    val licenseUrl: String,
    val headers: Map<String, String>?,
    val provider: String,
    var drmPersistent: DrmPersistentLicense? = null
)
