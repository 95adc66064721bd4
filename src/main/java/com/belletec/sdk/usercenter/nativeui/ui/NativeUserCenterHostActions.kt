/*
 * What the content view's buttons and fields do: each is handed to the flow's controller.
 */
package com.belletec.sdk.usercenter.nativeui.ui

import com.belletec.sdk.usercenter.nativeui.controller.NativeUserCenterController

internal class NativeUserCenterHostActions(private val controller: NativeUserCenterController) {
    fun back() = controller.back()
    fun close() = controller.close()
    fun retry() = controller.retry()
    fun openRealName() = controller.openRealName()
    fun openPhone() = controller.openPhone()
    fun openSwitchConfirm() = controller.openSwitchConfirm()
    fun openDeregister() = controller.openDeregister()
    fun dismissDeletionNotice() = controller.dismissDeletionNotice()
    fun retryForegroundCheck() = controller.retryForegroundCheck()
    fun updatePhoneInput(value: String) = controller.updatePhoneInput(value)
    fun updateCodeInput(value: String) = controller.updateCodeInput(value)
    fun updateAgreementChecked(checked: Boolean) = controller.updateAgreementChecked(checked)
    fun openAgreement() = controller.openAgreement()
    fun sendCode() = controller.sendCode()
    fun primaryAction(input: String) = controller.primaryAction(input)
}
