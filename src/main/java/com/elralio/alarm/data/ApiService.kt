package com.elralio.alarm.data

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 后端接口。每个调用都在 IO 线程执行，失败时返回 ApiResult(false, "网络错误: …")，不抛异常。
 * The base URL is the system property [BASE_URL_PROPERTY], with the real host as default.
 */
class ApiService {
    val gson = Gson()

    suspend fun sendCode(phone: String): ApiResult<SendCodeResponse> = withContext(Dispatchers.IO) {
        sendCodePost("/api/sms/send-code", null, this@ApiService, mapOf("phone" to phone))
    }

    suspend fun checkUser(phone: String): ApiResult<CheckUserResponse> =
        request("POST", "/api/user/check", null, mapOf("phone" to phone), CheckUserResponse::class.java)

    suspend fun login(phone: String, code: String, inviteCode: String): ApiResult<LoginResponse> =
        request("POST", "/api/user/login", null,
            mapOf("phone" to phone, "code" to code, "invite_code" to inviteCode), LoginResponse::class.java)

    suspend fun getUser(token: String): ApiResult<UserResponse> =
        request("GET", "/api/user/info", token, null, UserResponse::class.java)

    suspend fun getInviteStats(token: String): ApiResult<InviteStatsResponse> =
        request("GET", "/api/user/invite-stats", token, null, InviteStatsResponse::class.java)

    suspend fun checkUpdate(): ApiResult<CheckUpdateResponse> =
        request("GET", "/api/app/check-update", null, null, CheckUpdateResponse::class.java)

    suspend fun deleteAccount(token: String): ApiResult<Any> =
        request("POST", "/api/user/delete", token, emptyMap<String, Any>(), Any::class.java)

    suspend fun sendFeedback(contact: String, content: String): ApiResult<SendCodeResponse> = withContext(Dispatchers.IO) {
        sendFeedbackPost("/api/feedback", null, this@ApiService, mapOf("contact" to contact, "content" to content))
    }

    /** 周期任务超时短信：服务端按长度扣费（活跃奖励 → 赠送 → 会员），返回 cost 与剩余额度 */
    suspend fun sendAlarmSms(token: String, phones: List<String>, content: String): ApiResult<Any> =
        request("POST", "/api/sms/send", token, mapOf("phones" to phones, "content" to content), Any::class.java)

    /** 上报上月激活天数，返回奖励后的剩余额度 */
    suspend fun reportActiveDays(token: String, month: String, days: Int): ApiResult<Any> =
        request("POST", "/api/user/active-days", token, mapOf("month" to month, "days" to days), Any::class.java)

    private suspend fun <T> request(
        method: String, path: String, token: String?, body: Map<*, *>?, dataClass: Class<T>
    ): ApiResult<T> = withContext(Dispatchers.IO) {
        try {
            val conn = java.net.URL("${baseUrl()}$path").openConnection() as java.net.HttpURLConnection
            conn.requestMethod = method
            conn.connectTimeout = 10000; conn.readTimeout = 10000
            token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
            if (body != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json")
                java.io.OutputStreamWriter(conn.outputStream).use { it.write(gson.toJson(body)) }
            }
            val code = conn.responseCode
            val resp = try {
                if (code in 200..299) conn.inputStream.bufferedReader().use { it.readText() } else conn.errorStream?.bufferedReader()?.use { it.readText() } ?: ""
            } finally { conn.disconnect() }
            Log.d("ApiService", "$path -> $code: $resp")
            val type = TypeToken.getParameterized(ApiResult::class.java, dataClass).type
            gson.fromJson<ApiResult<T>>(resp, type) ?: ApiResult(false, "网络错误: 空响应", null)
        } catch (e: Exception) {
            Log.e("ApiService", "请求失败: $path", e); ApiResult(false, "网络错误: ${e.message}", null)
        }
    }

    companion object {
        const val BASE_URL_PROPERTY = "elralio.api.base"
        private const val DEFAULT_BASE_URL = "https://www.server.example"

        fun baseUrl(): String = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL)
    }
}
