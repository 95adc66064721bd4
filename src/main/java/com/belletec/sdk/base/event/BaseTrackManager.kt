/*
 * Event reporting of the base layer: hands the analytics set-up and each event to the analytics
 * module through FunnyComponentManager, the bridge it registers with.
 */
package com.belletec.sdk.base.event

import android.app.Activity
import com.belletec.sdk.core.bootstrap.FunnyComponentManager
import org.json.JSONObject

object BaseTrackManager {

    fun initFunnyDB(activity: Activity, channelType: Int, enableDebug: Boolean, accessKeyId: String, accessKeySecret: String, endPoint: String) {
        val params = hashMapOf("accessKeyId" to accessKeyId, "accessKeySecret" to accessKeySecret, "endPoint" to endPoint)
        FunnyComponentManager.invokeInitFunnyDBMethod(activity, params, channelType, enableDebug)
    }

    fun reportEventCore(eventName: String, customProperty: String) {
        FunnyComponentManager.invokeReportEventMethod(eventName, customProperty, 1)
    }

    /**
     * The base properties go in first, so a custom property of the same name wins.
     */
    fun reportEventWithMap(eventName: String, properties: String, basePropertyMap: HashMap<String, Any>) {
        val json = JSONObject(basePropertyMap as Map<*, *>)
        val custom = if (properties.isEmpty()) JSONObject() else JSONObject(properties)
        custom.keys().forEach { json.put(it, custom.get(it)) }
        reportEventCore(eventName, json.toString())
    }
}
