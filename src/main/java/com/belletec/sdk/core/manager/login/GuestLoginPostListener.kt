/*
 * Turns a raw POST response string into a LoginResultModel for a typed listener. Transport
 * failures are forwarded as they are. A parse exception or a null parse result is reported as a
 * failure that carries a parse-error message and the trace id from the response headers. Each
 * response thus produces exactly one listener call.
 */
package com.belletec.sdk.core.manager.login

import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.interfaces.IHttpRequestListener
import com.belletec.sdk.core.manager.HttpManager
import com.belletec.sdk.core.model.login.LoginResultModel
import com.belletec.sdk.core.utils.JSONTool

class GuestLoginPostListener(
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
