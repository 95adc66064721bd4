/*
 * Forwards announcement and maintenance-data requests to whichever operations module was
 * registered, failing fast when none was. Both fetch methods read one shared slot and either
 * delegate to it or report OperationError.moduleNotRegistered to the listener.
 */
package com.belletec.sdk.core.operations

import android.app.Activity
import com.belletec.sdk.core.common.ModuleReflectInfo
import com.belletec.sdk.core.common.moduleInitReflection
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.utils.Logger

object OperationsCoreManager {

    private const val TAG = "OperationsCoreManager"

    private var mFunnyOperation: IFunnyOperations? = null

    fun register(operations: IFunnyOperations) {
        Logger.logInfo("${TAG}=>register - operations:${operations.javaClass.name}")
        // A later call replaces the earlier module, so only the most recent one receives requests.
        mFunnyOperation = operations
    }

    //获取公告
    fun fetchData(activity: Activity, iHttpListener: IHttpListener) {
        Logger.logInfo("${TAG}=>fetchData - start")
        // When the slot is empty, the listener gets onFailure right away and no module is called.
        if (mFunnyOperation == null) {
            Logger.logInfo("${TAG}=>fetchData - 运营公告模块未注册，获取游戏公告数据失败")
            iHttpListener.onFailure(OperationError.moduleNotRegistered)
            return
        }
        mFunnyOperation?.fetchData(activity, iHttpListener)
    }

    //维护公告
    fun fetchMaintenanceData(activity: Activity, iHttpListener: IHttpListener) {
        Logger.logInfo("${TAG}=>fetchMaintenanceData - start")
        if (mFunnyOperation == null) {
            Logger.logInfo("${TAG}=>fetchMaintenanceData - 运营公告模块未注册，获取停服公告数据失败")
            iHttpListener.onFailure(OperationError.moduleNotRegistered)
            return
        }
        mFunnyOperation?.fetchMaintenanceData(activity, iHttpListener)
    }

    fun init(activity: Activity) {
        // Passes the activity and the Operations entry to the shared reflection helper.
        moduleInitReflection(activity, ModuleReflectInfo.Operations)
    }
}
