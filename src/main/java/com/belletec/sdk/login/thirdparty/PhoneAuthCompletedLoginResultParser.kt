/*
 * Detects a phone-auth result that already carries a login finished by another method. Any
 * loginType other than PHONE with non-blank rawData is parsed as a LoginResultModel; otherwise
 * null is returned.
 */
package com.belletec.sdk.login.thirdparty

import com.belletec.sdk.core.model.AuthLoginResult
import com.belletec.sdk.core.model.login.LoginResultModel
import com.belletec.sdk.core.platform.AuthPlatform
import com.belletec.sdk.core.utils.JSONTool

internal object PhoneAuthCompletedLoginResultParser {

    fun parse(authLoginResult: AuthLoginResult): LoginResultModel? {
        if (authLoginResult.loginType == AuthPlatform.PHONE.platformName) {
            return null
        }
        val rawData = authLoginResult.rawData.takeIf { it.isNotBlank() } ?: return null
        return JSONTool.fromJson<LoginResultModel>(rawData, LoginResultModel::class.java)
    }
}
