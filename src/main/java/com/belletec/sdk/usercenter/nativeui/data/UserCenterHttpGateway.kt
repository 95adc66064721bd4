/*
 * Sends one request and reports the raw response body, or an error, through the callback.
 */
package com.belletec.sdk.usercenter.nativeui.data

import com.belletec.sdk.core.network.IRequestBuilder

internal interface UserCenterHttpGateway {
    fun execute(
        request: IRequestBuilder,
        callback: (RepositoryResult<String>) -> Unit,
    )
}
