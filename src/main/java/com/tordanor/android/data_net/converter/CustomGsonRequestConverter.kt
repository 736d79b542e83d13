/*
 * Writes a request body object as UTF-8 JSON with the given Gson adapter.
 */
package com.tordanor.android.data_net.converter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import java.io.OutputStreamWriter
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.Converter

class CustomGsonRequestConverter<T>(
    private val gson: Gson,
    private val adapter: TypeAdapter<T>
) : Converter<T, RequestBody?> {

    override fun convert(value: T): RequestBody {
        val buffer = Buffer()
        // newJsonWriter applies the Gson instance's settings, such as null serialisation and HTML
        // escaping, to the output.
        val jsonWriter = gson.newJsonWriter(OutputStreamWriter(buffer.outputStream(), Charsets.UTF_8))
        adapter.write(jsonWriter, value)
        // Closing flushes the OutputStreamWriter into the buffer; without it, buffered characters
        // would be missing from the body.
        jsonWriter.close()
        // The buffer is drained into an immutable body.
        return RequestBody.create(MediaType.get("application/json; charset=UTF-8"), buffer.readByteString())
    }
}
