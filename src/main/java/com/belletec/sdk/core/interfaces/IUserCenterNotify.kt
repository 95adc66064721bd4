/*
 * Result callback: onSuccess carries id and data; onFailure carries id, status code and message.
 */
package com.belletec.sdk.core.interfaces

interface IUserCenterNotify {
    fun onSuccess(id: String, data: String)
    fun onFailure(id: String, statusCode: Int, message: String)
}
