/*
 * Reads values declared under meta-data in the app's own manifest through
 * PackageManager.getApplicationInfo with GET_META_DATA. Each call fetches the application info
 * again and keeps no cache. Every reader catches exceptions and falls back to a default value, so
 * a missing or unreadable entry never reaches the caller as an error.
 */
package com.belletec.sdk.core.utils

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

/**
 * 解析 AndroidManifest 中 meta-data
 */
object ParcelManifestUtil {

    private const val TAG = "ParcelManifestUtil"
    
    /**
     * 获取 ApplicationMetaData 配置的字符串值
     */
    @Suppress("DEPRECATION")
    fun getApplicationMetaData(context: Context,name:String): String {
        return try {
            val packageManager = context.packageManager
            val applicationInfo: ApplicationInfo  = packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA)
            // When the app declares no meta-data at all, metaData is null. The resulting exception
            // is caught below and gives an empty string, the same result as an absent key.
            applicationInfo.metaData.getString(name,"").toString()
        } catch (e: Exception) {
            Logger.logInfo("$TAG getApplicationMetaData 未在 AndroidManifest.xml 配置 $name\nerror:${e.message}")
            ""
        }
    }

    fun getAppMetaDataInt(context: Context,name:String,defaultValue:Int = 0):Int{
        try {
            val applicationInfo =
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)

            // Bundle.getInt returns defaultValue both when the key is absent and when the stored
            // value is not an Int, such as a string entry.
            return applicationInfo.metaData.getInt(name, defaultValue)
        } catch (e: Exception) {
            Logger.logInfo("$TAG getApplicationMetaData 未在 AndroidManifest.xml 配置 $name\nerror:${e.message}")
        }
        return defaultValue
    }

    fun getAppMetaDataBool(context: Context,name:String):Boolean{
        try {
            val applicationInfo =
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)

            // Returns false for an absent key, a non-boolean value or a missing meta-data bundle
            // alike.
            return applicationInfo.metaData.getBoolean(name, false)
        } catch (e: Exception) {
            Logger.logInfo("$TAG getApplicationMetaData 未在 AndroidManifest.xml 配置 $name\nerror:${e.message}")
        }
        return false
    }

    /**
     * 查询以指定前缀开头的元数据键值对
     *
     * @param activity 当前 Activity
     * @param metaDataKey 元数据键前缀
     * @return 按元数据遍历顺序保存的键值映射
     */
    fun findSupportMetaData4Key(activity: Activity,metaDataKey: String): LinkedHashMap<String, String> {
        // A LinkedHashMap keeps entries in the order keySet yields them. On any failure the map
        // comes back empty or partly filled, never null.
        val results = linkedMapOf<String, String>()
        try {
            val info =
                activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
            val metaData = info.metaData ?: return results

            // 获取所有元数据键
            val keys = metaData.keySet()
            if (keys.isNullOrEmpty()) return results

            keys.forEach { key ->
                if (!key.isNullOrEmpty() && key.startsWith(metaDataKey)) {
                    // getString yields null for values of another type, so integer or boolean
                    // entries whose keys match the prefix are left out.
                    val value = metaData.getString(key)
                    value?.let { results[key] = it }
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return results
    }

}
