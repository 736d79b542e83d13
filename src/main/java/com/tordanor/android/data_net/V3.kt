/*
 * Marks an Api method whose server reply is already wrapped in the payload envelope (V3).
 */
package com.tordanor.android.data_net

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class V3
