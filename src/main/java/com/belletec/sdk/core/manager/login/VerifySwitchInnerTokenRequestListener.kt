/*
 * Wraps a typed IHttpRequestListener<VerifyLimitResult> so it can receive raw string responses.
 * Failures pass through unchanged with their headers. Successful bodies are parsed with Gson, and
 * only a non-null result reaches onSuccess, along with the original code and headers.
 */
package com.belletec.sdk.core.manager.login

import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.interfaces.IHttpRequestListener
import com.belletec.sdk.core.manager.HttpManager
import com.belletec.sdk.core.model.login.VerifyLimitResult
import com.belletec.sdk.core.utils.JSONTool

import java.util.HashMap

class VerifySwitchInnerTokenRequestListener(private val listener: IHttpRequestListener<VerifyLimitResult>) :
    IHttpListener {
    override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
        this.listener.onFailure(serviceError, headers)
    }

    override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
        // Gson returns null for an empty body, and any parse exception is caught, so both cases
        // end in the failure branch.
        val verifyLimitResult: VerifyLimitResult? = try {
            JSONTool.gson.fromJson(response, VerifyLimitResult::class.java)
        } catch (e: Exception) {
            null
        }
        if (verifyLimitResult != null) {
            this.listener.onSuccess(code, verifyLimitResult, headers)
        } else {
            // The synthetic error carries the traceId read from the response headers.
            this.listener.onFailure(
                BaseServiceError(message = "解析数据异常", traceId = HttpManager.getTraceId(headers)),
                headers
            )
        }
    }
}
