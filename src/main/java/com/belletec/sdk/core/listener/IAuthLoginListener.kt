/*
 * Receives a login outcome as an integer status plus an AuthLoginResult.
 */
package com.belletec.sdk.core.listener

import com.belletec.sdk.core.model.AuthLoginResult

interface IAuthLoginListener {
    fun onResult(status: Int, authLoginResult: AuthLoginResult)
}
