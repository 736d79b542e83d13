/*
 * Base class of the mobile single activity.
 */
package com.tordanor.android.ui_mobile.base_controls

import androidx.appcompat.app.AppCompatActivity

open class MobileBaseActivity : AppCompatActivity()
