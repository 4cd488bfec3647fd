/*
 * Posts one ad event as JSON with 1.5-second timeouts; any failure is swallowed, so callers never
 * see an error.
 */
package com.elralio.alarm.ad

import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

internal fun reportAdEvent(adType: String, eventType: String, provider: String) {
    try {
        val conn = URL("https://ads.example/api/ad_event").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.connectTimeout = 1500
        conn.readTimeout = 1500
        val body = """{"ad_type":"$adType","event_type":"$eventType","provider":"$provider"}"""
        OutputStreamWriter(conn.outputStream).use { it.write(body) }
        // Reading the response code sends the request and waits for the reply; the code itself is
        // unused.
        conn.responseCode
        conn.disconnect()
    } catch (_: Exception) {}
}
