/*
 * Forwards SDK events to a single registered listener as named notifications, some carrying a
 * string payload. Each post method builds its payload on the calling thread, then passes a lambda
 * to UnityThreadHandler.runOnUnityThread. That lambda is queued on the thread captured by
 * UnityThreadHandler.init, or runs at once on the caller if init has not succeeded. The listener
 * is read inside the lambda when it runs, so while it is null the notification is dropped without
 * error.
 */
package com.belletec.sdk.base.unity

import android.app.Activity
import com.google.gson.Gson
import com.belletec.sdk.base.model.unity.DeviceInfo
import com.belletec.sdk.base.unity.listener.FunnySdkUnityListener
import com.belletec.sdk.base.utils.DeviceTool
import com.belletec.sdk.base.utils.JSONTool
import com.belletec.sdk.base.utils.Logger

/**
 * Description: The type U3d listener manager.
 */
object FunnyUnityListenerManager {
    /**
     * Only one listener is kept; it stays null until register is called, and every post reaches it
     * through a safe call.
     */
    private var listener: FunnySdkUnityListener? = null

    /**
     * A later call replaces the earlier listener rather than adding a second one, and nothing here
     * clears it again.
     */
    fun register(funnySdkUnityListener: FunnySdkUnityListener) {
        listener = funnySdkUnityListener
    }

    /**
     * 补偿结果
     */
    fun postMissPurchaseList(json: String) {
        UnityThreadHandler.runOnUnityThread {
            listener?.Post(NOTIFICATION_MISS_RECEIPT, json)
        }
    }

    /**
     * 通知上报设备信息
     */
    fun postDeviceInfoUpdate(activity: Activity) {
        // Device id and name are read on the calling thread before the hop; the object is turned
        // into a JSON string by JSONTool only when the queued lambda runs.
        val jsonObject = DeviceInfo()
        jsonObject.deviceId = DeviceTool.getDeviceId(activity)
        jsonObject.deviceName = DeviceTool.getDeviceName(activity)
        UnityThreadHandler.runOnUnityThread {
            listener?.Post(NOTIFICATION_KEY_DEVICE_INFO_UPDATE_KEY, JSONTool.toJson(jsonObject))
        }
    }

    /**
     * 通知 Unity 侧 SDK 初始化完成
     */
    fun postInitializeFinish() {
        UnityThreadHandler.runOnUnityThread {
            listener?.Post(NOTIFICATION_KEY_INITIALIZE_KEY)
        }
    }

    /**
     * 通知 Unity 侧 公告模块 显示
     */
    fun postAnnouncementOpen() {
        UnityThreadHandler.runOnUnityThread {
            listener?.Post(NOTIFICATION_KEY_OPEN_ANNOUNCEMENT_KEY)
        }
    }

    /**
     * 通知 Unity 侧 公告模块 关闭
     */
    fun postAnnouncementClose() {
        UnityThreadHandler.runOnUnityThread {
            listener?.Post(NOTIFICATION_KEY_CLOSE_ANNOUNCEMENT_KEY)
        }
    }

    /**
     * 通知 Unity 侧 公告模块 公告已读
     */
    fun postAnnouncementRead(keyId: String) {
        Logger.logDebug("$this postAnnouncementRead=>keyId=${keyId}")
        // An empty key id sends nothing, so the listener never gets a read notification with a
        // blank payload; the call is still logged above.
        if (keyId.isNotEmpty()) {
            UnityThreadHandler.runOnUnityThread {
                listener?.Post(NOTIFICATION_KEY_ANNOUNCEMENT_READ_KEY, keyId)
            }
        }
    }

    /**
     * 通知 Unity 侧 用户中心 显示
     */
    fun postUserCenterOpen() {
        UnityThreadHandler.runOnUnityThread {
            listener?.Post(NOTIFICATION_KEY_OPEN_USER_CENTER_KEY)
        }
    }

