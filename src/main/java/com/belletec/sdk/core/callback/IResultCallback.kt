/*
 * onSuccess carries the typed result, while onFail carries a service error.
 */
package com.belletec.sdk.core.callback

import com.belletec.sdk.core.base.BaseServiceError

interface  IResultCallback<T> {

    fun onSuccess(result: T)

    fun onFail(error: BaseServiceError)
}
