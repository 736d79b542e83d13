/*
 * One launchable app of the apps grid: its package info, label and icon.
 */
package com.tordanor.android.apps

import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable

class AppItemData {
    var applicationInfo: ApplicationInfo? = null
    var appName: String = ""
    var icon: Drawable? = null
}