    /**
     * 通知 Unity 侧 用户中心 关闭
     */
    fun postUserCenterClose() {
        UnityThreadHandler.runOnUnityThread {
            listener?.Post(NOTIFICATION_KEY_CLOSE_USER_CENTER_KEY)
        }
    }

    /**
     * 调用 TapTap 防沉迷回调
     */
    fun postTapTapAntiCallback(result: String) {
        UnityThreadHandler.runOnUnityThread {
            listener?.Post(NOTIFICATION_KEY_TAPTAP_ANTIADDICTION_KEY, result)
        }
    }

    /**
     * 通知 Unity 侧 合规倒计时 结束
     */
    fun postComplianceTimeUp() {
        UnityThreadHandler.runOnUnityThread {
            listener?.Post(NOTIFICATION_KEY_COMPLIANCE_TIME_UP_KEY)
        }
    }

    /**
     * 通知 Unity 侧 合规倒计时 剩余时间
     */
    fun postComplianceTimeLeft(second: Int) {
        UnityThreadHandler.runOnUnityThread {
            // The count is sent as its decimal string, so 30 is delivered as "30".
            listener?.Post(NOTIFICATION_KEY_COMPLIANCE_TIME_LEFT_KEY, second.toString())
        }
    }

    /**
     * 通知 Unity 侧 合规点击 OK 按钮
     */
    fun postComplianceOkClicked(key: String) {
        UnityThreadHandler.runOnUnityThread {
            listener?.Post(NOTIFICATION_KEY_COMPLIANCE_OK_KEY, key)
        }
    }

    /**
     * 通知 Unity 侧 请求票据
     */
    fun postRequestTicket(channel: String, appId: String) {
        // Gson writes this map as a JSON object in insertion order, so channel "a" and appId "b"
        // give {"name":"a","appid":"b"}; the string is built here, before queuing.
        val jsonObject = mapOf(
            "name" to channel,
            "appid" to appId
        )
        val jsonData = Gson().toJson(jsonObject)
        UnityThreadHandler.runOnUnityThread {
            listener?.Post(NOTIFICATION_KEY_REQUEST_TICKET_KEY, jsonData)
        }
    }

    // 发送给 Unity 侧的通知 key
    private const val NOTIFICATION_MISS_RECEIPT = "com.funny.iap.miss.receipt"
    /**
     * These strings are the only notification names passed as the first argument of Post, so
     * renaming one changes what the listener receives.
     */
    private const val NOTIFICATION_KEY_INITIALIZE_KEY = "SDK.Initialize"
    private const val NOTIFICATION_KEY_OPEN_ANNOUNCEMENT_KEY = "kAnnouncementOpenMessage"
    private const val NOTIFICATION_KEY_CLOSE_ANNOUNCEMENT_KEY = "kAnnouncementCloseMessage"
    private const val NOTIFICATION_KEY_ANNOUNCEMENT_READ_KEY = "kAnnouncementReadMessage"
    private const val NOTIFICATION_KEY_OPEN_USER_CENTER_KEY = "kUserCenterOpenMessage"
    private const val NOTIFICATION_KEY_CLOSE_USER_CENTER_KEY = "kUserCenterCloseMessage"
    private const val NOTIFICATION_KEY_TAPTAP_ANTIADDICTION_KEY = "SDK.TapTap.AntiAddiction"
    private const val NOTIFICATION_KEY_COMPLIANCE_TIME_UP_KEY = "SDK.Compliance.TimeUp"
    private const val NOTIFICATION_KEY_COMPLIANCE_TIME_LEFT_KEY = "SDK.Compliance.TimeLeft"
    private const val NOTIFICATION_KEY_COMPLIANCE_OK_KEY = "SDK.Compliance.OnOk"
    private const val NOTIFICATION_KEY_REQUEST_TICKET_KEY = "belletec.sdk.request.ticket.message"
    private const val NOTIFICATION_KEY_DEVICE_INFO_UPDATE_KEY = "SDK.DeviceInfo.Update"
}
