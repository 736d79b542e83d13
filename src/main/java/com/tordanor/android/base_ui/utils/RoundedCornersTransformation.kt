/*
 * Picasso transformation that redraws a bitmap as a rounded rectangle filled by a clamped shader
 * of the source, inset by margin on every side so the border pixels stay transparent, then
 * recycles the source.
 */
package com.tordanor.android.base_ui.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.squareup.picasso.Transformation

class RoundedCornersTransformation
constructor(val radius: Int = 10, val margin: Int = 0) : Transformation {

   override fun transform(source: Bitmap): Bitmap {
      val paint = Paint()
      paint.isAntiAlias = true
      paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

      val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
      val canvas = Canvas(result)
      canvas.drawRoundRect(RectF(margin.toFloat(), margin.toFloat(), source.width - margin.toFloat(), source.height - margin.toFloat()),
         radius
            .toFloat(), radius.toFloat(), paint)

      // Picasso expects the source to be recycled when a different bitmap is returned; result is
      // always newly created here, so this branch always runs.
      if (source != result) {
         source.recycle()
      }
      return result
   }

   override fun key(): String {
      return "rounded_corners(radius=$radius, margin=$margin)"
   }
}
