/*
 * Loads share modules at startup: init reads manifest meta-data entries matching a key prefix,
 * treats each value as a class name, builds that class by reflection and lets it initialize with
 * the activity, while register fills a per-platform table of share implementations.
 */
package com.belletec.sdk.base.share

import android.app.Activity
import com.belletec.sdk.base.share.interfaces.IShare
import com.belletec.sdk.base.share.interfaces.IShareRegister
import com.belletec.sdk.base.share.model.SharePlatform
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.base.utils.ParcelManifestUtil
import java.util.EnumMap

object ShareConfigManager {
    private val TAG = "ShareConfigManager"

    /**
     * EnumMap holds one share implementation per platform, so registering the same platform again
     * replaces the earlier one.
     */
    private val mPlatformMap = EnumMap<SharePlatform, IShare>(SharePlatform::class.java)

    fun init(activity: Activity) {
        val resultList =
            ParcelManifestUtil.findSupportMetaData4Key(
                activity,
                "funny_sdk_share_module_"
            )
        if (resultList.isEmpty()) {
            Logger.logInfo("$TAG=>init - share platform list isEmpty")
            return
        }
        // Each entry has its own try, so a failing entry is logged as an error and the entries
        // after it are still initialized.
        for ((index, value) in resultList) {
            try {
                Logger.logDebug("$TAG=>init - supportSdkPlatform4Value=>index: $index, Value: $value")
                val currentClz = Class.forName(value)
                Logger.logDebug("$TAG=>init - currentClz: ${currentClz.name}")
                // The class needs a no-argument constructor and must implement IShareRegister;
                // otherwise the reflection call or the cast throws, and the catch below logs it.
                val instance = currentClz.getDeclaredConstructor().newInstance()
                (instance as IShareRegister).init(activity)
            } catch (exception: Exception) {
                Logger.logError("ShareConfigManager=>init - share error. index: $index, message:${exception.message}")
            }
        }
    }

    fun register(platform: SharePlatform, share: IShare) {
        mPlatformMap[platform] = share
    }

}
