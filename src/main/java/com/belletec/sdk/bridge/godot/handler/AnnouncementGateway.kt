package com.belletec.sdk.bridge.godot.handler

import android.app.Activity

import com.belletec.sdk.core.interfaces.IHttpListener

/**
 * 公告网关：抽象公告列表与维护详情两个拉取 API，便于替换实现。
 */
interface AnnouncementGateway {

    /** 拉取公告列表，结果通过 [listener] 回调。 */
    fun fetchList(activity: Activity?, listener: IHttpListener)

    /** 拉取维护详情，结果通过 [listener] 回调。 */
    fun fetchMaintenance(activity: Activity?, listener: IHttpListener)
}
