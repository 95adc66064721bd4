/*
 * Reads <meta-data> entries from the app's own manifest through PackageManager.getApplicationInfo
 * with GET_META_DATA. The three single-key getters return a fallback ("", the given default, or
 * false) and log an info line when the lookup throws, which includes an application with no
 * meta-data bundle. findSupportMetaData4Key instead collects every string entry whose name starts
 * with a prefix, in keySet order.
 */
package com.belletec.sdk.base.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

/**
 * 操作 AndroidManifest.xml 配置文件的工具类
 * */
object ParcelManifestUtil {
    private const val TAG = "ParcelManifestUtil"

    fun getApplicationMetaData(context: Context, name: String): String {
        return try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            // A missing key, or one holding a non-string value, yields the "" default without
            // throwing, so nothing is logged then.
            val data = appInfo.metaData.getString(name, "")
            data.toString()
        } catch (e: Exception) {
            Logger.logInfo("$TAG getApplicationMetaData 未在 AndroidManifest.xml 配置 $name\nerror:${e.message}")
            ""
        }
    }

    fun getAppMetaDataInt(context: Context, name: String, defaultValue: Int = 0): Int =
        try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            // A missing key gives defaultValue with no log entry; only a thrown lookup, such as a
            // null metaData, reaches the catch.
            appInfo.metaData.getInt(name,defaultValue)
        } catch (e: Exception) {
            Logger.logInfo("$TAG getApplicationMetaData 未在 AndroidManifest.xml 配置 $name\nerror:${e.message}")
            defaultValue
        }

    fun getAppMetaDataBool(context: Context, name: String): Boolean {
        return try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            appInfo.metaData.getBoolean(name, false)
        } catch (e: Exception) {
            Logger.logInfo("$TAG getApplicationMetaData 未在 AndroidManifest.xml 配置 $name\nerror:${e.message}")
            false
        }
    }

    /**
     * 查询 [metaDataKey] 开头的 meta-data 的值
     * @param activity
     * @param metaDataKey  类似于 <meta-data android:name="FunnySdk:xxx" android:value="on" />
     * */
    fun findSupportMetaData4Key(
        activity: Activity,
        metaDataKey: String,
    ): LinkedHashMap<String, String> {
        // Returned even on failure, so an exception midway leaves the entries added so far.
        val map: LinkedHashMap<String, String> = linkedMapOf()
        try {
            val appInfo = activity.packageManager.getApplicationInfo(
                activity.packageName,
                PackageManager.GET_META_DATA
            )
            val metaData = appInfo.metaData?: return map
            val keyList = metaData.keySet()
            if (keyList.isNullOrEmpty()) {
                return map
            }
            keyList.forEach {
                // Prefix match: with metaDataKey "FunnySdk:" the entry "FunnySdk:xxx" = "on"
                // becomes map["FunnySdk:xxx"] = "on"; an empty prefix matches every key.
                if (!it.isNullOrEmpty() && it.startsWith(metaDataKey)) {       // String.startsWith以某字符串开头
                    // getString gives null for numbers, booleans and other non-string values, so
                    // those entries are skipped.
                    val strings = metaData.getString(it)
                    strings?.let { str ->
                        map[it] = str
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return map
    }
}
