/*
 * Wraps an optional map from string keys to DrmEntity entries.
 */
package com.tordanor.android.base_core.domain

data class DrmList(
    val la: Map<String, DrmEntity>?
)
