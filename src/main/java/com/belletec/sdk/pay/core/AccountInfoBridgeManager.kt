/*
 * Answers the pay module's account queries from the account module, through a reflective wrapper,
 * or from fallbacks. Each getter first reads the manifest flag with isAccountModuleExit and then
 * picks its source: the wrapper when the flag is set, or else application meta-data, device
 * utilities or language utilities. init must run before the wrapper gives real values, because
 * until then it returns its own defaults. Server base and sandbox URLs have no fallback and come
 * only from the wrapper.
 */
package com.belletec.sdk.pay.core

import android.app.Activity
import com.belletec.sdk.base.utils.DeviceTool
import com.belletec.sdk.base.utils.LangUtil
import com.belletec.sdk.base.utils.ParcelManifestUtil
import com.belletec.sdk.pay.core.utils.Logger

object AccountInfoBridgeManager {

    /**
     * Meta-data key marking that the account module is integrated
     */
    private const val FUNNY_ACCOUNT_MODULE_META_DATA = "com.belletec.funnysdk.account.loader"

    private const val FUNNY_APP_ID_KEY = "com.belletec.funnysdk.FunnyAppId"

    private const val SDK_MAINLAND = "com.belletec.funnysdk.Mainland"

    private const val SERVER_REGION = "com.belletec.funnysdk.ServerRegion"

    private const val ENV = "com.belletec.funnysdk.ENV"


    /**
     * One wrapper instance is shared by every call; it holds the reflected methods only after init
     * succeeds.
     */
    private var mFunnyAccountImpl = FunnyAccountImplReflect()


    /**
     * Exceptions from the wrapper's reflective lookups, such as a missing class or method, are not
     * caught here and reach the caller.
     */
    fun init(activity: Activity) {
        mFunnyAccountImpl.init(activity)
    }


    fun getAppId(activity: Activity): String {
        if (isAccountModuleExit(activity)) {
            return mFunnyAccountImpl.getAppId()
        }
        // A failed manifest read is logged and yields an empty app id instead of propagating.
        return try {
            ParcelManifestUtil.getApplicationMetaData(activity, FUNNY_APP_ID_KEY)
        } catch (e: Exception) {
            Logger.logDebug("AccountInfoBridgeManager=> getAppId error: ${e.message}")
            ""
        }
    }


    fun isMainLand(activity: Activity): Boolean {
        if (isAccountModuleExit(activity)) {
            return mFunnyAccountImpl.isMainLand()
        }
        val data = ParcelManifestUtil.getApplicationMetaData(activity, SDK_MAINLAND)
        // The comparison ignores case, so "TRUE" counts as mainland and any other value does not.
        return "true".equals(data, true)
    }


    fun getServerRegion(activity: Activity): Int {
        if (isAccountModuleExit(activity)) {
            return mFunnyAccountImpl.getServerRegion()
        }
        val data = ParcelManifestUtil.getApplicationMetaData(activity, SERVER_REGION)
        // With no region meta-data, a non-mainland app gets 1 and a mainland app gets 0.
        if (data.isNullOrEmpty()) {
            if (!isMainLand(activity)) {
                return 1
            }
            return 0
        }
        // "2" gives 2, while a non-numeric value such as "eu" falls back to the same 1 or 0 rule
        // as a missing value.
        val regionInt = data.toIntOrNull()
        if (regionInt != null) {
            return regionInt
        }
        return if (!isMainLand(activity)) {
            1
        } else {
            0
        }
    }



    fun getEnvCode(activity: Activity): Int {
        if (isAccountModuleExit(activity)) {
            return mFunnyAccountImpl.getEnvCode()
        }
        val data = ParcelManifestUtil.getApplicationMetaData(activity, ENV)
        // A missing env value gives 1, and a non-numeric value makes toInt throw, which is logged
        // and also gives 1.
        if (data.isEmpty()) {
            return 1
        }
        return try {
            data.toInt()
        } catch (e: Exception) {
            Logger.logDebug("AccountInfoBridgeManager=> getEnvCode error: ${e.message}")
            1
        }
    }


    /**
     * There is no module check here, so without an active wrapper this returns the wrapper's
     * default, an empty string.
     */
    fun getServerBaseUrl(activity: Activity): String {
        return mFunnyAccountImpl.getServerBaseUrl()
    }


    fun getSandboxUrl(activity: Activity): String {
        return mFunnyAccountImpl.getSandboxUrl()
    }


    fun getDeviceId(activity: Activity): String {
        if (isAccountModuleExit(activity)) {
            return mFunnyAccountImpl.getDeviceId(activity)
        }
        return DeviceTool.getDeviceId(activity)
    }


    /**
     * "0" is the user id used when no account module is integrated.
     */
    fun getUserId(activity: Activity): String {
        if (isAccountModuleExit(activity)) {
            return mFunnyAccountImpl.getUserId()
        }
        return "0"
    }


    fun getTraceId(activity: Activity): String {
        if (isAccountModuleExit(activity)) {
            return mFunnyAccountImpl.getTraceId()
        }
        return ""
    }


    fun getLanguage(activity: Activity): String {
        return if (isAccountModuleExit(activity)) {
            mFunnyAccountImpl.getLanguage(activity)
        } else {
            LangUtil.getCurLang(activity)
        }
    }

    /**
     * check account sdk is integrated
     */
    fun isAccountModuleExit(activity: Activity): Boolean {
        // The flag is read as a boolean on every call, and it uses the same key the wrapper checks
        // in its own init.
        return ParcelManifestUtil.getAppMetaDataBool(activity, FUNNY_ACCOUNT_MODULE_META_DATA)
    }
}
