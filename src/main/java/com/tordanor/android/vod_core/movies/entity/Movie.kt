/*
 * Holds one VOD movie's catalog details and playback state, and turns it to and from an Android
 * Parcel so it can be passed between components. writeToParcel writes each field in a fixed
 * sequence, and CREATOR.createFromParcel reads the same sequence back. The two must always list
 * fields in the same order with the same encodings, or every later field will be misread. Nullable
 * numbers are preceded by an int presence flag, booleans are stored as 1 or 0 ints, and enums are
 * stored by constant name.
 */
package com.tordanor.android.vod_core.movies.entity

import android.os.Parcel
import android.os.Parcelable
import com.tordanor.android.base_core.domain.media.MediaEntity
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.media.MediaType
import com.tordanor.android.vod_core.Vod

/**
 * Because this is a data class, equals and hashCode include the mutable var fields, so changing
 * watched, latestPosition or isFavorite changes equality and the hash while the object sits in a
 * set or map.
 */
data class Movie(
        override val id: Int,
        override val name: String,
        val img: String? = "",
        val description: String? = null,
        val length: String? = null,
        val ageRating: String? = null,
        val orderType: String? = null,
        val year: Int? = null,
        val directors: String? = null,
        val stars: String? = null,
        val resolution: String? = null,
        var watched: Boolean = false,
        val price: Double? = null,
        val trailerPresent: Boolean = false,
        var latestPosition: Long? = null,
        var videoDuration: Long? = null,
        var update: Long? = null,
        var imageBackgroundUrl: String? = null,
        var imageHorizontalUrl: String? = null,
        var watched_date: Long? = null,
        var isFavorite: Boolean = false,
        override val mediaType: MediaType = MediaType.Vod,
        override val mediaStatisticsType: MediaStatisticsType = MediaStatisticsType.VOD
) : Parcelable, MediaEntity, Vod {

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which is where Android's Parcelable
         * mechanism looks for the creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Movie> = object : Parcelable.Creator<Movie> {
            // Reads in exactly the order writeToParcel writes. For example, a year of 2010 was
            // written as 1 then 2010, so a nonzero flag makes the next int the year. A null year
            // was written as a single 0, so no second int is read.
            override fun createFromParcel(source: Parcel): Movie = Movie(
                    id = source.readInt(),
                    name = source.readString()!!,
                    img = source.readString(),
                    description = source.readString(),
                    length = source.readString(),
                    ageRating = source.readString(),
                    orderType = source.readString(),
                    // nullable values are preceded by a presence flag
                    year = if (source.readInt() != 0) source.readInt() else null,
                    directors = source.readString(),
                    stars = source.readString(),
                    resolution = source.readString(),
                    watched = source.readInt() != 0,
                    price = if (source.readInt() != 0) source.readDouble() else null,
                    trailerPresent = source.readInt() != 0,
                    latestPosition = if (source.readInt() != 0) source.readLong() else null,
                    videoDuration = if (source.readInt() != 0) source.readLong() else null,
                    update = if (source.readInt() != 0) source.readLong() else null,
                    imageBackgroundUrl = source.readString(),
                    imageHorizontalUrl = source.readString(),
                    watched_date = if (source.readInt() != 0) source.readLong() else null,
                    isFavorite = source.readInt() != 0,
                    mediaType = enumValueOf(source.readString()!!),
                    mediaStatisticsType = enumValueOf(source.readString()!!)
            )

            // Supplies a nulls-filled array for parcel code that unpacks arrays of movies.
            override fun newArray(size: Int): Array<Movie?> = arrayOfNulls(size)
        }
    }

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Any field added here must also be added at the same position in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(name)
        writeString(img)
        writeString(description)
        writeString(length)
        writeString(ageRating)
        writeString(orderType)
        if (year != null) {
            writeInt(1)
            writeInt(year)
        } else writeInt(0)
        writeString(directors)
        writeString(stars)
        writeString(resolution)
        writeInt(
                if (watched) 1
                else 0
        )
        if (price != null) {
            writeInt(1)
            writeDouble(price)
        } else writeInt(0)
        writeInt(
                if (trailerPresent) 1
                else 0
        )
        // The !! is needed because latestPosition is a var, so Kotlin cannot smart-cast it after
        // the null check. The same holds for videoDuration, update and watched_date below.
        if (latestPosition != null) {
            writeInt(1)
            writeLong(latestPosition!!)
        } else writeInt(0)
        if (videoDuration != null) {
            writeInt(1)
            writeLong(videoDuration!!)
        } else writeInt(0)
        if (update != null) {
            writeInt(1)
            writeLong(update!!)
        } else writeInt(0)
        writeString(imageBackgroundUrl)
        writeString(imageHorizontalUrl)
        if (watched_date != null) {
            writeInt(1)
            writeLong(watched_date!!)
        } else writeInt(0)
        writeInt(
                if (isFavorite) 1
                else 0
        )
        // Enums are stored by constant name and restored with enumValueOf, which throws if a
        // parcel holds a name that no longer exists.
        writeString(mediaType.name)
        writeString(mediaStatisticsType.name)
    }
}
