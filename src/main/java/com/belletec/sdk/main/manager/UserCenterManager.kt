/*
 * Opens the user-center and feedback dialogs over a given Activity. Both openUserCenter overloads
 * post an open event through FunnyUnityListenerManager before building a UserCenterDialog, and
 * pass it a listener whose callbacks mostly just log. Only the overload that takes an
 * IUnityUserCenter also posts a close event. Both openFeedback overloads run on the main
 * dispatcher through the shared mainScope, build a feedback URL and show a FeedBackDialog.
 */
package com.belletec.sdk.main.manager

import android.app.Activity

import com.belletec.sdk.base.config.EnvConfig
import com.belletec.sdk.base.unity.FunnyUnityListenerManager
import com.belletec.sdk.base.utils.LangUtil
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.base.utils.StringUtil
import com.belletec.sdk.core.interfaces.IFeedBack
import com.belletec.sdk.core.interfaces.IUnityUserCenter
import com.belletec.sdk.core.listener.OnFunnyUserCenterListener
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.main.ui.FeedBackDialog
import com.belletec.sdk.main.ui.UserCenterDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object UserCenterManager {
    private const val TAG = "UserCenterManager"

    /**
     * Shared by both openFeedback overloads; nothing in this object cancels it, so work launched
     * here is not tied to the Activity's lifecycle.
     */
    val mainScope = MainScope()

    /**
     * The open event is posted before the dialog is created. Because this listener only logs,
     * closing the dialog sends no close event to the Unity side.
     */
    fun openUserCenter(activity: Activity, url: String) {
        FunnyUnityListenerManager.postUserCenterOpen()
        val userCenterDialog = UserCenterDialog(activity)
        userCenterDialog.createDialog(url, object : OnFunnyUserCenterListener {

            override fun onUserCenterOpen() {
                Logger.logDebug("$TAG OnFunnyUserCenterListener=>onUserCenterOpen")
            }

            override fun onUserCenterClose() {
                Logger.logDebug("$TAG OnFunnyUserCenterListener=>onUserCenterOpen")
            }

            override fun onSwitchOtherAccount(funnyRequestResult: String) {
                Logger.logDebug("$TAG OnFunnyUserCenterListener=>onSwitchOtherAccount funnyRequestResult:$funnyRequestResult")
            }

            override fun onSandBoxSwitchAccount(betaLoginResult: String) {
                Logger.logDebug("$TAG OnFunnyUserCenterListener=>onSandBoxSwitchAccount betaLoginResult:$betaLoginResult")
            }

            override fun onSwitchNewAccount() {
                Logger.logDebug("$TAG OnFunnyUserCenterListener=>onSwitchNewAccount")
            }

            override fun onBindResult(funnyRequestResult: String) {
                Logger.logDebug("$TAG OnFunnyUserCenterListener=>onBindResult funnyRequestResult: $funnyRequestResult")
            }
        })
    }

    /**
     * The IUnityUserCenter is handed to the dialog along with the listener.
     */
    fun openUserCenter(activity: Activity, url: String, iUnityUserCenter: IUnityUserCenter) {
        FunnyUnityListenerManager.postUserCenterOpen()
        val userCenterDialog = UserCenterDialog(activity)
        userCenterDialog.createDialog(url, iUnityUserCenter, object : OnFunnyUserCenterListener {
            override fun onUserCenterOpen() {
                Logger.logDebug("$TAG OnFunnyUserCenterListener=>onUserCenterOpen")
            }

            override fun onUserCenterClose() {
                // Pairs with the postUserCenterOpen call at the start of this overload, so the
                // Unity side gets both open and close.
                FunnyUnityListenerManager.postUserCenterClose()
                Logger.logDebug("$TAG OnFunnyUserCenterListener=>onUserCenterOpen")
            }

            override fun onSwitchOtherAccount(result: String) {
                Logger.logDebug("$TAG OnFunnyUserCenterListener=>onSwitchOtherAccount result:$result")
            }

            override fun onSandBoxSwitchAccount(betaLoginResult: String) {
                Logger.logDebug("$TAG OnFunnyUserCenterListener=>onSandBoxSwitchAccount betaLoginResult:$betaLoginResult")
            }

            override fun onSwitchNewAccount() {
                Logger.logDebug("$TAG OnFunnyUserCenterListener=>onSwitchNewAccount")
            }

            override fun onBindResult(bindResult: String) {
                Logger.logDebug("$TAG OnFunnyUserCenterListener=>onBindResult bindResult: $bindResult")
            }
        })
    }

    /**
     * gameRoleID defaults to empty and is passed to the dialog unchanged.
     */
    fun openFeedback(activity: Activity, gameRoleID: String = "") {
        mainScope.launch(Dispatchers.Main) {
            //默认反馈网页显示
            val url =
                "${EnvConfig.webFeedbackUrl}?language=${LangUtil.getCurLang(activity)}&isMainland=${GlobalManager.mainLandFlag}"
            FeedBackDialog(activity).showDlg(gameRoleID, url)
        }
    }

    /**
     * Because gameRoleID has a default but comes before iFeedBack, a caller that leaves it out
     * must pass iFeedBack as a named argument.
     */
    fun openFeedback(activity: Activity, gameRoleID: String = "", iFeedBack: IFeedBack) {
        mainScope.launch(Dispatchers.Main) {
            //Unity层反馈网页显示
            val url = iFeedBack.GetUrl()
            var strLan = LangUtil.getCurLang(context = activity)
            var isMainland = GlobalManager.mainLandFlag
            // The URL comes from the Unity side and only its language parameter is set or replaced
            // here, so unlike the default path no isMainland parameter is added.
            val unityFeebackUrl =
                StringUtil.addOrReplaceParamValue(url, "language", strLan)
            FeedBackDialog(activity).showDlg(gameRoleID, unityFeebackUrl, iFeedBack)
        }
    }
}
