/*
 * Bridges user-center requests to the account, login-record, bind and unbind managers, and reports
 * each outcome through caller-supplied callbacks. Most entry points forward to an asynchronous
 * manager call and then run the caller's callback inside a new coroutine on Dispatchers.Main. The
 * early validation failures, and both outcomes of switchAccount, are reported directly on whatever
 * thread is current. Binding first turns a platform name string into an AuthPlatform, and it
 * replaces the message for the cancel code. The only state kept here is isGuest, which a
 * successful guest bind-login clears.
 */
package com.belletec.sdk.core.usercenter

import android.app.Activity
import com.belletec.sdk.core.bind.BindCoreManager
import com.belletec.sdk.core.login.LoginRecordManager
import com.belletec.sdk.core.login.observer.LoginObservable
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.manager.login.LoginManager
import com.belletec.sdk.core.manager.login.ThirdSDKAuthManager
import com.belletec.sdk.core.model.login.OAuth2Token
import com.belletec.sdk.core.model.login.UserProfile
import com.belletec.sdk.core.platform.AuthPlatform
import com.belletec.sdk.core.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object UserCenterJSBridgeManager {
    private const val TAG = "UserCenterJSBridgeManager"
    
    // Guest mode state
    private var isGuest: Boolean = false
    
    /**
     * Refresh user profile
     * @param callback Callback with success status, code, and message, invoked on the main thread
     */
    fun updateUserProfile(callback: (success: Boolean, code: Int, message: String) -> Unit) {
        // Each result is relaunched in a fresh CoroutineScope on Dispatchers.Main, so the callback
        // runs on the main thread whatever thread refreshUserProfile reports on. Nothing keeps or
        // cancels that scope.
        AccountManager.refreshUserProfile { success, code, message ->
            CoroutineScope(Dispatchers.Main).launch {
                callback(success, code, message)
            }
        }
    }
    
    /**
     * Refresh user profile (return UserProfile)
     */
    fun updateUserProfileWithProfile(
        onSuccess: (UserProfile) -> Unit,
        onFailure: (code: Int, message: String) -> Unit
    ) {
        // This is the same main-thread hand-off as updateUserProfile, but it uses the two-callback
        // overload so success carries the refreshed UserProfile.
        AccountManager.refreshUserProfile(
            { profile ->
                CoroutineScope(Dispatchers.Main).launch {
                    onSuccess(profile)
                }
            },
            { code, message ->
                CoroutineScope(Dispatchers.Main).launch {
                    onFailure(code, message)
                }
            }
        )
    }
    
    /**
     * Bind provider account (platform name boundary responsibility: convert providerName to AuthPlatform).
     * @param providerName Platform name matching AuthPlatform.platformName
     */
    fun bindProviderAccount(
        activity: Activity,
        providerName: String,
        onSuccess: () -> Unit,
        onFailure: (code: Int, message: String) -> Unit
    ) {
        // Delegates with a lambda that drops the profile, so lookup, logging, error mapping and
        // main-thread dispatch stay identical to the profile variant.
        bindProviderAccountWithProfile(
            activity,
            providerName,
            { _ -> onSuccess() },
            onFailure
        )
    }
    
    /**
     * Bind provider account (platform name boundary responsibility: convert providerName to AuthPlatform).
     * @param providerName Platform name matching AuthPlatform.platformName
     */
    fun bindProviderAccountWithProfile(
        activity: Activity,
        providerName: String,
        onSuccess: (UserProfile) -> Unit,
        onFailure: (code: Int, message: String) -> Unit
    ) {
        Logger.logInfo("$TAG=>bindProviderAccountWithProfile - 个人中心调用了 - 绑定账号 - providerName:$providerName")
        
        // providerName 转 AuthPlatform
        val authPlatform: AuthPlatform? = AuthPlatform.values().find { it.platformName == providerName }
        
        if (authPlatform == null) {
            Logger.logInfo("$TAG=>bindProviderAccountWithProfile - 个人中心绑定账号失败 - providerName: $providerName 不支持")
            // An unknown name fails at once with code -100 on the calling thread, without the
            // main-thread launch used for bind results.
            onFailure(-100, "未知绑定渠道")
            return
        }
        
        BindCoreManager.executeBindProvider(
            activity,
            authPlatform,
            { _, userProfile, isGuestBindLogin ->
                Logger.logInfo("$TAG=>bindProviderAccountWithProfile - 个人中心绑定账号成功 - providerName:$providerName")
                // The first success argument is ignored. onSuccess runs before isGuest is cleared,
                // and both happen inside the same main-thread coroutine.
                CoroutineScope(Dispatchers.Main).launch {
                    onSuccess(userProfile)
                    if (isGuestBindLogin) {
                        isGuest = false
                    }
                }
            },
            { code, message ->
                val errorMessage = resolveBindProviderErrorMessage(code, message)
                Logger.logInfo("$TAG=>bindProviderAccountWithProfile - 个人中心绑定账号失败 - providerName:$providerName, code:$code, message:$message, errorMessage:$errorMessage")
                CoroutineScope(Dispatchers.Main).launch {
                    onFailure(code, errorMessage)
                }
            }
        )
    }

    /**
     * Only the code equal to ThirdSDKAuthManager.AuthCode.CANCEL.code gets a fixed cancel text.
     * Any other code passes its message through unchanged.
     */
    internal fun resolveBindProviderErrorMessage(code: Int, message: String): String {
        return if (code == ThirdSDKAuthManager.AuthCode.CANCEL.code) "取消授权" else message
    }
    
    /**
     * Switch account
     * @param userId User ID
     */
    fun switchAccount(
        userId: String,
        onSuccess: (oauth2Token: OAuth2Token, userProfile: UserProfile) -> Unit,
        onFailure: (code: Int, message: String) -> Unit
    ) {
        Logger.logInfo("$TAG=>switchAccount - 个人中心调用了 - 切换账号 - userId:$userId")
        
        // Checks run in order: the record exists, it is not the current account, and it holds an
        // inner token. Each failure returns -100 synchronously and skips the later checks.
        val targetRecord = LoginRecordManager.getLoginRecordByUserId(userId)
        if (targetRecord == null) {
            Logger.logInfo("$TAG=>switchAccount - 个人中心切换账号失败 - userId:$userId 不存在")
            onFailure(-100, "账号不存在")
            return
        }
        
        val currentUserId = AccountManager.userId
        // A record whose userId is empty never counts as the current account, so it goes on to the
        // token check.
        if (targetRecord.userId.isNotEmpty() && targetRecord.userId == currentUserId) {
            Logger.logInfo("$TAG=>switchAccount - 个人中心切换账号失败 - userId:$userId 是当前账号")
            onFailure(-100, "当前账号")
            return
        }

        val innerToken = targetRecord.innerToken
        if (innerToken == null) {
            Logger.logInfo("$TAG=>switchAccount - 个人中心切换账号失败 - innerToken is null")
            onFailure(-100, "token 已过期，请重新登录")
            return
        }
        
        // Switch account via LoginManager using the stored inner token
        LoginManager.switchAccount(
            innerToken,
            { result ->
                Logger.logInfo("$TAG=>switchAccount - 个人中心切换账号成功")
                // Unlike the other entry points, both outcomes are forwarded on whatever thread
                // LoginManager calls back on, with no Dispatchers.Main launch.
                onSuccess(result.oauth2Token, result.userProfile)
            },
            { code, message ->
                Logger.logInfo("$TAG=>switchAccount - 个人中心切换账号失败 - code:$code, message: $message")
                onFailure(code, message)
            }
        )
    }
    
    /**
     * Delete the stored login record of the given user
     * @param userId User ID
     */
    fun deleteLoginRecord(userId: String) {
        // Removes the record by user id without comparing it to the current account, and reports
        // no result.
        LoginRecordManager.removeLoginRecordByUserId(userId)
    }
    
    /**
     * Account de-registration
     * The current account has been submitted for de-registration; notify logout observers.
     */
    fun accountDeregister() {
        Logger.logInfo("$TAG=>accountDeregister - 当前账号已被申请注销")
        // This only notifies logout observers; no account or login-record state is changed
        // directly here.
        LoginObservable.notifyLogout()
    }
    
    /**
     * Unbind account
     * @param providerId Provider ID
     */
    fun unBind(
        providerId: String,
        onSuccess: () -> Unit,
        onFailure: (code: Int, message: String) -> Unit
    ) {
        Logger.logInfo("$TAG=>unBind - 个人中心调用了 - 解绑账号 - providerId:$providerId")

        // The providerId string is passed through as given, with no AuthPlatform conversion,
        // unlike the bind path.
        LoginManager.unBind(
            providerId,
            {
                Logger.logInfo("$TAG=>unBind - 个人中心解绑账号成功 - providerId:$providerId")
                CoroutineScope(Dispatchers.Main).launch {
                    onSuccess()
                }
            },
            { code, message ->
                Logger.logInfo("$TAG=>unBind - 个人中心解绑账号失败 - code:$code, message:$message")
                CoroutineScope(Dispatchers.Main).launch {
                    onFailure(code, message)
                }
            }
        )
    }
}
