/*
 * An IShare backend is initialised with an activity and app id, then sends requests to a listener.
 */
package com.belletec.sdk.core.share.interfaces

import android.app.Activity
import android.content.Context
import com.belletec.sdk.core.share.model.ShareRequest

interface IShare {
    fun init(activity: Activity, appId: String)
    fun share(request: ShareRequest, listener: IShareListener)
    fun isAvailable(context: Context): Boolean
}
