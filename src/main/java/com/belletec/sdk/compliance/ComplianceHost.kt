package com.belletec.sdk.compliance

import android.app.Activity

/**
 * 合规页依赖的最小宿主能力。
 */
interface ComplianceHost {
    /** 合规页承载的 Activity。 */
    val complianceActivity: Activity

    /** 关闭合规页承载 Activity。 */
    fun closeCompliance()

    /** 由宿主展示提示信息。 */
    fun showToast(msg: String)
}
