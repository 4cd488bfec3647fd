/*
 * Downloads and decodes an image ad on the calling thread, then caches it and keeps it as the
 * preloaded bitmap.
 */
package com.elralio.alarm.ad

import android.graphics.BitmapFactory
import android.util.Log
import java.net.URL

internal fun preloadSelfAdBitmap(url: String) {
    try {
        val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        // A stream that cannot be decoded yields null, and nothing is stored.
        if (bitmap != null) {
            AdManager.saveCachedBitmap(url, bitmap)
            AdManager.preloadedSelfBitmap = bitmap
            Log.d("AdManager", "自营图片广告预加载成功")
        }
    } catch (e: Exception) { Log.e("AdManager", "自营图片广告预加载失败") }
}
