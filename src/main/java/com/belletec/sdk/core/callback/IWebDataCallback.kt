/*
 * Receives actions requested by web content, most of them tagged with the name of the method that
 * asked for them.
 */
package com.belletec.sdk.core.callback

import org.json.JSONObject

/**
 * Only getConfig, getTokenCode and complete must be implemented; every other member has an empty
 * default body, so implementers override just the actions they handle.
 */
interface IWebDataCallback {

    fun getConfig(jsonObject: JSONObject?, methodName: String)

    fun getTokenCode(jsonObject: JSONObject?, methodName: String)

    fun complete()

    //绑定
    fun bind(type: String, methodName: String) {}

    //解绑
    fun unBind(id: String, methodName: String) {}

    //JSB 认证处理
    fun authorize(type: String, isBind: Boolean, methodName: String) {}

    //绑定完成
    fun bindCompleted(data: String) {}

    //选择年月，日
    fun showDatePicker(date: String) {}

    //下次启动提示
    fun nextTime(data: String) {}

    //更新成功的回调
    fun updateSuccess(data: String) {}

    //同意协议的回调
    fun agreeProtocol(data: String) {}

}
