/*
 * Holds a profile id and an editable name, made Parcelable by hand. writeToParcel writes id then
 * name, and the Parcel constructor must read them back in that same order.
 */
package com.tordanor.android.base_core.domain

import android.os.Parcel
import android.os.Parcelable

data class Profile(
    val id: String,
    var name: String
) : Parcelable {
    /**
     * The !! assertions throw if the parcel yields a null string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel!!.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR, so it appears as the static field that Parcelable
     * unmarshalling looks up.
     */
    companion object CREATOR : Parcelable.Creator<Profile> {
        override fun createFromParcel(source: Parcel): Profile {
            return Profile(source)
        }

        override fun newArray(size: Int): Array<Profile?> {
            return arrayOfNulls(size)
        }
    }
}
