/*
 * Resolves theme attributes through TypedValue, giving either the raw data word, used as a color,
 * or the id of the resource the attribute points to.
 */
package com.tordanor.android.base_ui.utils

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

fun Context.getColorFromAttr(
   @AttrRes attrColor: Int,
   typedValue: TypedValue = TypedValue(),
   resolveRefs: Boolean = true
): Int {
   // With resolveRefs true, references are followed, so data holds the final color rather than a
   // reference; callers may pass a TypedValue to reuse it.
   theme.resolveAttribute(attrColor, typedValue, resolveRefs)
   @ColorInt val color = typedValue.data
   return color
}

fun getResIdFromAttribute(
   activity: Activity,
   attr: Int
): Int {
   // An attr of 0 skips the theme lookup and returns 0; the extension below does the same.
   if (attr == 0) return 0
   val typedValue = TypedValue()
   activity.theme.resolveAttribute(attr, typedValue, true)
   return typedValue.resourceId
}

fun Context.getResIdFromAttribute(
   attr: Int
): Int {
   if (attr == 0) return 0
   val typedValue = TypedValue()
   theme.resolveAttribute(attr, typedValue, true)
   return typedValue.resourceId
}

fun Context.getColorIdFromAttr(
   @AttrRes attrColor: Int,
   typedValue: TypedValue = TypedValue(),
   resolveRefs: Boolean = true
): Int {
   theme.resolveAttribute(attrColor, typedValue, resolveRefs)
   return typedValue.resourceId
}

/*
 * Plain-call forms of the extensions above, as many screens call them: getColorFromAttr(context,
 * attr) and the like. The JVM names keep them apart from the extensions.
 */
@JvmName("getColorFromAttrOf")
fun getColorFromAttr(context: Context, @AttrRes attrColor: Int): Int = context.getColorFromAttr(attrColor)

@JvmName("getColorIdFromAttrOf")
fun getColorIdFromAttr(context: Context, @AttrRes attrColor: Int): Int = context.getColorIdFromAttr(attrColor)

@JvmName("getResIdFromAttributeOf")
fun getResIdFromAttribute(context: Context, attr: Int): Int = context.getResIdFromAttribute(attr)
