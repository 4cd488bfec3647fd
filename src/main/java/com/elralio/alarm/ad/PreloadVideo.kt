package com.elralio.alarm.ad

import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

internal fun preloadVideo(url: String, targetFile: File) {
    try {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 5000
        conn.readTimeout = 15000
        val contentLength = conn.contentLength.toLong()
        // An unknown length (-1) passes this check and is downloaded.
        if (contentLength > AdManager.MAX_VIDEO_CACHE_SIZE) {
            Log.d("AdManager", "视频过大(${contentLength} bytes)，不缓存，响铃时流式播放")
            conn.disconnect()
            AdManager.preloadedSelfVideo = null
            return
        }
        // Downloaded into its own part file and renamed when complete, so a partial or concurrent
        // download never stands under the final name.
        val part = File.createTempFile(targetFile.name, ".part", targetFile.parentFile)
        conn.inputStream.use { input ->
            FileOutputStream(part).use { output -> input.copyTo(output) }
        }
        conn.disconnect()
        part.renameTo(targetFile)
        // Old videos are cleaned only after targetFile has been fully written.
        AdManager.cleanOldVideos(targetFile)
        AdManager.preloadedSelfVideo = targetFile
        Log.d("AdManager", "视频预下载成功: ${targetFile.name} (${targetFile.length()} bytes)")
    } catch (e: Exception) {
        Log.e("AdManager", "视频预下载失败: ${e.message}")
        AdManager.preloadedSelfVideo = null
    }
}
