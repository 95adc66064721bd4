/*
 * Declares the mainland account operations, each reporting through a RepositoryResult callback.
 * Only loadAccount must be implemented. Every other operation by default throws
 * UnsupportedOperationException synchronously, so an implementation overrides just the flows it
 * supports. Callers of a method that is not overridden get an exception instead of a callback.
 */
package com.belletec.sdk.usercenter.nativeui.data

import com.belletec.sdk.usercenter.nativeui.model.MainlandAccountInfo
import com.belletec.sdk.usercenter.nativeui.model.MainlandAgreementInfo
import com.belletec.sdk.usercenter.nativeui.model.MainlandDeleteAccountResult

internal interface MainlandUserCenterDataSource {
    /**
     * This is abstract, so every implementation must supply account loading.
     */
    fun loadAccount(callback: (RepositoryResult<MainlandAccountInfo>) -> Unit)

    fun loadAgreement(callback: (RepositoryResult<MainlandAgreementInfo>) -> Unit) {
        unsupported()
    }

    fun sendNewPhoneCode(account: String, callback: (RepositoryResult<Unit>) -> Unit) {
        unsupported()
    }

    fun sendOldPhoneCode(account: String, callback: (RepositoryResult<Unit>) -> Unit) {
        unsupported()
    }

    fun checkOldPhoneCode(code: String, callback: (RepositoryResult<Unit>) -> Unit) {
        unsupported()
    }

    fun checkNewPhoneCode(account: String, code: String, callback: (RepositoryResult<Unit>) -> Unit) {
        unsupported()
    }

    fun checkDeregisterCode(code: String, callback: (RepositoryResult<Unit>) -> Unit) {
        unsupported()
    }

    fun checkFirstDeregister(callback: (RepositoryResult<Unit>) -> Unit) {
        unsupported()
    }

    fun checkAccountIdentity(idNumber: String, callback: (RepositoryResult<Unit>) -> Unit) {
        unsupported()
    }

    fun sendDeregisterCode(account: String, callback: (RepositoryResult<Unit>) -> Unit) {
        unsupported()
    }

    fun submitDeregister(callback: (RepositoryResult<MainlandDeleteAccountResult>) -> Unit) {
        unsupported()
    }

    /**
     * It returns Nothing, which lets each default body type-check without ever invoking its
     * callback.
     */
    private fun unsupported(): Nothing = throw UnsupportedOperationException()
}
