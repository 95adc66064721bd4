/*
 * Holds an optional drawable resource ID for a toast icon. isVisible is true only for a non-null,
 * positive ID, so a null or 0 ID hides the icon.
 */
package com.belletec.sdk.core.utils

import com.belletec.sdk.resource.R

/**
 * ToastIconConfig - Toast图标配置
 *
 * @property resourceId 图标资源ID
 */
data class ToastIconConfig(
    val resourceId: Int?
) {
    /**
     * 检查图标是否可见
     */
    val isVisible: Boolean
        get() = resourceId != null && resourceId > 0

    /**
     * default() always builds a new instance pointing at the belletec_ic_info drawable.
     */
    companion object {
        /**
         * 默认信息图标
         */
        fun default(): ToastIconConfig = ToastIconConfig(
            resourceId = R.drawable.belletec_ic_info
        )
    }
}
