/*
 * Supplies Retrofit with Gson-based converters chosen per service method by its annotations. For a
 * response body, the first V2 or V3 annotation on the method picks the converter. V2 maps a type
 * string to a fixed Gson adapter and hands it to GsonResponseV2Converter. V3, or having no such
 * annotation, uses an adapter for the declared return type with GsonResponseV3Converter. Request
 * bodies always get CustomGsonRequestConverter, and every converter shares the one Gson passed to
 * create.
 */
package com.tordanor.android.data_net.converter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.data_net.V2
import com.tordanor.android.data_net.V3
import com.tordanor.android.data_net.base.entity.BaseIdResponse
import com.tordanor.android.data_net.base.entity.ContentResponse
import com.tordanor.android.data_net.epg.EpgProgrammeResponse
import com.tordanor.android.data_net.tv.entity.TvCategoryResponse
import com.tordanor.android.data_net.tv.entity.TvChannelsResponse
import com.tordanor.android.data_net.tv.entity.TvChannelsUpdateTimeResponse
import com.tordanor.android.data_net.tv.entity.TvRewindResponse
import com.tordanor.android.data_net.vods.category.entity.CategoryResponse
import com.tordanor.android.data_net.vods.item.entity.VodContentItemResponse
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Instances come only from the companion's create functions, since the constructor is private.
 */
class CustomGsonConverterFactory private constructor(private val gson: Gson) :
    Converter.Factory() {

    /**
     * Adds nothing: the base Factory returns null here, so Retrofit falls back to its built-in
     * string conversion.
     */
    override fun stringConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<*, String>? {
        return super.stringConverter(type, annotations, retrofit)
    }

    override fun responseBodyConverter(
        type: Type?,
        annotations: Array<Annotation?>?,
        retrofit: Retrofit?
    ): Converter<ResponseBody, *>? {
        // Holds the adapter picked for the payload; it stays null until one of the branches below
        // assigns it.
        var type_t: TypeAdapter<*>? = null

        if (annotations != null) {
            // Annotations are scanned in order, and the first V2 or V3 found returns at once, so a
            // method carrying both is handled by whichever is listed first.
            for (a: Annotation? in annotations) {
                if (a is V2) {
                    // The V2 annotation's type selects the adapter for the response payload
                    when (a.type) {
                        "TV" -> {
                            type_t = gson.getAdapter(
                                TypeToken.getParameterized(
                                    ArrayList::class.java,
                                    TvChannelsResponse::class.java
                                )
                            )
                        }

                        "TV_CATEGORY" -> {
                            type_t = gson.getAdapter(
                                TypeToken.getParameterized(
                                    ArrayList::class.java,
                                    TvCategoryResponse::class.java
                                )
                            )
                        }

                        "EPG" -> {
                            // Builds Map<String, ArrayList<EpgProgrammeResponse>>. The inner list
                            // type is created first and passed as the map's value type, so Gson
                            // reads a JSON object whose keys each hold an array of programmes.
                            type_t =
                                gson.getAdapter(
                                    TypeToken.getParameterized(
                                        Map::class.java,
                                        String::class.java,
                                        TypeToken.getParameterized(
                                            ArrayList::class.java,
                                            EpgProgrammeResponse::class.java
                                        ).type
                                    )
                                )
                        }

                        "VOD_ID" -> {
                            type_t = gson.getAdapter(
                                TypeToken.getParameterized(
                                    ArrayList::class.java,
                                    BaseIdResponse::class.java
                                )
                            )
                        }

                        "VOD_PAGE" -> {
                            // Unlike the list cases, the payload here is a single ContentResponse
                            // object parameterized with VodContentItemResponse as its item type.
                            type_t = gson.getAdapter(
                                TypeToken.getParameterized(
                                    ContentResponse::class.java,
                                    VodContentItemResponse::class.java
                                )
                            )
                        }

                        "VOD_CATEGORY" -> {
                            type_t = gson.getAdapter(
                                TypeToken.getParameterized(
                                    ArrayList::class.java,
                                    CategoryResponse::class.java
                                )
                            )
                        }

                        "TV_UPDATE_TIME" -> {
                            type_t = gson.getAdapter(
                                TypeToken.getParameterized(
                                    ArrayList::class.java,
                                    TvChannelsUpdateTimeResponse::class.java
                                )
                            )
                        }

                        "TV_URL_REWIND_RESPONSE" -> {
                            type_t = gson.getAdapter(
                                TypeToken.getParameterized(
                                    TvRewindResponse::class.java
                                )
                            )
                        }

                        "ANNOUNCEMENTS" -> {
                            type_t = gson.getAdapter(
                                TypeToken.getParameterized(
                                    AnnouncementList::class.java
                                )
                            )
                        }
                        "Response_Body" -> {
                            // Uses the method's declared return type instead of a fixed one, so
                            // the service method decides the payload type.
                            type_t = gson.getAdapter(TypeToken.get(type))
                        }

                    }
                    // Every V2 result goes through the V2 converter. It wraps the parsed payload
                    // in a PayloadContainerResponse or returns an error container.
                    return GsonResponseV2Converter(
                        gson,
                        type_t!!
                    )
                } else if (a is V3) {
                    // V3 parses directly into the declared return type, with no wrapping.
                    type_t = gson.getAdapter(TypeToken.get(type))
                    return GsonResponseV3Converter(
                        gson,
                        type_t!!
                    )
                }
            }
        }

        // Methods with no annotations, or with neither V2 nor V3, get the same handling as V3.
        type_t = gson.getAdapter(TypeToken.get(type))
        return GsonResponseV3Converter(gson, type_t!!)
    }

    override fun requestBodyConverter(
        type: Type?,
        parameterAnnotations: Array<Annotation?>?,
        methodAnnotations: Array<Annotation?>?,
        retrofit: Retrofit?
    ): Converter<*, RequestBody?>? {
        // Every request type gets a converter, so no later factory is consulted for request
        // bodies. The adapter is resolved from the parameter's type, which must be non-null.
        return CustomGsonRequestConverter(
            gson,
            gson.getAdapter(TypeToken.get(type!!))
        )
    }

    companion object {
        fun create(): CustomGsonConverterFactory {
            return create(Gson())
        }

        fun create(gson: Gson?): CustomGsonConverterFactory {
            // A null Gson is rejected here with an explicit NullPointerException and message.
            if (gson == null) throw NullPointerException("gson == null")
            return CustomGsonConverterFactory(gson)
        }
    }
}
