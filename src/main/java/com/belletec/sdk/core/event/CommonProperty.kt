/*
 * Holds the default properties attached to tracked events, one map of base fields and one of
 * result-status fields, and hands out copies of them.
 */
package com.belletec.sdk.core.event

import com.belletec.sdk.base.utils.NetworkUtils
import com.belletec.sdk.core.manager.GlobalManager

object CommonProperty {
    /**
     * 基础通用属性
     */
    private var basePropMap = HashMap<String, Any>()

    /**
     * 返回结果通用属性
     */
    private var statusPropMap = HashMap<String, Any>()

    /**
     * Runs once, on first access to the object, so the package name and VPN state are captured at
     * that moment and never refreshed afterwards.
     */
    init {
        basePropMap["real_package_name"] = GlobalManager.getPackageName()
        basePropMap["sdk_version"] = "2.6.1"
        basePropMap["ui_type"] = 0
        basePropMap["vpn_status"] = NetworkUtils.isVpnEnabled(GlobalManager.getActivity())
        basePropMap["trace_id"] = ""

        statusPropMap["error_code"] = 0
        statusPropMap["error_msg"] = ""
        statusPropMap["status"] = 0
    }

    /**
     * A fresh copy is returned, so a caller can add event-specific keys without changing the
     * shared defaults seen by later callers.
     */
    fun getBaseProperty():HashMap<String,Any>{
        return HashMap<String, Any>().apply {
            putAll(basePropMap)
        }
    }

    fun getStatusProperty():HashMap<String,Any>{
        return HashMap<String, Any>().apply {
            putAll(statusPropMap)
        }
    }


}
