/*
 * Turns a WeChat pay errCode into the SDK status and keeps the original code.
 */
package com.belletec.sdk.pay.wechat

import com.belletec.sdk.core.pay.model.FunnyPayStatus

internal object WeChatPayRespMapper {

    const val ERR_CODE_SUCCESS: Int = 0

    const val ERR_CODE_CANCEL: Int = -2

    data class Mapped(
        val code: Int,
        val status: FunnyPayStatus,
        val response: String,
        val errorMessage: String
    )

    /**
     * Only a success passes the response through. A cancel replaces it with "pay cancel" and any
     * other code with "". For example, errCode -1 with a null errStr gives FAILURE, "" and "pay
     * fail".
     */
    fun map(errCode: Int, errStr: String?, response: String): Mapped =
        when (errCode) {
            ERR_CODE_SUCCESS ->
                Mapped(errCode, FunnyPayStatus.SUCCESS, response, "")
            ERR_CODE_CANCEL ->
                Mapped(errCode, FunnyPayStatus.CANCEL, "pay cancel", errStr
                    ?: "pay cancel")
            else ->
                Mapped(errCode, FunnyPayStatus.FAILURE, "", errStr ?: "pay fail")
        }
}
