/*
 * Method-name strings that Unity uses when calling native code; each value matches the methodName
 * of the corresponding enum entry.
 */
package com.belletec.sdk.core.unity

/**
 * Unity 调用原生的方法
 */
object UnityMethodConstants {

    // Initialize
    const val Initialize = "Initialize"

    // Login
    const val AccountLogin = "Account.Login"

    // PrivacyPolicy
    const val PrivacyPolicyOpenPopup = "PrivacyPolicy.OpenPopup"
    const val PrivacyPolicySetAgreeValue = "PrivacyPolicy.SetAgreeValue"
    const val PrivacyPolicyGetAgreeValue = "PrivacyPolicy.GetAgreeValue"
}
