/*
 * Reports whether the login view model's agreement box is ticked, and treats a null or unset value
 * as unchecked.
 */
package com.belletec.sdk.login.activity

/** 协议勾选状态引用 */
 class MainlandAgreementCheck(private val activity: FunnyLoginActivity): () -> Boolean {
    override fun invoke(): Boolean {
        return activity.viewModel.isAgreementChecked.value == true
    }
}
