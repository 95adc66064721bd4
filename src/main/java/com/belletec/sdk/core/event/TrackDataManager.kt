/*
 * Builds event payloads and passes them to GlobalManager for reporting. Raw JSON strings go
 * through reportEventData, which adds app_id and sdk_version, while IEvent objects are serialized
 * by their own getJsonStr after processData.
 */
package com.belletec.sdk.core.event

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belletec.sdk.core.event.interfaces.IEvent
import com.belletec.sdk.core.manager.GlobalManager
import org.json.JSONObject

object TrackDataManager {

    /**
     * 数据统计内部上报，交由 GlobalManager 处理。
     */
    private fun reportEventCore(eventName: String,properties: String){
        GlobalManager.reportEvent(eventName, properties)
    }

    /**
     * 数据统计 扩充事件
     */
    fun reportEventData(eventName: String, properties: String) {
        // A properties string that is not a JSON object makes this constructor throw, so nothing
        // is reported; app_id and sdk_version overwrite any keys of the same name.
        val jsonObject = JSONObject(properties)
        jsonObject.put("app_id", GlobalManager.getAppId())
        jsonObject.put("sdk_version", GlobalManager.getSdkVersion(false))
        reportEventCore(eventName, jsonObject.toString())
    }

    /**
     * 将 event 附带的 properties 合并到 SDK 通用属性中。
     */
    private fun mergeProp(
        properties: String,
        propMap: HashMap<String, Any>
    ): HashMap<String, Any> {
        // Changes and returns the map passed in; an empty string or one that parses to no entries
        // leaves it as it was, while parsed keys overwrite existing ones.
        if (properties.isNotEmpty()) {
            val eventMap = stringToMap(properties)
            if (eventMap.isEmpty()) {
                return propMap
            }
            propMap.putAll(eventMap)
        }
        return propMap
    }

    /**
     * 转换 map 字符串为 HashMap。
     */
    private fun stringToMap(jsonString: String): HashMap<String, Any> {
        // Any parse error is swallowed and an empty map is returned instead.
        try {
            val gson = Gson()
            return gson.fromJson(
                jsonString,
                object : TypeToken<HashMap<String?, Any?>?>() {}.type
            )
        } catch (ex: Exception) {
        }
        return hashMapOf()
    }


    /**
     * 事件上报
     */
    fun reportEvent(event: IEvent){
        val key = event.getName()
        // When processData returns null, the event is silently not reported.
        val data= event.processData()?.getJsonStr()
        data?.let {
            GlobalManager.reportEvent(key, it)
        }
    }

    /**
     * @param data 事件参数
     * @param event 事件名称
     * @param reportRawData 是否上报原始数据
     */
    @Suppress("UNUSED_PARAMETER")
    fun trackData(data: String, event: String, reportRawData: Boolean = false){
        // reportRawData is never read, so every call adds app_id and sdk_version.
        reportEventData(event, data)
    }
}
