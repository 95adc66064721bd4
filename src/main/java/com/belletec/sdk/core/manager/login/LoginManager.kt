/*
 * Runs the SDK login flow from one shared object. `login` sets up a loading dialog and fetches
 * remote configuration, then `startLogin` takes one of three routes: verify a stored token,
 * silently sign in as a guest, or ask the caller to open the login UI. Guest sign-in gets a device
 * id, posts a quick sign-in and passes the returned token into the same verify-and-exchange
 * request used for stored tokens. When the server says an invitation code is needed, an invitation
 * session begins; its re-verify lambda reruns verification with the session id, so a later success
 * is finished through the session. Account switching follows a parallel route that makes its own
 * HTTP call. The only mutable state is the single loading dialog reference.
 */
package com.belletec.sdk.core.manager.login

import android.app.Activity
import com.google.gson.Gson
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.bind.BindCoreManager
import com.belletec.sdk.core.callback.IInvitationCodeRequiredCallback
import com.belletec.sdk.core.callback.ILoginCallback
import com.belletec.sdk.core.config.InternalConfiguration
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.interfaces.IHttpRequestListener
import com.belletec.sdk.core.listener.IAuthLoginListener
import com.belletec.sdk.core.login.GuestSettingManager
import com.belletec.sdk.core.login.invitation.InvitationCodeFlowManager
import com.belletec.sdk.core.login.observer.LoginObservable
import com.belletec.sdk.core.login.request.PostVerifyLimitRequest
import com.belletec.sdk.core.login.ui.LoginUiRouteManager
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.manager.HttpManager
import com.belletec.sdk.core.model.AuthLoginResult
import com.belletec.sdk.core.model.login.InnerToken
import com.belletec.sdk.core.model.login.LoginResultModel
import com.belletec.sdk.core.model.login.OAuth2Token
import com.belletec.sdk.core.model.login.UserProfile
import com.belletec.sdk.core.model.login.VerifyLimitResult
import com.belletec.sdk.core.network.RequestHttpManager
import com.belletec.sdk.core.network.error.ServiceError
import com.belletec.sdk.core.platform.AuthPlatform
import com.belletec.sdk.core.platform.LoginResultStatus
import com.belletec.sdk.core.ui.LoadingDialog
import com.belletec.sdk.core.utils.DeviceUtil
import com.belletec.sdk.core.utils.Logger
import java.util.Locale

/**
 * A singleton, so `loadingDialog` below is shared by every login call; a new `showLoading`
 * replaces whatever dialog an earlier call left behind.
 */
internal object LoginManager {

    private const val TAG = "LoginManager";

    /**
     * 加载中弹窗。
     */
    private var loadingDialog: LoadingDialog? = null;

    /**
     * 显示登录中弹窗。
     * @param activity
     * @param showLoading
     */
    private fun showLoading(
        activity: Activity,
        showLoading: Boolean = false,
    ) {
        // Any earlier dialog is dismissed first, so at most one `LoadingDialog` is ever
        // referenced.
        dismissLoading();
        // A dialog is built even when `showLoading` is false. The else branch then dismisses it at
        // once, so after the call `loadingDialog` is null unless the dialog is actually showing.
        this.loadingDialog = LoadingDialog(activity);
        if (showLoading) {
            this.loadingDialog?.show();
        } else {
            // 调用对应的隐藏方法
            dismissLoading();
        }
    }

    /**
     * 登录界面关闭时结束 SDK 层加载弹窗。
     */
    fun dismissLoadingOnLoginUiClosed() {
        // Public hook for the login UI's close event. It clears the same shared dialog that the
        // auto-login paths dismiss before reporting.
        dismissLoading()
    }

    /**
     * 隐藏加载中弹窗
     */
    internal fun dismissLoading() {
        try {
            // Exceptions from `dismiss` are only logged, so closing the dialog never breaks the
            // login flow that called it.
            this.loadingDialog?.dismiss();
        } catch (error: Exception) {
            Logger.logError("LoginManager=>dismissLoading error: ${error.message}");
        } finally {
            // Cleared in `finally`, so even a failed dismiss leaves no stale reference for the
            // next `showLoading` or `dismissLoading`.
            this.loadingDialog = null;
        }
    }

