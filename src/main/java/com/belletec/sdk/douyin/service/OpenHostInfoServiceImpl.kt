/*
 * Supplies host-app identity to the Douyin SDK through its OpenHostInfoService interface. The
 * device id comes from DeviceTool and the app id from the constructor. Name and version data come
 * from BaseGlobalManager. Install id and channel are empty strings and extraInfo is null.
 */
package com.belletec.sdk.douyin.service

import android.content.Context
import android.util.SparseArray

import com.bytedance.sdk.open.aweme.core.OpenHostInfoService
import com.belletec.sdk.base.manager.BaseGlobalManager
import com.belletec.sdk.base.utils.DeviceTool

class OpenHostInfoServiceImpl(
    val context: Context,
    val dyAppId: String
) : OpenHostInfoService {

    override fun getDeviceId(): String {
        return DeviceTool.getDeviceId(context)
    }

    override fun getInstallId(): String {
        return ""
    }

    override fun getChannel(): String {
        return ""
    }

    override fun getAppId(): String {
        return dyAppId
    }

    override fun getAppName(): String {
        return BaseGlobalManager.getAppName()
    }

    /**
     * Returns the same value as getVersionCode, the numeric app version code as a string.
     */
    override fun getUpdateVersionCode(): String {
        return BaseGlobalManager.getAppVersionCode().toString()
    }

    override fun getVersionCode(): String {
        return BaseGlobalManager.getAppVersionCode().toString()
    }

    override fun getVersionName(): String {
        return BaseGlobalManager.getAppVersionName()
    }

    override fun extraInfo(): SparseArray<String>? {
        return null
    }
}
