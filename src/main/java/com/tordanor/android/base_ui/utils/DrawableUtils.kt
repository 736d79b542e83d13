/*
 * Paints text onto bitmaps and wraps them as BitmapDrawables: one writes text over a decoded
 * drawable resource, the other draws a filled circle of a given diameter with text centred inside.
 */
package com.tordanor.android.base_ui.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable

fun Context.writeOnDrawable(drawableId: Int, text: String, textColor: Int = Color.BLACK, textSize: Float = 25f): BitmapDrawable {
   // decodeResource gives an immutable bitmap, so a mutable ARGB_8888 copy is made before a Canvas
   // draws on it.
   val bm = BitmapFactory.decodeResource(resources, drawableId).copy(Bitmap.Config.ARGB_8888, true)
   val paint = Paint()
   paint.style = Paint.Style.FILL
   paint.color = textColor
   paint.textSize = textSize
   val canvas = Canvas(bm)
   // Text starts at the left edge with its baseline at half the height, so the glyphs sit above
   // the middle.
   canvas.drawText(text, 0f, bm.height / 2f, paint)

   return BitmapDrawable(resources, bm)
}

fun Context.createCircleWithText(text: String, textColor: Int = Color.BLACK, circleColor: Int = Color.RED,
                                 textSize: Float = 25f, diam: Int = 36): BitmapDrawable {
   val bm = Bitmap.createBitmap(diam, diam, Bitmap.Config.ARGB_8888)

   val canvas = Canvas(bm)
   val r = Rect()
   canvas.getClipBounds(r)

   val cHeight = r.height()
   val cWidth = r.width()

   val paint = Paint()
   paint.color = circleColor
   paint.isAntiAlias = true

   paint.style = Paint.Style.FILL

   canvas.drawCircle(bm.width / 2f, bm.height / 2f, diam / 2f, paint)

   paint.style = Paint.Style.FILL

   paint.color = textColor
   paint.textSize = textSize


   paint.getTextBounds(text, 0, text.length, r)
   // getTextBounds overwrote r with the text's ink box relative to its origin; subtracting left
   // and bottom centres that box, e.g. canvas 36 wide, text 14 wide with left 1 gives x = 18 - 7 -
   // 1 = 10.
   canvas.drawText(text, cWidth / 2f - r.width() / 2f - r.left, cHeight / 2f + r.height() / 2f - r.bottom, paint)
   return BitmapDrawable(resources, bm)
}