    /**
     *登录前传入showLoading参数：显示或隐藏登录弹窗方式使用
     */
    fun login(
        activity: Activity,
        showLoading: Boolean = false,
        loginCallback: ILoginCallback,
        openUICallback: ((Boolean) -> Unit)? = null,
    ) {
        // The dialog is prepared before the config fetch so it covers the network wait. The fetch
        // callback ignores all three of its arguments and always calls `startLogin`, whatever
        // outcome it reports.
        showLoading(activity, showLoading)
        // 先拉取远端配置，再继续登录。
        InternalConfiguration.startWithFetchConfig { _, _, _ -> startLogin(activity, loginCallback, openUICallback) }
    }

    /**
     * 登录分发入口：按已存储的 token 分流到登录-换票流程。<br/>
     *
     * @param activity 宿主 Activity。
     * @param loginCallback 最终 login 回调。
     * @param openUICallback 直接打开 UI 的回调，仅在无首登登录记录时需要。
     */
    fun startLogin(
        activity: Activity,
        loginCallback: ILoginCallback,
        openUICallback: ((Boolean) -> Unit)? = null,
    ) {
        // An empty string means no stored token. A non-empty one sends the call down the
        // quick-login verification path with `quickLoginFlag` true.
        val inner = AccountManager.getToken()
        if (inner.isNotEmpty()) {
            // 已登录（存储了访问令牌），直接自动登录
            executeAutoFromInner(activity, inner, loginCallback, openUICallback);
            // Auto guest login is switched off right after the asynchronous verification is
            // dispatched, without waiting for its result.
            GuestSettingManager.disableAutoGuestLogin();
        } else {
            // 海外且开启了游客自动登录时内部自动登录，无需打开UI
            if (!GlobalManager.isMainLand && GuestSettingManager.autoGuestEnabled) {
                // A silent guest login is tried only outside the mainland and only when the guest
                // setting is enabled. It too disables the setting straight after dispatch.
                executeAutoFromGuest(activity, loginCallback, openUICallback);
                GuestSettingManager.disableAutoGuestLogin();
            } else {
                // 无首次登录记录，直接打开UI进行登录
                dismissLoading();
                openUICallback?.invoke(true);
            }
        }
    }

    /**
     * 使用 token 自动登录（后端校验 + 换票）<br/>
     * 登录-换票流程 标识quick_login为true。
     *
     * @param activity 宿主 Activity。
     * @param token 待校验的 token。
     * @param loginCallback 最终 login 回调。
     * @param openUICallback 打开 UI 的回调（true=打开）。
     */
    private fun executeAutoFromInner(
        activity: Activity,
        token: String,
        loginCallback: ILoginCallback,
        openUICallback: ((Boolean) -> Unit)? = null,
    ) {
        // 自动登录失败后走原有打开登录UI
        this.verifyInnerTokenFlow(activity, true, token, object : ILoginCallback {
            // Every outcome dismisses the dialog first, so no loading indicator outlives the
            // verification.
            override fun onSuccess(oauth2Token: OAuth2Token, userProfile: UserProfile) {
                dismissLoading();
                // The invitation flow manager gets first chance at the result. The caller's
                // `loginCallback` receives it only when `notifyUiLoginCompleted` returns false.
                if (!InvitationCodeFlowManager.notifyUiLoginCompleted(oauth2Token, userProfile)) {
                    loginCallback.onSuccess(oauth2Token, userProfile);
                }
            }

            override fun onFail(errorCode: Int, message: String) {
                // A failed stored-token check is never reported to `loginCallback`. Instead the
                // login UI is requested so the user can sign in by hand.
                dismissLoading();
                openUICallback?.invoke(true);
            }

            override fun onCancel(code: Int, message: String) {
                // Cancel is passed straight through to the caller after the dialog is dismissed.
                dismissLoading();
                loginCallback.onCancel(code, message);
            }
        });
    }

    /**
     * 使用游客身份自动登录（由原生内部进行登录操作）<br/>
     * 原生内部自动静默执行游客登录流程，LoginUI面板无需打开<br/>
     * @param activity 宿主 Activity。
     * @param loginCallback 最终 login 回调。
     * @param openUICallback 打开 UI 的回调（true=打开）。
     */
    fun executeAutoFromGuest(
        activity: Activity,
        loginCallback: ILoginCallback,
        openUICallback: ((Boolean) -> Unit)? = null,
    ) {
        // 使用deviceId登录
        this.guestLoginStart(
            activity,
            false,
            { _, loginResultModel, _ ->
                // 游客登录成功后使用返回的 token 继续校验换票
                executeAutoFromInner(activity, loginResultModel.accessToken, loginCallback, openUICallback)
            },
            {
                // 自动登录失败后关闭弹窗，打开LoginUI
                dismissLoading();
                // Reached only after `guestLoginStart`'s retry with a regenerated guest id has
                // also failed. Control passes to the login UI and `loginCallback` stays uncalled.
                // On success, the guest token goes through `executeAutoFromInner`, so it is
                // verified exactly like a stored token.
                openUICallback?.invoke(true);
            }
        );
    }

