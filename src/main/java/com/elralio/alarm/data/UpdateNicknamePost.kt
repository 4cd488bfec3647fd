/*
 * Posts a nickname change as JSON, adds the bearer header only when a token is given, and reads
 * the reply as an ApiResult of SendCodeResponse.
 */
package com.elralio.alarm.data

import android.util.Log

private suspend fun updateNicknamePost(
    path: String, token: String?, service: ApiService, body: Map<*, *>
): ApiResult<SendCodeResponse> {
    // Any exception from connecting, writing, reading or parsing ends in an ApiResult with ok
    // false, the message prefixed and null data.
    return try {
        val baseUrl = ApiService.baseUrl()
        val conn = java.net.URL("$baseUrl$path").openConnection() as java.net.HttpURLConnection
        conn.requestMethod = "POST"; conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.connectTimeout = 10000; conn.readTimeout = 10000
        // With a null token no Authorization header is set, so the request goes out without
        // credentials.
        token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
        val jsonBody = service.gson.toJson(body)
        java.io.OutputStreamWriter(conn.outputStream).use { it.write(jsonBody) }
        val code = conn.responseCode
        val resp = try {
            if (code in 200..299) conn.inputStream.bufferedReader().use { it.readText() } else conn.errorStream?.bufferedReader()?.use { it.readText() } ?: ""
        } finally { conn.disconnect() }
        // The raw status and body are logged at error level for every reply, successful ones
        // included.
        Log.e("ApiService", "$path -> $code: $resp")
        val type = com.google.gson.reflect.TypeToken.getParameterized(ApiResult::class.java, SendCodeResponse::class.java).type
        val result: ApiResult<SendCodeResponse> = service.gson.fromJson(resp, type)
        Log.e("ApiService", "$path parsed: ok=${result.ok} msg=${result.msg}")
        result
    } catch (e: Exception) { Log.e("ApiService", "请求失败: $path", e); ApiResult(false, "网络错误: ${e.message}", null) }
}
