/*
 * Supplies the device identifier, Android ID and device name, keeping each in a private field
 * after it is first resolved. getDeviceId first tries the in-memory value, then the value saved in
 * SharePreference. If neither exists, it takes the MD5 of the first non-empty source among the
 * Android ID, the GAID (tried only when BaseGlobalManager.isMainLand is false) and a random UUID,
 * and persists that hash so later launches reuse it. getGAID returns an empty string, so whenever
 * the Android ID is empty the UUID fallback decides the identifier.
 */
package com.belletec.sdk.base.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings

import com.belletec.sdk.base.manager.BaseGlobalManager

import java.util.UUID

object DeviceTool {
    private const val TAG = "DeviceTool"
    /**
     * Process-lifetime caches; an empty string means the value has not been resolved yet.
     */
    private var mDeviceName: String = ""
    private var mAndroidId: String = ""
    private var mDeviceId: String = ""
    private var mGaid: String = ""
    const val SP_KEY_DEVICE_ID = "device_id"

    /**
     * app全局注册的设备id
     */
    @OptIn(ExperimentalStdlibApi::class)
    fun getDeviceId(context: Context): String {
        // This field is filled only by md5Save. When the ID comes from preferences it is not
        // cached here, so those calls read preferences each time.
        if (mDeviceId.isNotEmpty()) return mDeviceId
        // 如果当前设备有注册值 直接返回
        val registered = getDeviceId(context, SP_KEY_DEVICE_ID, "")
        if (registered.isEmpty()) {
            // 取首个的有用数据 androidId / gaid / uuid
            val androidId = getAndroidId(context)
            if (androidId.isNotEmpty()) {
                Logger.logInfo("DeviceUtil=>getDeviceId user android id: $androidId")
                // Only the hash is stored and returned, never the raw Android ID.
                return md5Save(context, androidId, SP_KEY_DEVICE_ID)
            }
            // 在非大陆环境使用GAID
            if (!BaseGlobalManager.isMainLand()) {
                val gaid = getGAID(context)
                if (gaid.isNotEmpty()) {
                    Logger.logInfo("DeviceUtil=>getDeviceId user gaid: $gaid")
                    return md5Save(context, gaid, SP_KEY_DEVICE_ID)
                }
            }
            // A UUID gives a different value on each generation. Stability comes only from the
            // saved preference.
            val uuid = UUID.randomUUID().toString()
            Logger.logInfo("DeviceUtil=>getDeviceId user uuid: $uuid")
            return md5Save(context, uuid, SP_KEY_DEVICE_ID)
        } else {
            Logger.logInfo("DeviceUtil=>getDeviceId save device id: $registered")
            return registered
        }
    }

    /**
     * Sets the in-memory cache, writes the hash under the given key, and returns it, so the caller
     * and later calls see the same value.
     */
    private fun md5Save(context: Context, saveStr: String, uuidSPKeyId: String): String {
        mDeviceId = MD5Util.getMD5String(saveStr)
        saveDeviceId(context, uuidSPKeyId, mDeviceId)
        return mDeviceId
    }

    // 获取保存的值
    fun getDeviceId(context: Context, key: String, defValue: String): String {
        return SharePreference(context).getStrData(key, defValue)
    }

    // app 第一此安装注册随机id
    fun saveDeviceId(context: Context, key: String, value: String) {
        SharePreference(context).saveData(key, value)
    }

    /**
     * 检查字符串是否全是数字0
     * @return true表示全是数字0，false表示包含非0字符
     */
    @OptIn(ExperimentalStdlibApi::class)
    private fun isAllZerosCleaned(input: String): Boolean {
        // 只在清洗后长度大于0时进行检查（空清洗后字符串不触发此逻辑）
        return input.trim().takeIf { it.isNotEmpty() }?.all { it == '0' } ?: false
    }

    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String {
        return try {
            // An empty Android ID is never treated as cached, so the secure setting is queried
            // again on the next call.
            if (mAndroidId.isNotEmpty()) return mAndroidId
            var id = (Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "")
            // A value equal to this constant is treated as no ID, so getDeviceId falls through to
            // the next source.
            if ("9774d56d682e549c" == id) { // 过滤异常的 android id
                id = ""
            }
            Logger.logDebug("$TAG=>getAndroidId id=$id")
            mAndroidId = id
            mAndroidId
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.logInfo("$TAG=>getAndroidId error. message=${e.message}")
            // Returns whatever was cached before the failure, normally the empty string.
            mAndroidId
        }
    }

    /**
     * 设备名称 为空时返回型号
     */
    fun getDeviceName(context: Context): String {
        if (mDeviceName.isNotEmpty()) return mDeviceName
        try {
            // The setting can be absent, giving null, which becomes "" and triggers the
            // Build.MODEL fallback.
            var deviceName: String = Settings.Global.getString(context.contentResolver, "device_name") ?: ""
            if (deviceName.isEmpty() && Build.MODEL.isNotEmpty()) {
                deviceName = Build.MODEL
            }
            mDeviceName = deviceName
        } catch (e: Exception) {
            // On failure mDeviceName stays empty and the empty string is returned. The next call
            // retries.
            Logger.logWarn("$TAG=>getDeviceName error. message: ${e.message}")
        }
        return mDeviceName
    }

    /**
     * 返回设备型号
     */
    fun getDeviceModel(): String {
        return Build.MODEL
    }

    // 未接入 GAID，返回空字符串
    fun getGAID(context: Context): String {
        return ""
    }

}