    /**
     * 使用游客身份自动登录<br/>
     * 调用guestLoginRequest()，传入回调onSuccess,onFailure<br/>
     * @param activity 宿主 Activity。
     * @param isRegenerateGuestId 是否重新生成游客 Id。
     * @param onSuccess 成功回调(游客登录成功的回包数据)。
     * @param onFailure 失败回调(错误信息)。
     */
    fun guestLoginStart(
        activity: Activity,
        isRegenerateGuestId: Boolean = false,
        onSuccess: (code: Int, loginResultModel: LoginResultModel, gameData: HashMap<String, Any>) -> Unit,
        onFailure: (error: BaseServiceError) -> Unit,
    ) {
        // 调用guestLoginRequest(执行游客登录请求流程)
        this.guestLoginRequest(
            activity, isRegenerateGuestId,
            GuestLoginStartSuccessHandler(onSuccess),
            // 游客无效时重新生成游客 Id 再请求一次
            GuestLoginStartFailureHandler(activity, onSuccess, onFailure));
    }

    /**
     * 使用游客身份登录<br/>
     *
     * @param activity 宿主 Activity。
     * @param isRegenerateGuestId 是否重新生成游客 Id。
     * @param onSuccess 成功回调(游客登录成功的回包数据)。
     * @param onFailure 失败回调(错误信息)。
     */
    fun guestLoginRequest(
        activity: Activity,
        isRegenerateGuestId: Boolean = false,
        onSuccess: (code: Int, loginResultModel: LoginResultModel, gameData: HashMap<String, Any>) -> Unit,
        onFailure: (error: BaseServiceError) -> Unit,
    ) {
        // 获取deviceId，调用游客登录请求接口
        // The device id and channel go to the guest sign-in request (GuestLoginRequestAction), whose
        // answer comes back through the two callbacks.
        GuestSettingManager.getDeviceId(activity, isRegenerateGuestId, GuestLoginRequestAction(onFailure, onSuccess))
    }

    /**
     * 使用 token（账号 AccessToken）请求后端校验并换票<br/>
     * @param activity 宿主 Activity。
     * @param quickLoginFlag quickLogin=false，传入临时 token；quickLogin=true，传入储存 token 进行自动登录。
     * @param token 传入 token 值；非快捷登录传入临时 token，快捷登录传入储存 token（默认值为“”）
     * @param loginCallback 回调 ILoginCallback:存在onSuccess(oauth2Token, userProfile)，onFail(errorCode, message)，
     * onCancel(和登录校验 token 无关)
     * @param invitationSessionId 邀请码会话ID；存在时表示当前是“修改邀请码后的重新校验”。
     */
    fun verifyInnerTokenFlow(
        activity: Activity,
        quickLoginFlag: Boolean = false,
        token: String = "",
        loginCallback: ILoginCallback,
        invitationSessionId: Long? = null,
    ) {
        // `quickLoginFlag` and `token` go into the request as given. True with a stored token
        // means auto-login; false means a temporary token from an interactive sign-in.
        val request = PostVerifyLimitRequest(quickLoginFlag, token);
        // VerifyInnerTokenFlowListener reads the verify result and takes every branch: success,
        // ban, cool-down, allow-failed and invitation-code dialogs, or failure.
        RequestHttpManager.request(
            request,
            VerifyInnerTokenFlowListener(quickLoginFlag, invitationSessionId, loginCallback, activity, token)
        )
    }

    /**
     * 邀请码校验成功后的登录收口。<br/>
     *
     * @param sessionId 邀请码会话ID。
     * @param loginCallback 原始登录回调。
     * @param oAuth2Token 登录结果。
     * @param userProfile 用户信息。
     */
    internal fun deliverInvitationLoginSuccess(
        sessionId: Long,
        loginCallback: ILoginCallback,
        oAuth2Token: OAuth2Token,
        userProfile: UserProfile,
    ) {
        // The session is completed before the result is delivered. As in `executeAutoFromInner`,
        // the callback runs only when the invitation UI did not accept the result.
        InvitationCodeFlowManager.complete(sessionId)
        if (!InvitationCodeFlowManager.notifyUiLoginCompleted(oAuth2Token, userProfile)) {
            loginCallback.onSuccess(oAuth2Token, userProfile)
        }
    }

