/*
 * Wraps SharePreference with fixed keys for device and guest identifiers. A fresh SharePreference
 * is built from the context on every call, and no instance is held here. The guest-ID flag is
 * stored as the string "true", not as a boolean.
 */
package com.belletec.sdk.core.utils

import android.content.Context
import com.belletec.sdk.base.utils.SharePreference

object SharePreferenceUtil {

    /** 存储的deviceID 值 */
    const val SP_KEY_DEVICE_ID: String = "device_id"
    /** 存储的访客ID */
    const val SP_KEY_GUEST_ID: String = "guest_id"
    /** 是否已回传访客id */
    const val SP_KEY_GUEST_ID_FLAG: String = "guest_id_flag"

    /**
     * 保存 DeviceID
     */
    fun saveDeviceId(context: Context,key:String, value: String) {
        // The key comes from the caller, so SP_KEY_DEVICE_ID is only the conventional choice, not
        // one this method enforces.
        SharePreference(context).saveData(key, value)
    }

    /**
     * 获取 DeviceID
     */
    fun getDeviceId(context: Context,key:String,defValue:String): String {
        return SharePreference(context).getStrData(key, defValue)
    }

    /**
     * 保存访客ID
     */
    fun saveGuestId(context: Context,value: String) {
        SharePreference(context).saveData(SP_KEY_GUEST_ID, value)
    }
    /**
     * 获取访客ID
     */
    fun getGuestId(context: Context): String {
        return SharePreference(context).getStrData(SP_KEY_GUEST_ID, "")
    }

    /**
     * 保存是否已回传GUEST_ID的标志
     */
    fun saveUpdateGuestIdFlag(context: Context) {
        // Only ever writes "true". The flag can be cleared only through removeKey with
        // SP_KEY_GUEST_ID_FLAG.
        SharePreference(context).saveData(SP_KEY_GUEST_ID_FLAG, "true")
    }

    /**
     * 获取是否已回传 GUEST_ID
     */
    fun getUpdateGuestIdFlag(context: Context): Boolean {
        // True only for the exact string "true". An absent key yields "" and therefore false.
        return "true" == SharePreference(context).getStrData(SP_KEY_GUEST_ID_FLAG, "")
    }

    /**
     * 获取 SharePreference 值
     */
    fun getStrData(context: Context, key: String, defValue: String): String? {
        return SharePreference(context).getStrData(key, defValue)
    }
    fun getStrData(context: Context, key: String): String? {
        // Passes null as the default, so an absent key can come back as null.
        return SharePreference(context).getStrData(key, null)
    }

    fun saveData(context: Context,key: String, value: String) {
        SharePreference(context).saveData(key, value)
    }

    fun removeKey(context: Context,key: String) {
        // An empty key is ignored without reaching SharePreference.
        if (key.isEmpty()) return
        SharePreference(context).removeKey(key)
    }

    fun hasKey(context: Context,key: String):Boolean{
        return SharePreference(context).hasKey(key)
    }

}
