package com.belletec.sdk.core.unity

/**
 * Unity 合规信息回调消息
 */
enum class ComplianceMessage(val message: String) {
    /** 重试认证操作回调 */
    OnRetryRealNameAuth("RealnameFailed"),

    /** 展示禁玩时间弹窗回调 */
    OnNotDuringGameTimeNotify("PlayTimeEnd"),

    /** 禁玩时间弹窗点击回调 */
    OnNotDuringGameTimeConfirmClick("ClickPlayTimeEndAlertOk"),

    /** 游戏剩余时间弹窗点击回调*/
    OnGameTimeLeftConfirmClick("ClickPlayTimeTipsAlertOk"),

    /** 切换账号回调*/
    OnSwitchAccount("SwitchAccount")
}
