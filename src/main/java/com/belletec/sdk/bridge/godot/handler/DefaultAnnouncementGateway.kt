/*
 * Fetches the announcement list and the maintenance notice through OperationsCoreManager, and
 * answers on the given IHttpListener either way. When no Activity is given, each method fails at
 * once on the caller's thread and makes no request. That failure carries code -1, a localized
 * message and an empty header map.
 */
package com.belletec.sdk.bridge.godot.handler

import android.app.Activity
import android.content.Context

import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.operations.OperationsCoreManager
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.resource.R

import java.util.HashMap

/**
 * 生产默认实现。
 *
 * Activity 为空时直接以 code -1 回调 `onFailure`，不发起请求。
 */
internal object DefaultAnnouncementGateway : AnnouncementGateway {
    override fun fetchList(activity: Activity?, listener: IHttpListener) {
        val act = activity ?: run {
            listener.onFailure(
                BaseServiceError(-1, message(R.string.funny_bridge_current_activity_empty_announcement)),
                HashMap(),
            )
            return
        }
        OperationsCoreManager.fetchData(act, listener)
    }

    override fun fetchMaintenance(activity: Activity?, listener: IHttpListener) {
        val act = activity ?: run {
            listener.onFailure(
                BaseServiceError(-1, message(R.string.funny_bridge_current_activity_empty_stop_announcement)),
                HashMap(),
            )
            return
        }
        OperationsCoreManager.fetchMaintenanceData(act, listener)
    }

    private fun message(resId: Int): String {
        // If the lookup throws, runCatching falls back to the fixed text. This includes the case
        // where GlobalManager has no activity and the cast to Context fails.
        return runCatching {
            LangUtil.getFunnyString(GlobalManager.getActivity() as Context, resId)
        }.getOrDefault("宿主 Activity 为空")
    }
}
