/*
 * Adapts the core RequestHttpManager listener into a single RepositoryResult callback.
 * Repositories therefore see either the raw response body or a NativeUserCenterError.
 */
package com.belletec.sdk.usercenter.nativeui.data

import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.network.IRequestBuilder
import com.belletec.sdk.core.network.RequestHttpManager
import java.util.HashMap

internal object DefaultUserCenterHttpGateway : UserCenterHttpGateway {
    override fun execute(request: IRequestBuilder, callback: (RepositoryResult<String>) -> Unit) {
        RequestHttpManager.request(request, object : IHttpListener {
            // The status code and headers are discarded, and only the body string is passed on,
            // unparsed.
            override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
                callback(RepositoryResult.Success(response))
            }

            // The failure carries the code, message and trace id copied from the service error,
            // and the headers are dropped.
            override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
                callback(
                    RepositoryResult.Failure(
                        NativeUserCenterError(
                            serviceError.code,
                            serviceError.message,
                            serviceError.traceId,
                        ),
                    ),
                )
            }
        })
    }
}
