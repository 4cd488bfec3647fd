/*
 * Sends a JSON POST to the service's base address plus a path, adds a bearer token when one is
 * given, and turns the reply into an ApiResult of SendCodeResponse.
 */
package com.elralio.alarm.data

import android.util.Log

internal suspend fun sendCodePost(
    path: String, token: String?, service: ApiService, body: Map<*, *>
): ApiResult<SendCodeResponse> {
    return try {
        val baseUrl = ApiService.baseUrl()
        val conn = java.net.URL("$baseUrl$path").openConnection() as java.net.HttpURLConnection
        conn.requestMethod = "POST"; conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.connectTimeout = 10000; conn.readTimeout = 10000
        token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
        val jsonBody = service.gson.toJson(body)
        // The body must be written before responseCode is read, because that read sends the
        // request; use closes the writer so the JSON is flushed.
        java.io.OutputStreamWriter(conn.outputStream).use { it.write(jsonBody) }
        val code = conn.responseCode
        val resp = try {
            // Status 200 to 299 reads the normal stream; any other code, for example 404, reads
            // the error stream, or an empty string if there is none.
            if (code in 200..299) conn.inputStream.bufferedReader().use { it.readText() } else conn.errorStream?.bufferedReader()?.use { it.readText() } ?: ""
        } finally { conn.disconnect() }
        Log.e("ApiService", "$path -> $code: $resp")
        val type = com.google.gson.reflect.TypeToken.getParameterized(ApiResult::class.java, SendCodeResponse::class.java).type
        val result: ApiResult<SendCodeResponse> = service.gson.fromJson(resp, type)
        Log.e("ApiService", "$path parsed: ok=${result.ok} msg=${result.msg}")
        result
    } catch (e: Exception) { Log.e("ApiService", "请求失败: $path", e); ApiResult(false, "网络错误: ${e.message}", null) }
}
