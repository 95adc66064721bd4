/*
 * Contract an operations module implements so the core manager can forward announcement and
 * maintenance-data fetches to it.
 */
package com.belletec.sdk.core.operations

import android.app.Activity
import com.belletec.sdk.core.interfaces.IHttpListener

interface IFunnyOperations {
    fun fetchData(activity: Activity, httpListener: IHttpListener)
    fun fetchMaintenanceData(activity: Activity, httpListener: IHttpListener)
}
