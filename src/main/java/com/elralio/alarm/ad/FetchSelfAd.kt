/*
 * Fetches a self-run ad of the given type over HTTP, parses it with AdManager's Gson and passes it
 * to the callback on the main thread, or null on any failure or unusable response. The network
 * read runs on the caller's dispatcher.
 */
package com.elralio.alarm.ad

import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchSelfAd(adType: String, callback: (SelfAdData?) -> Unit) {
    try {
        val url = URL("https://www.clockapp.example/api/ad/$adType")
        val conn = url.openConnection() as HttpURLConnection
        // The connect step and each read are capped at 1500 ms.
        conn.connectTimeout = 1500
        conn.readTimeout = 1500
        
        val responseText = try {
            BufferedReader(InputStreamReader(conn.inputStream, Charsets.UTF_8)).use { it.readText() }
        } finally { conn.disconnect() }
        
        Log.d("AdManager", "自营广告 $adType 响应: $responseText")
        val response = AdManager.gson.fromJson(responseText, SelfAdResponse::class.java)
        
        withContext(Dispatchers.Main) {
            // An ok response still gives null when its ad or image is missing or empty.
            if (response.ok && !response.ad?.image.isNullOrEmpty()) {
                callback(response.ad)
            } else {
                callback(null)
            }
        }
    } catch (e: Exception) {
        Log.e("AdManager", "自营广告 $adType 失败: ${e.message}")
        withContext(Dispatchers.Main) {
            callback(null)
        }
    }
}
