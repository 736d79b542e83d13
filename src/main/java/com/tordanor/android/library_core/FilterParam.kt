/*
 * Marks the enums whose paramValue is sent as a library request parameter.
 */
package com.tordanor.android.library_core

interface FilterParam
