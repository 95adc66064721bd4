/*
 * Turns mainland user-center operations (account and agreement lookup, deregistration steps, old-
 * and new-phone verification) into gateway requests, and maps each raw string reply into a typed
 * result. Every public method builds one request object and passes it to one of two helpers.
 * executeConfirmation only checks that the reply body is a JSON object and yields Unit.
 * executeParsed deserializes the body with Gson into a model class. Gateway failures pass through
 * unchanged, unreadable bodies become the shared parse error, and results arrive only through the
 * callback invoked inside the gateway's callback.
 */
package com.belletec.sdk.usercenter.nativeui.data

import com.google.gson.Gson
import com.belletec.sdk.core.network.IRequestBuilder
import com.belletec.sdk.usercenter.nativeui.model.MainlandAccountInfo
import com.belletec.sdk.usercenter.nativeui.model.MainlandAgreementInfo
import com.belletec.sdk.usercenter.nativeui.model.MainlandDeleteAccountResult
import com.belletec.sdk.usercenter.nativeui.network.CheckAccountIdentityRequest
import com.belletec.sdk.usercenter.nativeui.network.CheckDeregisterCodeRequest
import com.belletec.sdk.usercenter.nativeui.network.CheckFirstDeregisterRequest
import com.belletec.sdk.usercenter.nativeui.network.CheckNewPhoneCodeRequest
import com.belletec.sdk.usercenter.nativeui.network.CheckOldPhoneCodeRequest
import com.belletec.sdk.usercenter.nativeui.network.GetMainlandAccountRequest
import com.belletec.sdk.usercenter.nativeui.network.GetMainlandAgreementRequest
import com.belletec.sdk.usercenter.nativeui.network.SendDeregisterCodeRequest
import com.belletec.sdk.usercenter.nativeui.network.SendNewPhoneCodeRequest
import com.belletec.sdk.usercenter.nativeui.network.SendOldPhoneCodeRequest
import com.belletec.sdk.usercenter.nativeui.network.SubmitDeregisterRequest

/**
 * Both dependencies can be replaced through the constructor; the defaults apply when none are
 * given.
 */
internal class MainlandUserCenterRepository(
    private val gateway: UserCenterHttpGateway = DefaultUserCenterHttpGateway,
    private val gson: Gson = Gson(),
) : MainlandUserCenterDataSource {

    override fun loadAccount(callback: (RepositoryResult<MainlandAccountInfo>) -> Unit) {
        // The body must deserialize into a non-null MainlandAccountInfo, otherwise the callback
        // receives the parse error.
        executeParsed(GetMainlandAccountRequest(), MainlandAccountInfo::class.java, callback)
    }

    override fun loadAgreement(callback: (RepositoryResult<MainlandAgreementInfo>) -> Unit) {
        executeParsed(GetMainlandAgreementRequest(), MainlandAgreementInfo::class.java, callback)
    }

    override fun checkFirstDeregister(callback: (RepositoryResult<Unit>) -> Unit) {
        // Only the reply's shape is checked: any JSON object body counts as success and its fields
        // are discarded.
        executeConfirmation(CheckFirstDeregisterRequest(), callback)
    }

    override fun sendDeregisterCode(
        account: String,
        callback: (RepositoryResult<Unit>) -> Unit,
    ) {
        executeConfirmation(SendDeregisterCodeRequest(account), callback)
    }

    override fun checkDeregisterCode(
        code: String,
        callback: (RepositoryResult<Unit>) -> Unit,
    ) {
        executeConfirmation(CheckDeregisterCodeRequest(code), callback)
    }

    override fun checkAccountIdentity(
        idNumber: String,
        callback: (RepositoryResult<Unit>) -> Unit,
    ) {
        executeConfirmation(CheckAccountIdentityRequest(idNumber), callback)
    }

    override fun submitDeregister(callback: (RepositoryResult<MainlandDeleteAccountResult>) -> Unit) {
        // Unlike the other deregistration steps, the final submission keeps the reply body, parsed
        // into MainlandDeleteAccountResult.
        executeParsed(SubmitDeregisterRequest(), MainlandDeleteAccountResult::class.java, callback)
    }

    override fun sendOldPhoneCode(
        account: String,
        callback: (RepositoryResult<Unit>) -> Unit,
    ) {
        executeConfirmation(SendOldPhoneCodeRequest(account), callback)
    }

    override fun checkOldPhoneCode(
        code: String,
        callback: (RepositoryResult<Unit>) -> Unit,
    ) {
        executeConfirmation(CheckOldPhoneCodeRequest(code), callback)
    }

    override fun sendNewPhoneCode(
        account: String,
        callback: (RepositoryResult<Unit>) -> Unit,
    ) {
        executeConfirmation(SendNewPhoneCodeRequest(account), callback)
    }

    override fun checkNewPhoneCode(
        account: String,
        code: String,
        callback: (RepositoryResult<Unit>) -> Unit,
    ) {
        // The new-phone check sends both account and code, while the old-phone check sends only
        // the code.
        executeConfirmation(CheckNewPhoneCodeRequest(account, code), callback)
    }

    private fun executeConfirmation(
        request: IRequestBuilder,
        callback: (RepositoryResult<Unit>) -> Unit,
    ) {
        // The caller's callback runs once for each gateway reply, receiving either Unit or an
        // error, never the raw body.
        gateway.execute(request) { result ->
            callback(
                when (result) {
                    is RepositoryResult.Success -> if (isJsonObject(result.value)) RepositoryResult.Success(Unit) else parseFailure()
                    is RepositoryResult.Failure -> result
                },
            )
        }
    }

    /**
     * Bounding T to Any lets Gson's possibly-null return be narrowed to a non-null Success value.
     */
    private fun <T : Any> executeParsed(
        request: IRequestBuilder,
        type: Class<T>,
        callback: (RepositoryResult<T>) -> Unit,
    ) {
        // Failure is a RepositoryResult<Nothing>, so the covariant out T lets it be handed on as
        // RepositoryResult<T> as is.
        gateway.execute(request) { result ->
            callback(
                when (result) {
                    is RepositoryResult.Success -> parse(result.value, type)
                    is RepositoryResult.Failure -> result
                },
            )
        }
    }

    private fun isJsonObject(json: String): Boolean {
        return try {
            // Gson returns null for a JSON null literal and throws on malformed text or a bare
            // number or string, so those replies count as not an object, while "{}" passes.
            gson.fromJson(json, Map::class.java) != null
        } catch (e: Exception) {
            false
        }
    }

    private fun <T : Any> parse(json: String, type: Class<T>): RepositoryResult<T> {
        return try {
            val value = gson.fromJson(json, type)
            // A null from Gson, as for a JSON null body, is reported the same way as an exception.
            if (value != null) RepositoryResult.Success(value) else parseFailure()
        } catch (e: Exception) {
            // Catching here means a bad body never throws out of the gateway callback.
            parseFailure()
        }
    }

    /**
     * Each call builds a fresh Failure with the parse code and message and the default traceId.
     */
    private fun parseFailure(): RepositoryResult.Failure {
        return RepositoryResult.Failure(
            NativeUserCenterError(
                code = NativeUserCenterError.PARSE_ERROR_CODE,
                message = NativeUserCenterError.PARSE_ERROR_MESSAGE,
            ),
        )
    }
}
