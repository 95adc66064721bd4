package com.belletec.sdk.core.unity

/**
 *Unity Announcement 相关调用方法
 */
enum class AnnouncementMethod(val methodName: String) {

    /** 拉取公告列表 */
    FetchList("Announcement.FetchList"),

    /** 拉取维护公告 */
    FetchMaintenance("Announcement.FetchMaintenance")
}
