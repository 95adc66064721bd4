/*
 * Callback contract that fetches data for an activity and reports through an HTTP listener.
 */
package com.belletec.sdk.core.operations

import android.app.Activity
import com.belletec.sdk.core.interfaces.IHttpListener

interface FunnyOperationListener {
    fun fetchData(activity: Activity, httpListener: IHttpListener)
}