    /**
     * 统一处理邀请码缺失，保证首次登录和重新校验都走同一条会话。<br/>
     * @param activity 宿主Activity。
     * @param triggerCode 触发邀请码流程的错误码。
     * @param loginCallback 原始登录回调。
     * @param invitationSessionId 旧会话快照ID；存在时表示当前是“修改邀请码后的重新校验”。
     */
    internal fun handleInvitationCodeRequired(
        activity: Activity,
        triggerCode: Int,
        quickLoginFlag: Boolean,
        token: String,
        loginCallback: ILoginCallback,
        invitationSessionId: Long?,
    ) {
        // During a re-verify, the existing session is updated with the new trigger code and the
        // method returns. No second session is begun, and the caller is not failed, so the user
        // can try another code.
        if (invitationSessionId != null) {
            // reverify 失败时只更新旧会话元数据，保持仍停留在“修改邀请码”面板。
            InvitationCodeFlowManager.onReverifyRequired(invitationSessionId, triggerCode, null)
            return
        }

        // `begin` stores the trigger code, the token and a re-verify lambda. Invoked with a
        // session id, the lambda reruns `verifyInnerTokenFlow` with the same arguments plus that
        // id, which sends the next success or invitation error back through the session branches
        // above.
        val invitationState = InvitationCodeFlowManager.begin(
            triggerCode,
            token,
            null,
            { reverifySessionId ->
                verifyInnerTokenFlow(
                    activity = activity,
                    quickLoginFlag = quickLoginFlag,
                    token = token,
                    loginCallback = loginCallback,
                    invitationSessionId = reverifySessionId,
                )
            },
        )
        // When `hasObserver` is true, the method stops here and leaves the session open; neither
        // the callback nor `LoginObservable` hears about this step.
        if (InvitationCodeFlowManager.hasObserver()) {
            return
        }

        // Otherwise a callback that also implements `IInvitationCodeRequiredCallback` receives the
        // state returned by `begin` and takes over the flow.
        if (loginCallback is IInvitationCodeRequiredCallback) {
            loginCallback.onInvitationCodeRequired(invitationState)
            return
        }

        // With neither an observer nor an invitation-capable callback, the new session is
        // cancelled and the login fails with the trigger code. For example, trigger code 1234
        // yields a message starting "[retCode:1234]".
        val unavailableMessage = "[retCode:$triggerCode] 登录失败，需要填写邀请码"
        Logger.logWarn("LoginManager=>handleInvitationCodeRequired - $unavailableMessage")
        InvitationCodeFlowManager.cancel()
        loginCallback.onFail(triggerCode, unavailableMessage)
        LoginObservable.notifyLoginFailed(triggerCode, unavailableMessage)
    }

    /**
     * 平台授权登录<br/>
     *
     * @param activity 宿主 Activity。
     * @param platform 平台授权登入管理 AuthPlatform。
     * @param isBindAccount 是否账号绑定，默认为false。
     * @param webJsMethodName web的js方法(web登录使用)，默认为""。
     * @param webCallbackJsName 换票(exchangeToken)后，通过onSuccess方法回调登录结果给web的js函数名(web登录使用)，默认为""。
     * @param callback IAuthLoginListener 接口回调AuthLoginResult（通过 ThirdSDKAuthManager 中转）。
     */
    fun authLogin(
        activity: Activity,
        platform: AuthPlatform,
        isBindAccount: Boolean = false,
        webJsMethodName: String = "",
        webCallbackJsName: String = "",
        callback: IAuthLoginListener?,
    ) {
        // `GUEST` is answered locally without any network request; every other platform is handed
        // to `ThirdSDKAuthManager`.
        when (platform) {
            // 游客关联账号
            AuthPlatform.GUEST -> {
                // 判断是否需要更新guest id->true
                if (GlobalManager.updateGuestIdFlag) {
                    // When `updateGuestIdFlag` is set, the id comes from `GlobalManager` and the
                    // channel is fixed as "android". Otherwise both id and channel come from
                    // `DeviceUtil`'s lookup callback.
                    val deviceId: String = GlobalManager.getGuestId(activity);
                    Logger.logInfo("GustId:$deviceId")

                    //创建authLoginResult
                    val authLoginResult = AuthLoginResult()
                    // loginResult - 登录的类型
                    authLoginResult.loginType = platform.platformName

                    // loginResult - 登录结果
                    authLoginResult.loginResult = LoginResultStatus.SUCCESS.status
                    authLoginResult.guestId = deviceId
                    authLoginResult.guestChannel = "android"
                    // The guest result always reports `SUCCESS`. Because `callback` is nullable, a
                    // null listener simply receives nothing.
                    callback?.onResult(ThirdSDKAuthManager.AuthCode.SUCCESS.code, authLoginResult);
                } else {
                    DeviceUtil.getDeviceIdWithGPSPlayerId(activity) { deviceId, channel ->
                        //创建authLoginResult
                        val authLoginResult = AuthLoginResult()
                        // loginResult - 登录的类型
                        authLoginResult.loginType = platform.platformName

                        // loginResult - 登录结果
                        authLoginResult.loginResult = LoginResultStatus.SUCCESS.status
                        authLoginResult.guestId = deviceId
                        authLoginResult.guestChannel = channel
                        // The same `SUCCESS` result is built here, but with the channel reported
                        // by the device-id lookup instead of a fixed value.
                        callback?.onResult(ThirdSDKAuthManager.AuthCode.SUCCESS.code, authLoginResult);
                    }
                }
            }
            // 平台授权登录（需第三方平台 SDK/WebView 拉起）
            else -> {
                // `isBindAccount` and both web names are forwarded unchanged; the platform flow
                // reports back through `callback` by itself.
                ThirdSDKAuthManager.startAuth(activity, platform,
                    isBindAccount, webJsMethodName, webCallbackJsName,
                    callback = callback);
            }
        }
    }

