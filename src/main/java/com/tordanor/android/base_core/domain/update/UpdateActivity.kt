/*
 * Marker interface with no members; implementers only gain this type.
 */
package com.tordanor.android.base_core.domain.update

interface UpdateActivity
