/*
 * Parses a response body straight into T with the given adapter, streaming from the body's
 * character reader. Any parse error, or trailing data after the value, is printed, recorded to
 * Crashlytics and turned into a null result, so callers get null rather than an exception.
 */
package com.tordanor.android.data_net.converter

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonToken
import retrofit2.Converter
import okhttp3.ResponseBody

internal class GsonResponseV3Converter<T>(
    private val gson: Gson,
    private val adapter: TypeAdapter<T>
) :
    Converter<ResponseBody, T> {

    override fun convert(value: ResponseBody): T? {
        val jsonReader = gson.newJsonReader(value.charStream())


        var result: T? = null

        try {
            result = adapter.read(jsonReader)

            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw JsonIOException("JSON document was not fully consumed.")
            }
        } catch (e: Exception) {
            value.close()
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            return null
        } finally {
            value.close()
        }

        return result
    }
}