    /**
     * 平台Id解绑接口<br/>
     * 入参providerId，即为绑定的ProfileProvider<br/>
     * @param providerId 平台ID。
     * @param onSuccess 解绑成功。
     * @param onFailure 解绑失败（携带错误码和错误信息）。
     */
    fun unBind(
        providerId: String,
        onSuccess: () -> Unit,
        onFailure: (Int, String) -> Unit,
    ) {
        // A thin wrapper: `BindCoreManager`'s success and failure map one-to-one onto the two
        // lambdas.
        BindCoreManager.executeUnBindFromId(providerId, {
            onSuccess();
        }, { errorCode, resultMessage ->
            onFailure(errorCode, resultMessage);
        });
    }

    /**
     * 进行账号切换，并在此调用verifySwitchInnerTokenFlow()。<br/>
     *
     * @param innerToken 内部access token。
     * @param onSuccess 账号切换结果回调。
     * @param onFailure 失败回调（携带错误码和错误信息）。
     */
    fun switchAccount(
        innerToken: InnerToken,
        onSuccess: (VerifyLimitResult) -> Unit,
        onFailure: (Int, String) -> Unit,
    ) {
        // Starts with no invitation session id, so an invitation error on this first call begins a
        // new session.
        this.verifySwitchInnerTokenFlow(innerToken, onSuccess, onFailure)
    }

    /**
     * Sends a `PostVerifyLimitRequest` built from only the access token. Rather than use
     * `RequestHttpManager`, it assembles the URL and dispatches the HTTP method itself; the body is
     * parsed into `VerifyLimitResult` by the request listeners.
     */
    fun verifySwitchInnerTokenFlow(
        innerToken: InnerToken,
        onSuccess: (VerifyLimitResult) -> Unit,
        onFailure: (Int, String) -> Unit,
        invitationSessionId: Long? = null,
    ) {
        //构建请求参数
        val request = PostVerifyLimitRequest(token = innerToken.accessToken)
        // Every outcome below, including local errors, goes through this listener, so the
        // invitation-code check lives in one place. VerifySwitchInnerTokenFlowListener checks the verify status, commits the switched account
        // and hands invitation-code errors to the switch-specific handler.
        val listener: IHttpRequestListener<VerifyLimitResult> =
            VerifySwitchInnerTokenFlowListener(invitationSessionId, onFailure, innerToken, onSuccess)
        Logger.logInfo("RequestHttpManager=>request - start")
        // 无可用网络时直接失败
        if (!HttpManager.checkNetWorkAvailable(GlobalManager.activity)) {
            // With no network, failure is reported synchronously, before any request is built.
            Logger.logInfo("RequestHttpManager=>request - 当前没有可用网络")
            listener.onFailure(ServiceError.networkConnectFailed)
        } else {
            try {
                val method = request.method()
                val requestBaseUrl = request.baseUrl()
                // An empty base URL from the request falls back to the configured service API base
                // URL.
                val baseUrl = if (requestBaseUrl.isEmpty()) InternalConfiguration.serviceApiBaseUrl else requestBaseUrl
                val version = request.version()
                val path = request.path()
                // Joins version and path with one slash. For example, version "v1" with path
                // "verify" gives "v1/verify", and with "/verify" it also gives "v1/verify".
                val fullPath = if (path.startsWith("/")) version + path else "$version/$path"
                val parameters = request.parameters()
                val headers = request.headers()
                // 按请求方法分发
                when (method.lowercase(Locale.ROOT)) {
                    "get" -> HttpManager.get(baseUrl, fullPath, parameters, headers, VerifySwitchInnerTokenRequestListener(listener))

                    "post" -> HttpManager.post(baseUrl, fullPath, parameters, headers, VerifySwitchInnerTokenRequestListener(listener))

                    "delete" -> HttpManager.delete(baseUrl, fullPath, parameters, headers, VerifySwitchInnerTokenRequestListener(listener))

                    else -> listener.onFailure(ServiceError.notNetworkMethod)
                }
            } catch (e: Exception) {
                // Any exception thrown while the request is built or dispatched is logged and
                // reported as `unknownError` through the shared listener.
                Logger.logInfo("RequestHttpManager=>SendRequest - error. message=${e.message}")
                listener.onFailure(ServiceError.unknownError)
            }
        }
    }

