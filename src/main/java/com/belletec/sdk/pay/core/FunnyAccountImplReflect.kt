/*
 * Wraps the account module's implementation class, which is reached by class name through
 * reflection rather than by a direct reference. init looks up each method and builds one instance,
 * and every getter then invokes its cached Method on that instance and casts the result. Each
 * getter except getUserId checks the isAccountModuleExit field first, and all of them return a
 * fixed default ("", false, 1 or "0") when the module is inactive or the call throws. The field
 * becomes true only after init finishes, so calls made before init return defaults.
 */
package com.belletec.sdk.pay.core

import android.app.Activity
import android.content.Context
import com.belletec.sdk.base.utils.ParcelManifestUtil
import com.belletec.sdk.pay.core.utils.Logger
import java.lang.reflect.Method

/**
 * 反射拉取 account sdk 接口的实现
 */
class FunnyAccountImplReflect {

    companion object {
        /**
         * FunnyAccountImpl 接口实现类名
         */
        private const val FUNNY_ACCOUNT_IMPL_CLASS_NAME = "com.belletec.sdk.core.FunnyAccountImpl"

        /**
         * 反射接口
         */
        private const val FUNNY_ACCOUNT_IMPL_METHOD_GET_APP_ID = "getAppId"
        private const val FUNNY_ACCOUNT_IMPL_METHOD_IS_MAINLAND = "isMainLand"
        private const val FUNNY_ACCOUNT_IMPL_METHOD_GET_SERVER_REGION = "getServerRegion"
        private const val FUNNY_ACCOUNT_IMPL_METHOD_GET_ENV_CODE = "getEnvCode"
        private const val FUNNY_ACCOUNT_IMPL_METHOD_GET_SERVER_BASE_URL = "getServerBaseUrl"
        private const val FUNNY_ACCOUNT_IMPL_METHOD_GET_SANDBOX_URL = "getSandboxUrl"
        private const val FUNNY_ACCOUNT_IMPL_METHOD_GET_DEVICE_ID = "getDeviceId"
        private const val FUNNY_ACCOUNT_IMPL_METHOD_GET_USER_ID = "getUserId"
        private const val FUNNY_ACCOUNT_IMPL_METHOD_GET_TRACE_ID = "getTraceId"
        private const val FUNNY_ACCOUNT_IMPL_METHOD_GET_LANGUAGE = "getLanguage"

        /**
         * account 模块集成标识
         */
        private const val FUNNY_ACCOUNT_MODULE_META_DATA = "com.belletec.funnysdk.account.loader"
    }

    /**
     * Created in init through the no-arg constructor and passed as the receiver to every invoke;
     * it stays null until then.
     */
    private var mFunnyAccountImplInstance: Any? = null

    /**
     * 反射接口
     */
    private var mGetAppIdMethod: Method? = null
    private var mIsMainLandMethod: Method? = null
    private var mGetServerRegionMethod: Method? = null
    private var mGetEnvCodeMethod: Method? = null
    private var mGetServerBaseUrlMethod: Method? = null
    private var mGetSetSandboxUrlMethod: Method? = null
    private var mGetDeviceIdMethod: Method? = null
    private var mGetUserIdMethod: Method? = null
    private var mGetTraceIdMethod: Method? = null
    private var mGetLanguageMethod: Method? = null

    /**
     * account sdk 模块是否存在
     */
    private var isAccountModuleExit = false

    /**
     * When the manifest flag is off, this returns false and leaves all state untouched. When the
     * flag is on, a missing class or method throws ClassNotFoundException or NoSuchMethodException
     * out of init. getDeclaredMethod matches only methods declared on that class itself, and only
     * with the exact parameter types listed: Context for getDeviceId, Activity for getLanguage,
     * and no parameters for the rest.
     */
    fun init(activity: Activity): Boolean {
        if (!isAccountModuleExit(activity)) {
            return false
        }
        val autoCls = Class.forName(FUNNY_ACCOUNT_IMPL_CLASS_NAME)
        mGetAppIdMethod =
            autoCls.getDeclaredMethod(FUNNY_ACCOUNT_IMPL_METHOD_GET_APP_ID)

        mIsMainLandMethod =
            autoCls.getDeclaredMethod(FUNNY_ACCOUNT_IMPL_METHOD_IS_MAINLAND)

        mGetServerRegionMethod =
            autoCls.getDeclaredMethod(FUNNY_ACCOUNT_IMPL_METHOD_GET_SERVER_REGION)

        mGetEnvCodeMethod =
            autoCls.getDeclaredMethod(FUNNY_ACCOUNT_IMPL_METHOD_GET_ENV_CODE)

        mGetServerBaseUrlMethod =
            autoCls.getDeclaredMethod(FUNNY_ACCOUNT_IMPL_METHOD_GET_SERVER_BASE_URL)

        mGetSetSandboxUrlMethod =
            autoCls.getDeclaredMethod(FUNNY_ACCOUNT_IMPL_METHOD_GET_SANDBOX_URL)

        // Only a getDeviceId(Context) signature matches; an overload that takes Activity would not
        // be found.
        mGetDeviceIdMethod =
            autoCls.getDeclaredMethod(
                FUNNY_ACCOUNT_IMPL_METHOD_GET_DEVICE_ID,
                Context::class.java
            )

        mGetUserIdMethod =
            autoCls.getDeclaredMethod(FUNNY_ACCOUNT_IMPL_METHOD_GET_USER_ID)

        mGetTraceIdMethod =
            autoCls.getDeclaredMethod(FUNNY_ACCOUNT_IMPL_METHOD_GET_TRACE_ID)

        mGetLanguageMethod =
            autoCls.getDeclaredMethod(
                FUNNY_ACCOUNT_IMPL_METHOD_GET_LANGUAGE,
                Activity::class.java
            )

        // The implementation class must have a no-arg constructor, or this throws
        // NoSuchMethodException.
        val constructor = autoCls.getDeclaredConstructor()
        mFunnyAccountImplInstance = constructor.newInstance()

        // The flag is set only after every lookup and the construction have succeeded, so a
        // partial init leaves all getters on their defaults.
        if (mFunnyAccountImplInstance != null) {
            isAccountModuleExit = true
        }

        return true
    }

