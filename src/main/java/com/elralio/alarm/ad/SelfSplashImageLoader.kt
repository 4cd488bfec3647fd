/*
 * Follows the same flow as SelfAlarmAdLoader, but takes its URL from ad.image: download, decode,
 * pass to AdManager.saveCachedBitmap, then display on the main thread.
 */
package com.elralio.alarm.ad

import android.widget.ImageView

import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SelfSplashImageLoader(
    private val ad: SelfAdData,
    private val imageView: ImageView,
) {
    suspend fun load() {
        try {
            val bitmap = URL(ad.image).openStream().use { android.graphics.BitmapFactory.decodeStream(it) }
            // A null bitmap skips both caching and display; exceptions are swallowed.
            if (bitmap != null) {
                AdManager.saveCachedBitmap(ad.image, bitmap)
                withContext(Dispatchers.Main) {
                    imageView.setImageBitmap(bitmap)
                }
            }
        } catch (_: Exception) { }
    }
}
