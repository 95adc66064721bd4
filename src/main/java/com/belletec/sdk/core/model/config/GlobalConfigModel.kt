/*
 * Holds the global configuration that Gson fills from snake_case keys, and turns its enabled login
 * and payment channels into one display string each. Member extensions map a channel's category
 * code to a Chinese name. The two string methods keep only items whose enable is true, then join
 * those names with the separator.
 */
package com.belletec.sdk.core.model.config

import com.google.gson.annotations.SerializedName
import com.belletec.sdk.core.enums.AuthCategory
import com.belletec.sdk.core.pay.model.PaymentType

// 全局配置
data class GlobalConfigModel(
    @SerializedName("app_auth_item") var appAuthItemList: List<AppAuthItemModel> = ArrayList(), // 登录渠道列表
    @SerializedName("app_pay_item") var appPayItemList: List<AppPayItemModel> = ArrayList(), // 支付渠道列表
    @SerializedName("nppa_enable") var nppaEnable: Boolean = false,  // 是否走中宣部未成年限制
    @SerializedName("provide_user_info_enable") var provideUserInfoEnable: Boolean = true  // 用户信息是否授权给游戏
) {

    // 获取支付名称
    fun AppPayItemModel.getPaymentName(): String {
        // Category 1 is matched as a literal, and the others against PaymentType codes. An
        // unmatched code gives an empty string, which still leaves an empty slot between
        // separators in the joined result.
        return when (this.category) {
            1 -> "苹果内购支付"
            PaymentType.googlePay.code -> "谷歌支付"
            PaymentType.aliPay.code -> "支付宝支付"
            PaymentType.wechatPay.code -> "微信支付"
            else -> ""
        }
    }

    // 获取授权名称
    fun AppAuthItemModel.getAuthName(): String =
        if (AuthCategory.isExitAuthCategory(this.category))
            /**
             * fromCode is reached only after isExitAuthCategory accepts the code; otherwise the
             * raw code is shown after a fixed label.
             */
            AuthCategory.fromCode(this.category).platformName
        else "未知登录方式:${this.category}"

    /**
     * 获取启动权限的支付类型名称
     * @param separator 分隔符
     */
    fun getEnabledPaymentString(separator: String = "，"): String {
        // Example: items enabled true, false, true, named A, B, C, give "A，C" with the default
        // full-width comma; a list with no enabled items gives "".
        return appPayItemList.filter {
            it.enable
        }.joinToString(separator) {
            it.getPaymentName()
        }
    }

    /**
     * 获取启动权限的登录渠道名称
     * @param separator 分隔符
     */
    fun getEnabledAuthString(separator: String = "，"): String {
        // Same filter-and-join as for payments, so unknown login codes show as labelled text
        // rather than being dropped.
        return appAuthItemList.filter {
            it.enable
        }.joinToString(separator) {
            it.getAuthName()
        }
    }
}
