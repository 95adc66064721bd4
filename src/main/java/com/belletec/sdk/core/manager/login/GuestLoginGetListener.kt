/*
 * Turns a raw GET response string into a LoginResultModel for a typed listener. Transport failures
 * pass through unchanged. A body that Gson cannot parse, or that parses to null, becomes a failure
 * with a parse-error message and the trace id taken from the headers. Every response therefore
 * leads to exactly one listener call.
 */
package com.belletec.sdk.core.manager.login

import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.interfaces.IHttpRequestListener
import com.belletec.sdk.core.manager.HttpManager
import com.belletec.sdk.core.model.login.LoginResultModel
import com.belletec.sdk.core.utils.JSONTool

class GuestLoginGetListener(
    private val listener: IHttpRequestListener<LoginResultModel>
): IHttpListener {
    override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
        listener.onFailure(serviceError, headers)
    }

    override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
        val m = try {
            JSONTool.gson.fromJson(response, LoginResultModel::class.java)
        } catch (e: Exception) {
            null
        }
        if (m != null) {
            listener.onSuccess(code, m, headers)
        } else {
            listener.onFailure(
                BaseServiceError(message = "解析数据异常", traceId = HttpManager.getTraceId(headers)),
                headers
            )
        }
    }
}
