/*
 * Marks an Api method whose server reply is the bare (V2) payload; type names the payload type
 * CustomGsonConverterFactory parses it as.
 */
package com.tordanor.android.data_net

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class V2(val type: String)
