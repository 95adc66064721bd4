/*
 * Maps each SharePlatform to its IShare and, at init, loads share modules named in manifest
 * meta-data by reflection, calling init on each with the Activity. init first starts an
 * asynchronous sweep of stale files in the share cache directory and then creates the listed
 * classes. getShare returns null for any platform that has not been registered.
 */
package com.belletec.sdk.core.share

import android.app.Activity
import android.content.Context
import com.belletec.sdk.core.share.interfaces.IShare
import com.belletec.sdk.core.share.interfaces.IShareRegister
import com.belletec.sdk.core.share.model.SharePlatform
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.core.utils.ParcelManifestUtil
import java.io.File
import java.util.EnumMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ShareConfigManager {
    private val mPlatformMap = EnumMap<SharePlatform, IShare>(SharePlatform::class.java)

    fun register(platform: SharePlatform, share: IShare) {
        // A second registration for the same platform replaces the first one.
        mPlatformMap.put(platform, share)
    }

    fun getShare(platform: SharePlatform): IShare? {
        return mPlatformMap[platform]
    }

    private const val TAG = "ShareConfigManager"
    fun init(activity: Activity) {
        // 清理旧的分享缓存
        cleanupShareCache(activity.applicationContext)

        // Collects the meta-data entries whose keys start with this prefix; each value is used as
        // a class name.
        val sdkMap: MutableMap<String, String> =
            ParcelManifestUtil.findSupportMetaData4Key(activity, "funny_sdk_share_module_")
        if (sdkMap.isEmpty()) {
            Logger.logInfo("$TAG=>init - share platform list isEmpty")
            return
        }

        // Each entry has its own try, so an exception from one entry is logged as an error and the
        // entries after it are still loaded. Such an exception comes from a class that is
        // missing, has no accessible no-argument constructor, or is not an IShareRegister.
        for ((index, clzName) in sdkMap) {
            try {
                Logger.logDebug("$TAG=>init - supportSdkPlatform4Value=>index: $index, Value: $clzName")
                val currentClz: Class<*> = Class.forName(clzName)
                Logger.logDebug("$TAG=>init - currentClz: ${currentClz.name}")
                val instance = currentClz.getDeclaredConstructor().newInstance()
                (instance as IShareRegister).init(activity)
            } catch (ex: Exception) {
                Logger.logError("$TAG=>init - share error. index: $index, message:${ex.message}")
            }
        }
    }

    /**
     * 清理旧的分享缓存文件
     * 清理超过 7 天的缓存文件
     */
    private fun cleanupShareCache(context: Context) {
        // Runs in a new IO coroutine scope that nothing cancels or waits on, so init returns
        // before the sweep finishes.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val cacheDir = File(context.cacheDir, "funny_sdk_share")
                if (!cacheDir.exists() || !cacheDir.isDirectory) {
                    return@launch
                }

                val currentTime = System.currentTimeMillis()
                // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms; a file last modified longer ago than
                // this is deleted.
                val sevenDaysInMillis = 7 * 24 * 60 * 60 * 1000L // 7 天

                cacheDir.listFiles()?.forEach { file ->
                    if (currentTime - file.lastModified() > sevenDaysInMillis) {
                        if (file.delete()) {
                            Logger.logInfo("$TAG=>cleanupShareCache - deleted old cache file: ${file.name}")
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.logError("$TAG=>cleanupShareCache - error: ${e.message}")
            }
        }
    }

    /**
     * 清空平台注册表，仅供测试使用。
     */
    internal fun clearForTest() {
        mPlatformMap.clear()
    }
}
