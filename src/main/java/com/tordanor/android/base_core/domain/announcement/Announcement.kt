/*
 * Carries one announcement's subject, message and type across Android parcels. writeToParcel
 * stores the three values as strings, with the type stored by its enum name. The Parcel
 * constructor reads them back in that same order.
 */
package com.tordanor.android.base_core.domain.announcement

import android.os.Parcel
import android.os.Parcelable

data class Announcement(
        var subject: String? = null,
        var message: String? = null,
        var type: AnnouncementType
) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            AnnouncementType.valueOf(parcel.readString()!!)
    )

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel!!.writeString(subject)
        parcel.writeString(message)
        parcel.writeString(type.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Announcement> {
        override fun createFromParcel(source: Parcel): Announcement {
            return Announcement(source)
        }

        override fun newArray(size: Int): Array<Announcement?> {
            return arrayOfNulls(size)
        }
    }
}
