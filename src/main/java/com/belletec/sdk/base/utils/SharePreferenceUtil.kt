/*
 * Wraps a SharePreference helper for device id, guest id and a guest-id refresh flag, plus generic
 * string get, save and remove calls. Each method builds a new SharePreference from the given
 * context and delegates one call to it, so no state is kept here between calls.
 */
package com.belletec.sdk.base.utils

import android.content.Context

object SharePreferenceUtil {
    const val SP_KEY_DEVICE_ID = "device_id"
    const val SP_KEY_GUEST_ID = "guest_id"
    /**
     * Stored as the string "true" by saveUpdateGuestIdFlag; no call in this object sets it back,
     * only removeKey with this key deletes it.
     */
    const val SP_KEY_GUEST_ID_FLAG = "guest_id_flag"

    /**
     * 存储设备id
     */
    fun saveDeviceId(
        context: Context,
        key: String,
        value: String
    ) {
        SharePreference(context).saveData(key, value)
    }

    /**
     * 获取设备id
     */
    fun getDeviceId(context: Context, key: String, defValue: String): String {
        return SharePreference(context).getStrData(key, defValue)
    }

    fun saveGuestId(context: Context, value: String) {
        SharePreference(context).saveData(SP_KEY_GUEST_ID, value)
    }

    /**
     * 获取游客模式唯一标识 guestid
     */
    fun getGuestId(context: Context): String {
        return SharePreference(context).getStrData(SP_KEY_GUEST_ID,"")
    }

    /**
     * 标识是否需要ps重新查询guestid
     */
    fun saveUpdateGuestIdFlag(context: Context) {
        SharePreference(context).saveData(SP_KEY_GUEST_ID_FLAG, "true")
    }

    /**
     * 是否需要重新查询ps获取guestid,返回false的时候认为不需要重新查询ps
     */
    fun getUpdateGuestIdFlag(context: Context): Boolean {
       // Only the exact string "true" counts; a missing key reads as "" and gives false.
       return "true" == SharePreference(context).getStrData(SP_KEY_GUEST_ID_FLAG, "")
    }

    /**
     * 获取 SharePreference内容
     */
    fun getStrData(context: Context, key: String, defValue: String): String? {
        return SharePreference(context).getStrData(key, defValue)
    }

    /**
     * 获取 SharePreference内容
     */
    fun getStrData(context: Context, key: String): String? {
        // Passes null as the default value instead of a string.
        return SharePreference(context).getStrData(key,null)
    }

    /**
     * 存储数据
     *
     * @param value 需要存储的内容
     */
    fun saveData(
        context: Context,
        key: String,
        value: String
    ) {
        SharePreference(context).saveData(key, value)
    }

    /**
     * 删除SharedPreferences中保存的数据
     */
    fun removeKey(context: Context, key: String) {
        // An empty key returns without building a SharePreference.
        if (key.isEmpty()) {
            return
        }
        SharePreference(context).removeKey(key)
    }
}
