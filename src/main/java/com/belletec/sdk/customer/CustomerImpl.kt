/*
 * Opens a customer-service web page for the player, as an activity or a dialog. openCustomer
 * gathers the account, device and app fields and passes them to buildCustomerLink, which packs
 * them into one encoded query value. It then asks CustomerOpenModeSelector to resolve the mode and
 * shows the page. The companion's openMode stores nothing itself: both customOpenMode and its
 * setter write to the selector, and its getter reads from there.
 */
package com.belletec.sdk.customer

import android.app.Activity
import com.belletec.sdk.core.config.ServiceApiConfig
import com.belletec.sdk.core.customer.CustomerOpenMode
import com.belletec.sdk.core.customer.CustomerOpenModeSelector
import com.belletec.sdk.core.customer.FunnyCustomerListener
import com.belletec.sdk.core.customer.IFunnyCustomer
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.Logger

class CustomerImpl : IFunnyCustomer {

    override fun customOpenMode(mode: CustomerOpenMode) {
        openMode = mode
        Logger.logInfo("$TAG=>customOpenMode - openMode:$openMode")
    }

    /**
     * The mode argument is not used directly; CustomerOpenModeSelector.resolve decides the
     * effective mode.
     */
    override fun openCustomer(activity: Activity, gameUid: String, gameUserName: String, listener: FunnyCustomerListener?, openMode: CustomerOpenMode) {
        Logger.logInfo("$TAG=>openCustomer - start")
        Logger.logInfo("$TAG=>openCustomer - openMode:$openMode")
        // AccountManager.getToken is only called when the account is logged in.
        val link = buildCustomerLink(
            CustomerLinkParams(
                customerUrl = ServiceApiConfig.getCustomerUrl(),
                token = resolveCustomerToken(AccountManager.isLogin(), AccountManager::getToken),
                appId = GlobalManager.getAppId(),
                deviceId = GlobalManager.getDeviceId(activity),
                gameUid = gameUid,
                appName = GlobalManager.getAppName(),
                gameUserName = gameUserName,
                channel = GlobalManager.getChannel(),
                language = LangUtil.getCurLang(activity),
                deviceModel = GlobalManager.getDeviceModel(),
            ),
            // The payload carries the account token, so only its creation is logged
            onPayloadJsonCreated = { Logger.logInfo("$TAG=>openCustomer - params json created") }
        )
        // The query part holds the encoded token and stays out of the log
        Logger.logInfo("$TAG=>openCustomer - link:${link.substringBefore('?')}")

        // Any resolved mode other than ACTIVITY or DIALOG shows nothing.
        when (CustomerOpenModeSelector.resolve(openMode)) {
            CustomerOpenMode.ACTIVITY -> {
                CustomerWebViewActivity.start(activity, link)
            }
            CustomerOpenMode.DIALOG -> {
                CustomerWebViewDialog.show(activity, link)
            }
            else -> {
                // No-op: unknown or unsupported mode.
            }
        }
        // This runs after every branch, including the one that shows nothing.
        listener?.onOpenSuccess()
    }

    companion object {
        private const val TAG = "CustomerImpl"

        /**
         * Lets Java callers use the getter and setter as static methods on the class.
         */
        @JvmStatic
        var openMode: CustomerOpenMode
            get() = CustomerOpenModeSelector.getOpenMode()
            set(value) {
                CustomerOpenModeSelector.setOpenMode(value)
            }
    }
}
