/*
 * Decides whether automatic guest login is on and supplies the identifier a guest login sends.
 * updateConfig sets autoGuestEnabled from the app's auth items until disableAutoGuestLogin freezes
 * it off. getDeviceId gives its callback an id and a channel: the first request asks DeviceUtil
 * for a device id with its channel, while later or regenerated requests go through getGuestId with
 * channel "android".
 */
package com.belletec.sdk.core.login

import android.app.Activity
import android.content.Context
import com.belletec.sdk.core.enums.AuthCategory
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.model.config.AppAuthItemModel
import com.belletec.sdk.core.utils.DeviceUtil
import com.belletec.sdk.core.utils.SharePreferenceUtil
import java.util.UUID

object GuestSettingManager {

    // 是否开启自动游客
    var autoGuestEnabled: Boolean = false

    // 是否更新游客id
    var isUpdateGuestId: Boolean = false

    // 是否跳过自动游客更新
    private var skipAutoGuestUpdate = false

    private var uuid = ""

    var isFirstGuestIdLogin = true


    fun updateConfig(authItemList: MutableList<AppAuthItemModel>) {
        // Once disableAutoGuestLogin has run, later config lists can't turn auto guest back on; an
        // empty list leaves the flag as it was.
        if (skipAutoGuestUpdate) return
        if (authItemList.isEmpty()) return
        for (item in authItemList) {
            if (item.category == AuthCategory.GUEST_AUTO_LOGIN.key && item.enable) {
                autoGuestEnabled = true
                return
            }
        }
        autoGuestEnabled = false
    }

    fun disableAutoGuestLogin() {
        skipAutoGuestUpdate = true
        autoGuestEnabled = false
    }

    fun getDeviceId(activity: Activity, isRegenerateGuestId: Boolean = false, callBack: (String, String) -> Unit) {
        if (isRegenerateGuestId) {
            isFirstGuestIdLogin = false
            callBack(getGuestId(activity), "android")
            return
        }
        if (isFirstGuestIdLogin) {
            DeviceUtil.getDeviceIdWithGPSPlayerId(activity) { deviceId, channel ->
                isFirstGuestIdLogin = false
                callBack(deviceId, channel)
            }
        } else {
            isFirstGuestIdLogin = false
            // A login that doesn't ask to regenerate keeps the stored id, even after a failed one.
            isUpdateGuestId = false
            callBack(getGuestId(activity), "android")
        }
    }

    fun getGuestId(activity: Activity): String {
        // The first call only arms this flag and returns the stored or device id; every later call
        // makes and stores a fresh random UUID, so three calls give the cached id, then two
        // different UUIDs.
        if (isUpdateGuestId) {
            uuid = UUID.randomUUID().toString()
            SharePreferenceUtil.saveGuestId(GlobalManager.activity as Context, uuid)
            return uuid
        } else {
            isUpdateGuestId = true
        }
        // 优先使用存储的 guest_id
        val cachedGuestId = SharePreferenceUtil.getGuestId(activity)
        if (cachedGuestId.isNotEmpty()) {
            return cachedGuestId
        }

        // 使用设备ID
        return DeviceUtil.getDeviceId(activity)
    }
}