    fun getAppId(): String {
        try {
            if (!isAccountModuleExit) {
                return ""
            }
            // A null result makes the String cast throw; the exception is caught, and the method
            // returns an empty string.
            return mGetAppIdMethod?.invoke(mFunnyAccountImplInstance) as String
        } catch (e: Exception) {
            Logger.logInfo("FunnyAccountImplReflect=>getAppId error. message=${e.message}")
        }
        return ""
    }

    fun isMainLand(): Boolean {
        if (!isAccountModuleExit) {
            return false
        }
        try {
            // A result that is not a Boolean makes the cast throw, which is logged and gives
            // false.
            return mIsMainLandMethod?.invoke(mFunnyAccountImplInstance) as Boolean
        } catch (e: Exception) {
            Logger.logInfo("FunnyAccountImplReflect=>isMainLand error. message=${e.message}")
        }
        return false
    }

    fun getServerRegion(): Int {
        if (!isAccountModuleExit) {
            // The default of 1 matches the bridge's non-mainland fallback region.
            return 1
        }
        try {
            return mGetServerRegionMethod?.invoke(mFunnyAccountImplInstance) as Int
        } catch (e: Exception) {
            Logger.logInfo("FunnyAccountImplReflect=>isMainLand error. message=${e.message}")
        }
        return 1
    }

    /**
     * 获取当前环境标识
     */
    fun getEnvCode(): Int {
        // The default of 1 matches the env code the bridge uses when meta-data is missing or
        // invalid.
        if (!isAccountModuleExit) {
            return 1
        }
        try {
            return mGetEnvCodeMethod?.invoke(mFunnyAccountImplInstance) as Int
        } catch (e: Exception) {
            Logger.logInfo("FunnyAccountImplReflect=>getEnvCode error. message=${e.message}")
        }
        return 1
    }

    fun getServerBaseUrl(): String {
        if (!isAccountModuleExit) {
            return ""
        }
        try {
            return mGetServerBaseUrlMethod?.invoke(mFunnyAccountImplInstance) as String
        } catch (e: Exception) {
            Logger.logInfo("FunnyAccountImplReflect=>getServerBaseUrl error. message=${e.message}")
        }
        return ""
    }

    fun getSandboxUrl(): String {
        if (!isAccountModuleExit) {
            return ""
        }
        try {
            return mGetSetSandboxUrlMethod?.invoke(mFunnyAccountImplInstance) as String
        } catch (e: Exception) {
            Logger.logInfo("FunnyAccountImplReflect=>getSandboxUrl error. message=${e.message}")
        }
        return ""
    }

    fun getDeviceId(context: Context): String {
        if (!isAccountModuleExit) {
            return ""
        }
        try {
            // The context is passed as the only argument, matching the Context signature looked up
            // in init.
            return mGetDeviceIdMethod?.invoke(mFunnyAccountImplInstance, context) as String
        } catch (e: Exception) {
            Logger.logInfo("FunnyAccountImplReflect=>getDeviceId error. message=${e.message}")
        }
        return ""
    }

    /**
     * There is no flag check here: before init the handle is null, so the cast throws and is
     * caught, which gives "0", the same default the bridge uses.
     */
    fun getUserId(): String {
        try {
            return mGetUserIdMethod?.invoke(mFunnyAccountImplInstance) as String
        } catch (e: Exception) {
            Logger.logInfo("FunnyAccountImplReflect=>getUserId error. message=${e.message}")
        }
        return "0"
    }

    fun getTraceId(): String {
        if (!isAccountModuleExit) {
            return ""
        }
        try {
            return mGetTraceIdMethod?.invoke(mFunnyAccountImplInstance) as String
        } catch (e: Exception) {
            Logger.logInfo("FunnyAccountImplReflect=>getTraceId error. message=${e.message}")
        }
        return ""
    }

    fun getLanguage(activity: Activity): String {
        if (!isAccountModuleExit) {
            return ""
        }
        try {
            return mGetLanguageMethod?.invoke(mFunnyAccountImplInstance, activity) as String
        } catch (e: Exception) {
            Logger.logInfo("FunnyAccountImplReflect=>getLanguage error. message=${e.message}")
        }
        return ""
    }

    /**
     * Returns the state that init set, whereas isAccountModuleExit(activity) reads the manifest
     * again on each call.
     */
    fun isFunnyAccountModuleExit(): Boolean {
        return isAccountModuleExit
    }

    /**
     * check account sdk is integrated
     */
    fun isAccountModuleExit(activity: Activity): Boolean {
        // Uses the same meta-data key as AccountInfoBridgeManager, so both agree on whether the
        // module is integrated.
        return ParcelManifestUtil.getAppMetaDataBool(activity, FUNNY_ACCOUNT_MODULE_META_DATA)
    }
}
