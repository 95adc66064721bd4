/*
 * Produces a stable per-install identifier. getDeviceId first returns any value already stored in
 * shared preferences; otherwise it takes the first non-empty source in order (caller player id,
 * Android ID, getGAID, then a random UUID), hashes it with MD5, stores the hash and returns it.
 * Guest-scope and normal-scope ids are kept under separate preference keys, so each is computed
 * and persisted once, independently. Android ID and device name are cached in process-wide fields
 * after their first successful lookup.
 */
package com.belletec.sdk.core.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.base.utils.MD5Util
import com.belletec.sdk.base.utils.SharePreferenceUtil
import java.util.UUID

object DeviceUtil {
    private const val TAG = "DeviceUtil"

    /**
     * Empty means not read yet or unavailable, so a failed lookup is tried again on the next call.
     */
    private var mAndroidId: String = ""
    private var mDeviceName: String = ""
    private var mGaid: String = ""
    const val GUEST_CHANNEL_TYPE_ANDROID = "android"

    const val GUEST_CHANNEL_TYPE_GOOGLE_PLAY = "googleplay"

    /**
     * Always reads the guest-scope id with no player id, and reports the type as "android"
     * whatever source produced the id.
     */
    fun getDeviceIdWithGPSPlayerId(activity: Activity, callBack: (String, String) -> Unit) {
        val deviceId = getDeviceId(activity, null, true)
        val deviceIdType: String = "android"
        callBack.invoke(deviceId, deviceIdType)
    }

    fun getDeviceId(context: Context, playerId: String? = null, isGuestLoginScope: Boolean = false): String {
        val deviceUUID: String
        var uuidSPKeyId = "device_id"
        // Guest logins and normal calls use different keys, so the two ids can differ on one
        // device.
        if (isGuestLoginScope) uuidSPKeyId = "guest_id"
        val userId = SharePreferenceUtil.getDeviceId(context, uuidSPKeyId, "")
        // A stored value is already hashed and is returned unchanged. For example, once an Android
        // ID hash is saved, later calls return that hash even if the Android ID changes.
        if (userId.isEmpty()) {
            // The player id wins only while nothing is stored; a different player id on a later
            // call is ignored.
            if (!TextUtils.isEmpty(playerId)) {
                deviceUUID = playerId.toString()
                Logger.logInfo("$TAG=>getDeviceId user google seamless playerId: $playerId")
                return md5Save(context, deviceUUID, uuidSPKeyId)
            }
            val androidId = getAndroidId(context)
            if (androidId.isNotEmpty()) {
                deviceUUID = androidId
                Logger.logInfo("$TAG=>getDeviceId user android id: $deviceUUID")
                return md5Save(context, deviceUUID, uuidSPKeyId)
            }
            val gaid = getGAID(context)
            if (gaid.isNotEmpty()) {
                deviceUUID = gaid
                Logger.logInfo("$TAG=>getDeviceId user gaid: $deviceUUID")
                return md5Save(context, deviceUUID, uuidSPKeyId)
            }
            // This is the last resort; persisting it keeps the id stable until preferences are
            // cleared.
            deviceUUID = UUID.randomUUID().toString()
            Logger.logInfo("$TAG=>getDeviceId user uuid: $deviceUUID")
            return md5Save(context, deviceUUID, uuidSPKeyId)
        } else {
            deviceUUID = userId
            Logger.logInfo("$TAG=>getDeviceId user save guest id: $deviceUUID")
        }
        return deviceUUID
    }

    /**
     * The returned hash is exactly what later calls read back from preferences for this scope key.
     */
    private fun md5Save(context: Context, saveStr: String, uuidSPKeyId: String): String {
        val deviceId = MD5Util.getMD5String(saveStr)
        SharePreferenceUtil.saveDeviceId(context, uuidSPKeyId, deviceId)
        return deviceId
    }

    private fun isAllZerosCleaned(input: String): Boolean {
        val cleanedInput = input.trim()
        return cleanedInput.isNotEmpty() && cleanedInput.all { it == '0' }
    }

    fun getGAID(context: Context): String {
        return ""
    }

    fun getAndroidId(context: Context): String {
        try {
            if (mAndroidId.isNotEmpty()) {
                return mAndroidId
            }

            val string = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

            // Null and this one constant both count as missing, which leaves the cache empty so
            // getDeviceId falls through to the next source.
            mAndroidId = if (string == null || string == "9774d56d682e549c") {
                ""
            } else {
                string
            }

            Logger.logDebug("$TAG=>getAndroidId id=$mAndroidId")
        } catch (e: Exception) {
            Logger.logWarn("$TAG=>getAndroidId error. message: ${e.message}")
        }

        // On an exception this returns whatever is cached, which may be empty.
        return mAndroidId
    }

    fun getDeviceName(context: Context): String {
        // Build.MODEL is read once and then served from the field.
        if (mDeviceName.isNotEmpty()) {
            return mDeviceName
        }
        try {
            mDeviceName = Build.MODEL
        } catch (e: Exception) {
            Logger.logWarn("$TAG=>getDeviceName error. message: ${e.message}")
        }
        return mDeviceName
    }

    fun getDeviceModel(): String {
        return Build.MODEL
    }
}
