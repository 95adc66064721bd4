package com.belletec.sdk.core.unity

/**
 * Unity 消息常量
 */
object UnityMessageConstants {
    /** 支付购买消息 */
    const val KEY_PAYMENT_PURCHASE = "payment.purchase"

    /** 合规消息 */
    const val KEY_COMPLIANCE = "antiaddiction.message"

    /** 客服界面打开成功消息 */
    const val KEY_CUSTOMER_UI_OPENED = "customer.ui.opened"

    /** 客服界面关闭消息 */
    const val KEY_CUSTOMER_UI_CLOSED = "customer.ui.closed"

    /** 客服界面打开失败消息 */
    const val KEY_CUSTOMER_OPEN_FAILURE = "customer.open.failure"

    /** 个人中心界面打开成功消息 */
    const val KEY_PERSONAL_CENTER_UI_OPENED = "personalcenter.ui.opened"

    /** 个人中心界面关闭消息 */
    const val KEY_PERSONAL_CENTER_UI_CLOSED = "personalcenter.ui.closed"

    /** 个人中心账号已更换消息 */
    const val KEY_PERSONAL_CENTER_ACCOUNT_SWITCHED = "personalcenter.account.switched"

    /** 识别信息变化消息 */
    const val KEY_PERSONAL_CENTER_IDENTITY_CHANGED = "personalcenter.identity.changed"

    /** 退出登录 */
    const val KEY_PERSONAL_CENTER_LOGOUT = "personalcenter.logout"

    /** 点击切换其他账号 */
    const val KEY_PERSONAL_CENTER_ACCOUNT_SWITCH_OTHER = "personalcenter.account.switch.other"
}
