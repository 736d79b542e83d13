/*
 * Carries only an id and so satisfies BaseIdEntity.
 */
package com.tordanor.android.base_core.domain

data class IdDTO(override val id: Int) : BaseIdEntity
