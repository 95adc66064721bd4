/*
 * Success-or-failure outcome; failures are typed Nothing so they fit any result type.
 */
package com.belletec.sdk.usercenter.nativeui.data

internal sealed interface RepositoryResult<out T> {
    data class Success<T>(val value: T) : RepositoryResult<T>
    data class Failure(val error: NativeUserCenterError) : RepositoryResult<Nothing>
}
