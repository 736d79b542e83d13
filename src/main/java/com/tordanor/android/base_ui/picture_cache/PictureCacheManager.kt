/*
 * Holds one app-wide LRU cache of drawables keyed by Int; put skips keys already cached, so a
 * stored drawable stays until evicted.
 */
package com.tordanor.android.base_ui.picture_cache

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.collection.LruCache

object PictureCacheManager {

    var mCache: LruCache<Int, Drawable> = object : LruCache<Int, Drawable>(1024 * 1024 * 12) { // 12 mb
        override fun sizeOf(key: Int, value: Drawable): Int {
            val bitmap = (value as? BitmapDrawable)?.bitmap
            if (bitmap != null) return bitmap.byteCount
            return maxOf(1, value.intrinsicWidth * value.intrinsicHeight * 4)
        }
    }


    fun put(key: Int, value: Drawable) {
        if (mCache[key] == null) {
            mCache.put(key, value)
        }
    }

    operator fun get(key: Int): Drawable? {
        return mCache.get(key)
    }
}
