/*
 * Sets the bitmap on the view, so call on the UI thread.
 */
package com.elralio.alarm.ad

import android.graphics.Bitmap
import android.widget.ImageView

internal fun showSelfAlarmAdBitmap(imageView: ImageView, bitmap: Bitmap) {
    imageView.setImageBitmap(bitmap)
}
