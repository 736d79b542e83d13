/*
 * A TV box has no telephony from the very start: the application's SystemProviderImpl reads the phone
 * type once in ApplicationTordanor.onCreate, before AppTestSupport.start can set it, so under the TV_BOX
 * qualifiers this shadow reports PHONE_TYPE_NONE from the first call.
 */
package com.tordanor.android.mainframe

import android.telephony.TelephonyManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTelephonyManager

@Implements(TelephonyManager::class)
class TvBoxTelephony : ShadowTelephonyManager() {
    @Implementation
    override fun getPhoneType(): Int =
        if ("television" in RuntimeEnvironment.getQualifiers()) TelephonyManager.PHONE_TYPE_NONE else super.getPhoneType()
}
