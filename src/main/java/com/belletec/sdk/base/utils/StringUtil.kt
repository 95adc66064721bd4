/*
 * Two URL string helpers: host extraction through android.net.Uri, and setting one query parameter
 * by regex, replacing it when present or appending it otherwise.
 */
package com.belletec.sdk.base.utils

import android.net.Uri

/**
 * 字符串 工具类
 *包含
 * 1、解析 URL的host部分
 */
object StringUtil {

    /**
     *  解析 URL的host部分
     */
    fun getUrlHost(url:String):String{
        return Uri.parse(url)?.host.run {
            if(isNullOrEmpty()) "" else this
        }
    }

    fun addOrReplaceParamValue(
        url:String,
        key: String,
        value: String,
    ):String {
        if (key.isEmpty()) return url
        // Matches key=value only right after ? or &, with the key regex-escaped, up to the next &;
        // for "a?x=1&y=2", key x and value 5 give "a?x=5&y=2".
        val keyRegex = Regex("(?<=[?&])" + Regex.escape(key) + "=[^&]*")
        return if (keyRegex.containsMatchIn(url)) {
            url.replace(
                keyRegex,
                Regex.escapeReplacement(key + "=" + value)
            )
        } else {
            //如果url中包含“?”也可能是指向网页存在该字符串, 因此需要特殊处理
            if (url.contains("?")) {
                // url以“?”结尾时直接拼接参数
                if (url.endsWith("?")) {
                    "$url$key=$value"
                } else {
                    "${url}&$key=$value"
                }
            } else {
                "${url}?$key=$value"
            }

        }
    }
}
