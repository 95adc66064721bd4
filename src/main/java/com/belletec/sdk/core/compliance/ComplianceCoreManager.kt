/*
 * Forwards compliance requests to an implementation plugged in at runtime. init passes the
 * activity and the Compliance module info to moduleInitReflection. register stores an
 * implementation in mFunnyCompliance, and showHealthAlert and startCompliance read it before
 * delegating. Until register runs, both calls fail softly: showHealthAlert returns false and
 * startCompliance reports an error result.
 */
package com.belletec.sdk.core.compliance

import android.app.Activity
import com.belletec.sdk.core.common.ModuleReflectInfo
import com.belletec.sdk.core.common.moduleInitReflection
import com.belletec.sdk.core.compliance.observer.ComplianceObservable
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.resource.R

object ComplianceCoreManager {
    
    private const val TAG = "ComplianceCoreManager"
    /**
     * Holds a single slot, so a later register call replaces the earlier implementation.
     * clearForTest resets it to null.
     */
    private var mFunnyCompliance: IFunnyCompliance? = null

    fun init(activity: Activity) {
        moduleInitReflection(activity, ModuleReflectInfo.Compliance)
    }

    fun register(funnyCompliance: IFunnyCompliance) {
        Logger.logInfo("$TAG=>register - funnyCompliance:" + funnyCompliance.javaClass.name)
        mFunnyCompliance = funnyCompliance
    }

    fun hasComplianceModule(): Boolean {
        return mFunnyCompliance != null
    }

    internal fun clearForTest() {
        mFunnyCompliance = null
    }

    fun showHealthAlert(
        activity: Activity,
        title: String,
        content: String,
        actionString: String,
        onAction: () -> Unit
    ): Boolean {
        // Copied to a local so the null check and the call use the same reference even if register
        // or clearForTest changes the field in between.
        val funnyCompliance = mFunnyCompliance
        if (funnyCompliance == null) {
            Logger.logInfo("$TAG=>showHealthAlert - 实名认证&防沉迷模块未注册，无法展示健康系统提示")
            return false
        }
        funnyCompliance.showHealthAlert(activity, title, content, actionString, onAction)
        return true
    }

    /**
     * 启动防沉迷
     * @param activity 当前Activity
     * @param listener 防沉迷监听
     * @param openMode 打开方式
     */
    fun startCompliance(
        activity: Activity,
        listener: FunnyComplianceListener,
        openMode: ComplianceOpenMode = ComplianceOpenMode.DIALOG
    ) {
        Logger.logInfo("$TAG=>startCompliance - start, openMode:" + openMode)
        val funnyCompliance = mFunnyCompliance
        if (funnyCompliance == null) {
            Logger.logInfo("$TAG=>startCompliance - 实名认证&防沉迷模块未注册，打开实名认证失败")
            // The same code -1 error, with a null result, goes first to the caller's listener and
            // then to every ComplianceObservable subscriber.
            listener.onRealNameCerResult(
                null,
                FComplianceError(-1, LangUtil.getFunnyString(activity, R.string.funny_compliance_module_not_registered))
            )
            ComplianceObservable.notifyOnRealNameCerResult(
                null,
                FComplianceError(-1, LangUtil.getFunnyString(activity, R.string.funny_compliance_module_not_registered))
            )
            return
        }
        funnyCompliance.startCompliance(activity, listener, openMode)
    }
}
