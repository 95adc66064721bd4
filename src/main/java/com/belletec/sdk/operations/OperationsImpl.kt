/*
 * Implements the operations interface by building an announcement or maintenance request and
 * passing it to RequestHttpManager. The caller's listener receives the result. The activity
 * argument is not used by either method.
 */
package com.belletec.sdk.operations

import android.app.Activity
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.network.RequestHttpManager
import com.belletec.sdk.core.operations.IFunnyOperations
import com.belletec.sdk.core.utils.Logger

class OperationsImpl : IFunnyOperations {

    companion object {
        private const val TAG = "OperationsImpl"
    }

    /**
     * Each call builds a fresh request, so parameters such as the language are read again at call
     * time.
     */
    override fun fetchData(activity: Activity, httpListener: IHttpListener) {
        Logger.logInfo("$TAG=>fetchData - start")
        val request = GetAnnouncementRequest()
        RequestHttpManager.request(request, httpListener)
    }

    override fun fetchMaintenanceData(activity: Activity, httpListener: IHttpListener) {
        Logger.logInfo("$TAG=>fetchMaintenanceData - start")
        val request = GetMaintenanceRequest()
        RequestHttpManager.request(request, httpListener)
    }
}
