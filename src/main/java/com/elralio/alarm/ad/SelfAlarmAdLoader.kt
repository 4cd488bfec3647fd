/*
 * Downloads and decodes the image at url, passes it to AdManager.saveCachedBitmap keyed by url,
 * then shows it in imageView on the main thread.
 */
package com.elralio.alarm.ad

import android.graphics.BitmapFactory
import android.widget.ImageView

import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SelfAlarmAdLoader(
    private val url: String,
    private val imageView: ImageView,
) {
    suspend fun load() {
        try {
            // A null decode returns early; any thrown exception is swallowed, so the view stays as
            // it was.
            val bmp = URL(url).openStream().use { BitmapFactory.decodeStream(it) } ?: return
            AdManager.saveCachedBitmap(url, bmp)
            withContext(Dispatchers.Main) { imageView.setImageBitmap(bmp) }
        } catch (_: Exception) {
        }
    }
}
