/*
 * Plain Exception subclass that carries only a message, so it can be caught by its type.
 */
package com.tordanor.android.base_core.domain.exceptions

class TordanorTvContentException(message: String) : Exception(message)
