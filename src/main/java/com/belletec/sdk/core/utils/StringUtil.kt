/*
 * Small URL string helpers built on android.net.Uri parsing and plain string or regex edits of the
 * query part.
 */
package com.belletec.sdk.core.utils

import android.net.Uri

/**
 * 字符串处理工具类
 */
object StringUtil {

    /**
     * 获取 URL 的 HOST
     */
    fun getUrlHost(url: String):String{
      // Uri.parse does not validate its input, and a string without a scheme and authority, such
      // as "example", has a null host that becomes "".
      val uri =  Uri.parse(url)
        return uri.host.run {
            if (!this.isNullOrEmpty()){
                this
            }else{
                ""
            }
        }
    }


    /**
     * 添加 或 覆盖 URL 的 指定参数 and value
     */
    fun addOrReplaceParamValue(url: String, key: String, value: String): String {
        if (key.isEmpty()) {
         return url
        }
        // Replacement example: url "a?x=1&y=2" with key "x" and value "5" becomes "a?x=5&y=2". The
        // match runs up to the next '&', and escapeReplacement keeps any '$' in the value literal.
        val paramRegex = Regex("(?<![^?&])(" + Regex.escape("$key=") + "[^&]*)")
        return if (paramRegex.containsMatchIn(url)) {
            // 参数已存在，替换其值
            url.replace(paramRegex, Regex.escapeReplacement("$key=$value"))
        } else if (url.contains("?")) {
            // URL 已有参数，添加新参数
            return if (url.endsWith("?")) {
                // A URL ending in '?', such as "a?", becomes "a?k=v" without an extra '&'.
                url + "$key=$value"
            } else {
                "$url&$key=$value"
            }
        } else {
            //  无参数，添加第一个参数
            return "$url?$key=$value"
        }
    }


}
