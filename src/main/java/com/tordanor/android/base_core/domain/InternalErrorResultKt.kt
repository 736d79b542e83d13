/*
 * Predicates over InternalErrorResult; JvmName fixes the generated class name, so Java callers
 * reach these as static methods of InternalErrorResultKt.
 */
@file:JvmName("InternalErrorResultKt")

package com.tordanor.android.base_core.domain

fun isNoSessionError(internalErrorResult: InternalErrorResult) =
    internalErrorResult == InternalErrorResult.NO_SESSION

fun isConnectionError(internalErrorResult: InternalErrorResult) =
    internalErrorResult == InternalErrorResult.NO_SERVER_PING
            || internalErrorResult == InternalErrorResult.SOCKET_TIME_OUT
            || internalErrorResult == InternalErrorResult.NETWORK_EXCEPTION
            || internalErrorResult == InternalErrorResult.NO_INTERNET_CONNECTION

/**
 * Only for error results: requestStatus is cast to RequestStatus.ERROR, so any other status throws
 * ClassCastException.
 */
fun isNoConnectionNoSessionErrorProcessing(dataResult: DataResult<*>) =
    isConnectionError((dataResult.requestStatus as RequestStatus.ERROR).internalError)
            || isNoSessionError((dataResult.requestStatus as RequestStatus.ERROR).internalError)
