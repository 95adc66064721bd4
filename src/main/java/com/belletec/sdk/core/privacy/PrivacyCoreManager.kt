/*
 * Acts as a process-wide front for an optional privacy module, which is started by reflection and
 * registers an IFunnyPrivacy here. Calls to open the agreement or to read and write consent are
 * forwarded to that module. Until a module registers, these calls only log, and consent reads as
 * granted. Version and protocol URL calls always go to PrivacyRecordManager, whether or not a
 * module is registered.
 */
package com.belletec.sdk.core.privacy

import android.app.Activity

import com.belletec.sdk.core.common.ModuleReflectInfo
import com.belletec.sdk.core.common.moduleInitReflection
import com.belletec.sdk.core.utils.Logger

object PrivacyCoreManager {

    private const val TAG = "PrivacyCoreManager"

    private var mFunnyPrivacy: IFunnyPrivacy? = null

    /**
     * 反射初始化隐私模块
     */
    fun init(activity: Activity) {
        moduleInitReflection(activity, ModuleReflectInfo.Privacy)
    }

    /**
     * 注册隐私协议接口
     */
    fun register(funnyPrivacy: IFunnyPrivacy) {
        Logger.logInfo("$TAG=>register - funnyPrivacy:${funnyPrivacy::class.java.name}")
        // Each call replaces any module registered before.
        mFunnyPrivacy = funnyPrivacy
    }

    /**
     * 打开隐私协议
     */
    fun openPrivacy(activity: Activity, listener: FunnyPrivacyListener, openMode: PrivacyOpenMode = PrivacyOpenMode.DIALOG) {
        Logger.logInfo("$TAG=>openPrivacy - start")
        if (mFunnyPrivacy == null) {
            Logger.logInfo("$TAG=>openPrivacy - 隐私协议模块未注册，打开隐私协议页面失败")
        }
        // The mode is pushed through customOpenMode and then passed again to openPrivacy. With no
        // module, both calls are skipped and the listener is never called.
        mFunnyPrivacy?.customOpenMode(openMode)
        mFunnyPrivacy?.openPrivacy(activity, listener, openMode)
    }

    /**
     * 获取用户是否同意协议
     */
    fun isUserAgree(): Boolean {
        if (mFunnyPrivacy == null) {
            Logger.logInfo("$TAG=>isUserAgree - 隐私协议模块未注册，默认返回用户已经同意隐私协议")
        }
        // With no module this returns true, so callers treat consent as given.
        return mFunnyPrivacy?.isUserAgree() ?: true
    }

    /**
     * 设置用户是否同意协议
     */
    fun setUserAgree(state: Boolean) {
        if (mFunnyPrivacy == null) {
            Logger.logInfo("$TAG=>setUserAgree - 隐私协议模块未注册")
        }
        mFunnyPrivacy?.setUserAgree(state)
    }

    /**
     * 隐私协议版本号
     */
    fun setVersion(version: Int) {
        PrivacyRecordManager.setBridgePrivacyVersion(version)
    }

    /**
     * 隐私协议地址
     */
    fun setProtocolUrl(type: Int, url: String) {
        PrivacyRecordManager.setBridgeProtocolUrl(type, url)
    }

    /**
     * 获取协议地址
     */
    fun getProtocolUrl(type: Int): String {
        return PrivacyRecordManager.getBridgeProtocolUrl(type)
    }

    fun hasPrivacyModule(): Boolean {
        return mFunnyPrivacy != null
    }
}
