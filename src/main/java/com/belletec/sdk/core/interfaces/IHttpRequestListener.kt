package com.belletec.sdk.core.interfaces

import com.belletec.sdk.core.base.BaseServiceError

/**
 * Http请求返回接口
 */
interface IHttpRequestListener<T> {

    /**
     * 成功回调
     */
    fun onSuccess(code: Int, response: T, headers: HashMap<String, Any> = HashMap())

    /**
     * 失败回调
     */
    fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any> = HashMap())
}
