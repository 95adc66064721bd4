/*
 * Reads claims from a JWT by decoding its middle, payload segment and parsing it as JSON; both
 * getters share parseJwtToJsonString and treat its empty result as failure.
 */
package com.belletec.sdk.core.utils

import org.json.JSONObject

object JWTUtil {
    private const val TAG = "JWTUtil"
    /**
     * 将 JWT token 的 payload 部分解析为 JSON 字符串
     * @param token JWT token 字符串
     * @return 解析后的 JSON 字符串，如果解析失败则返回空字符串
     */
    fun parseJwtToJsonString(token: String): String {
        return try {
            // 分割 JWT token 的三个部分：Header, Payload, Signature
            val parts = token.split(".")
            // Needs exactly three dot-separated parts: "h.p.s" gives payload "p", while "h.p"
            // returns an empty string.
            if (parts.size != 3) {
                Logger.logInfo("$TAG=>parseJwtToJsonString - 不是一个有效的 JWT")
                return ""
            }

            // 获取 payload 部分（第二部分）
            val payload = parts[1]
            Base64Util.decodeUrlSafe(payload)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 从 JWT token 的解析结果中提取 sub 字段
     * @param token JWT token 字符串
     * @return sub 字段的值，如果解析失败或字段不存在则返回空字符串
     */
    fun getSubValue(token: String): String {
        val jsonString = parseJwtToJsonString(token)
        if (jsonString.isEmpty()) {
            return ""
        }

        return try {
            val jsonObject = JSONObject(jsonString)
            // A missing sub claim gives an empty string, the same as a failed decode.
            jsonObject.optString("sub", "")
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 从 JWT token 的 payload 中提取 login_category 字段
     * @param token JWT token 字符串
     * @return login_category 字段的值，如果解析失败或字段不存在则返回-1
     */
    fun getLoginCategory(token: String): Int {
        val jsonString = parseJwtToJsonString(token)
        if (jsonString.isEmpty()) {
            return -1
        }

        return try {
            val jsonObject = JSONObject(jsonString)
            // Returns -1 when the claim is absent or not a number, so that -1 cannot be told apart
            // from a decoding failure.
            jsonObject.optInt("login_category", -1)
        } catch (e: Exception) {
            -1
        }
    }

}
