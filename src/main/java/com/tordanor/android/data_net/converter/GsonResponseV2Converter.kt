/*
 * Turns a V2 response body into a PayloadContainerResponse. The body is buffered as a string so it
 * can be parsed more than once. First tryV3ResponseParsing looks for an error envelope. If there
 * is none, the adapter reads the bare payload, which is then wrapped with status OK. On other
 * failures, Gson reparses the whole body as a PayloadContainerResponse.
 */
package com.tordanor.android.data_net.converter

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.tordanor.android.data_net.base.entity.PayloadContainerResponse
import java.io.StringReader
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter

class GsonResponseV2Converter<T>(
    private val gson: Gson,
    private val adapter: TypeAdapter<T>
) :
    Converter<ResponseBody, T> {

    override fun convert(value: ResponseBody): T? {
        val responseData = value.string()
        var jsonReader = gson.newJsonReader(StringReader(responseData))
        var result: T? = null

        try {
            result = tryV3ResponseParsing(jsonReader)

            if (result == null) {
                // Not an error envelope: parse the whole body as the payload
                jsonReader = gson.newJsonReader(StringReader(responseData))
                result = PayloadContainerResponse(adapter.read(jsonReader), status = "OK") as T
            }

            // Both paths must leave the reader at the end: the probe stops after the object's
            // closing brace, and the adapter stops after the payload. Any trailing data fails
            // here.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw JsonIOException("JSON document was not fully consumed.")
            }
        } catch (e: JsonIOException) {
            // Trailing data is recorded to Crashlytics and rethrown, so it never reaches the
            // fallback below.
            FirebaseCrashlytics.getInstance().recordException(e)
            throw JsonIOException("JSON document was not fully consumed.")
        } catch (e: Exception) {
            // Any other failure, such as a null errorCode that nextString rejects, reparses the
            // body as a raw PayloadContainerResponse.
            result = gson.fromJson(
                responseData,
                PayloadContainerResponse::class.java as Type
            )
        } finally {
            value.close()
        }

        return result
    }

    // Returns an error container when the object has errorCode, message, payload and status; null otherwise
    fun tryV3ResponseParsing(jsonReader: JsonReader): T? {
        val localJsonReader = jsonReader
        if (localJsonReader.peek() != JsonToken.BEGIN_OBJECT) return null
        localJsonReader.beginObject()
        var hasErrorCode = false
        var hasMessage = false
        var hasStatus = false
        var hasPayload = false
        var errorCode: String? = null
        var message: String? = null
        var status: String = "OK"
        // Payload and unknown keys have their name read but not their value. On the next pass the
        // remaining value token is not a NAME, so skipValue consumes it.
        while (localJsonReader.hasNext()) {
            if (localJsonReader.peek() == JsonToken.NAME) {
                when (localJsonReader.nextName()) {
                    "errorCode" -> {
                        errorCode = localJsonReader.nextString()
                        hasErrorCode = true
                    }

                    "message" -> {
                        message = localJsonReader.nextString()
                        hasMessage = true
                    }

                    "status" -> {
                        status = localJsonReader.nextString()
                        hasStatus = true
                    }

                    "payload" -> {
                        hasPayload = true
                    }

                    "content" -> {
                        // A content key returns null at once, and convert then re-reads the body
                        // from the start as the payload.
                        return null
                    }
                }
            } else localJsonReader.skipValue()
        }

        localJsonReader.endObject()

        // For {"errorCode":"E1","message":"m","payload":null,"status":"ERROR"} all four flags are
        // set, so an error container with status ERROR is returned. A top-level array, or an
        // object missing any key, yields null.
        return if (hasErrorCode && hasMessage && hasPayload && hasStatus) {
            PayloadContainerResponse<Any>(errorCode = errorCode, message = message, status = status) as T
        } else null
    }
}
