/*
 * Data holder pairing a mutable messageType of type T with a Subscriber.
 */
package com.tordanor.android.base_core.domain

data class InfoMassage<T>(
    var messageType: T,
    var subscriber: Subscriber
)