    /**
     * 账号切换复用邀请码时，SDK 不能再回退到 native LoginUI。 缺少邀请码监听时只能失败收口，避免切换链路悬挂。<br/>
     *
     * @param innerToken 当前切换使用的 token。
     * @param triggerCode 触发邀请码流程的错误码。
     * @param onSuccess 账号切换成功回调。
     * @param onFailure 失败回调。
     * @param invitationSessionId 旧会话快照ID；存在时表示当前是“修改邀请码后的重新校验”。
     */
    internal fun handleSwitchInvitationCodeRequired(
        innerToken: InnerToken,
        triggerCode: Int,
        onSuccess: (VerifyLimitResult) -> Unit,
        onFailure: (Int, String) -> Unit,
        invitationSessionId: Long? = null,
    ) {
        // A re-verify after an invitation code change only updates the existing session, as in
        // `handleInvitationCodeRequired`.
        if (invitationSessionId != null) {
            InvitationCodeFlowManager.onReverifyRequired(invitationSessionId, triggerCode, null)
            return
        }

        // If reading `GlobalManager.activity` throws, the switch fails at once, before any
        // invitation session begins.
        val activity = try {
            GlobalManager.activity
        } catch (e: Exception) {
            onFailure(triggerCode, "登录失败，需要填写邀请码")
            return
        }

        // Unlike the login path, `begin` gets a trailing `false` here. The re-verify lambda reruns
        // `verifySwitchInnerTokenFlow` with the new session id, so a successful re-verify reaches
        // `onSuccess` directly.
        val invitationState = InvitationCodeFlowManager.begin(
            triggerCode,
            innerToken.accessToken,
            null,
            { reverifySessionId ->
                verifySwitchInnerTokenFlow(
                    innerToken = innerToken,
                    onSuccess = onSuccess,
                    onFailure = onFailure,
                    invitationSessionId = reverifySessionId,
                )
            },
            false,
        )
        // A registered observer takes over, so the login UI is not opened and the session stays
        // open.
        if (InvitationCodeFlowManager.hasObserver()) {
            return
        }

        // The route callback forwards only failures. Success and cancel do nothing, because a
        // successful switch is reported by the re-verify lambda through `onSuccess`.
        val routeCallback = object : ILoginCallback {
            override fun onSuccess(oauth2Token: OAuth2Token, userProfile: UserProfile) = Unit

            override fun onFail(errorCode: Int, message: String) {
                onFailure(errorCode, message)
            }

            override fun onCancel(code: Int, message: String) = Unit
        }
        // Opens the login UI in `INVITATION_CODE` mode with empty extras, passing the two boolean
        // flags as given.
        val opened = LoginUiRouteManager.open(
            LoginUiRouteManager.Request(
                activity,
                hashMapOf(),
                routeCallback,
                LoginUiRouteManager.Mode.INVITATION_CODE,
                false,
                true,
            ),
        )
        // If the UI cannot open, the session is cancelled and the switch fails with the stored
        // trigger code instead of being left waiting.
        if (!opened) {
            InvitationCodeFlowManager.cancel()
            onFailure(invitationState.triggerCode, "登录失败，需要填写邀请码")
        }
    }
}
