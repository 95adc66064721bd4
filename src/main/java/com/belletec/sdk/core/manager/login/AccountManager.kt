/*
 * Keeps the signed-in account's in-memory state as a process-wide singleton and keeps it in step
 * with the saved login records: the login result, the inner token, the verification result and the
 * user profile. The multi-field updates run inside synchronized(stateLock), and values handed in
 * are copied before they are stored. commitSwitchedAccount switches accounts as a transaction: it
 * validates the input, snapshots both memory and the store, persists, then installs memory, and
 * rolls both back if a step fails. initLocalHistory recovers any interrupted switch before it
 * loads the saved token. The refresh calls fetch the profile over HTTP and replace the cached one
 * when the call succeeds.
 */
package com.belletec.sdk.core.manager.login

import android.content.Context
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.login.LoginRecordManager
import com.belletec.sdk.core.login.agreement.AccountAgreementManager
import com.belletec.sdk.core.login.request.GetUserProfileRequest
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.model.LoginCategory
import com.belletec.sdk.core.model.login.InnerToken
import com.belletec.sdk.core.model.login.LoginResultModel
import com.belletec.sdk.core.model.login.UserProfile
import com.belletec.sdk.core.model.login.VerifyLimitResult
import com.belletec.sdk.core.model.login.VerifyLimitType
import com.belletec.sdk.core.network.RequestHttpManager
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.Logger

object AccountManager {
    private val TAG = "AccountManager"
    /**
     * Monitor for the synchronized blocks below, which read or replace the four state fields
     * together so that another locked caller never sees a half-applied set.
     */
    private val stateLock = Any()
    /**
     * Optional hook. installMemoryState calls it with a copy of each snapshot before assigning
     * anything. If it throws, commitSwitchedAccount treats the install as failed and rolls back.
     */
    private var stateInstallerForTests: ((AccountManagerMemorySnapshot) -> Unit)? = null

    /*
    * 登录成功获取到的Token信息
    * */
    private var mLoginResultModel: LoginResultModel? = null

    /**
     *  用户信息
     * */
    internal var mCurrentUserProfile: UserProfile? = null

    /**
     *  校验用户信息
     * */
    private var mVerifyLimitResult: VerifyLimitResult? = null

    /**
     * 服务端返回的加密Token，本地缓存的Token储存此对象
     * */
    private var mCurrentInnerToken: InnerToken? = null

    /**
     * Recovery must come first. If the store cannot recover, memory is wiped and the saved token
     * is not read, which leaves the manager signed out. On success, the persisted inner token
     * becomes the current one before the local history loads.
     */
    fun initLocalHistory(context: Context) {
        val recovered = DefaultAccountSwitchStateStore(context).recoverIfNeeded()
        if (!recovered) {
            Logger.logError("${TAG}=>initLocalHistory - account switch recovery failed")
            synchronized(stateLock) {
                clearMemoryState()
            }
            return
        }
        synchronized(stateLock) {
            mCurrentInnerToken = LoginRecordManager.getInnerToken(context)
        }
        LoginRecordManager.loadLocalAccountHistory(context)
    }

    /**
     * Builds the default store from GlobalManager.activity. Any exception that escapes, including
     * a failed cast, is logged by its class name only and returned as false.
     */
    fun commitSwitchedAccount(
        selectedInnerToken: InnerToken,
        verified: VerifyLimitResult
    ): Boolean {
        return try {
            commitSwitchedAccount(
                selectedInnerToken = selectedInnerToken,
                verified = verified,
                store = DefaultAccountSwitchStateStore(GlobalManager.activity as Context)
            )
        } catch (e: Exception) {
            Logger.logError("${TAG}=>commitSwitchedAccount - failed: ${e.javaClass.simpleName}")
            false
        }
    }

    internal fun commitSwitchedAccount(
        selectedInnerToken: InnerToken,
        verified: VerifyLimitResult,
        store: AccountSwitchStateStore
    ): Boolean {
        // The whole switch runs under stateLock. The order is: validate, snapshot memory, snapshot
        // the store, persist, install. Both snapshots are taken before persist, so every rollback
        // has a pre-switch value to return to.
        synchronized(stateLock) {
            if (!isValidSwitchState(selectedInnerToken, verified)) {
                Logger.logError("${TAG}=>commitSwitchedAccount - invalid switch state")
                return false
            }

            // Protected memory capture; failure must happen before persisted state changes.
            val previousMemorySnapshot = captureMemoryState()

            // Protected persistence capture; failure must happen before persisted state changes.
            val previousPersistedSnapshot = try {
                // If taking the snapshot throws, the method returns false before persist runs, so
                // neither memory nor the store has changed.
                store.snapshot().deepCopy()
            } catch (e: Exception) {
                Logger.logError("${TAG}=>commitSwitchedAccount - snapshot failed: ${e.javaClass.simpleName}")
                return false
            }

            try {
                // A false result returns at once. Memory was not touched and store.restore is not
                // called.
                if (!store.persist(selectedInnerToken, verified.userProfile)) {
                    return false
                }

                // A failed memory install rolls back both memory and persisted state.
                return try {
                    // Keeps every other field of the previous login result, or starts from a
                    // default LoginResultModel when none was held. Only the three token fields are
                    // then overwritten. For example, a held expiresIn of 3600 and a selected token
                    // of 7200 give 7200.
                    val nextLoginResult = previousMemorySnapshot.loginResultModel?.copy() ?: LoginResultModel()
                    nextLoginResult.accessToken = selectedInnerToken.accessToken
                    nextLoginResult.refreshToken = selectedInnerToken.refreshToken
                    nextLoginResult.expiresIn = selectedInnerToken.expiresIn

                    // Installs fresh copies of the token, the verification result and the profile,
                    // so that reassigning fields on the caller's objects later does not reach the
                    // manager's state.
                    installMemoryState(
                        AccountManagerMemorySnapshot(
                            loginResultModel = nextLoginResult,
                            currentInnerToken = selectedInnerToken.copy(),
                            verifyLimitResult = verified.deepCopy(),
                            currentUserProfile = verified.userProfile.deepCopy()
                        )
                    )
                    true
                } catch (e: Exception) {
                    // Covers a failure while building or installing the new state, including a
                    // throwing hook. Memory goes back to its snapshot, then the store is restored.
                    restoreMemoryState(previousMemorySnapshot)
                    restorePersistenceAfterMemoryFailure(store, previousPersistedSnapshot)
                    false
                }
            } catch (e: Exception) {
                // Reached when persist throws. Memory is reassigned from its snapshot and the
                // store is asked to return to its pre-switch snapshot.
                restoreMemoryState(previousMemorySnapshot)
                restorePersistenceAfterMemoryFailure(store, previousPersistedSnapshot)
                Logger.logError("${TAG}=>commitSwitchedAccount - persistence exception: ${e.javaClass.simpleName}")
                return false
            }
        }
    }

    internal fun installStateForTests(
        loginResultModel: LoginResultModel?,
        currentInnerToken: InnerToken?,
        verifyLimitResult: VerifyLimitResult?,
        currentUserProfile: UserProfile?
    ) {
        // Assigns the given state directly under the lock. It skips validation and the installer
        // hook.
        synchronized(stateLock) {
            assignMemoryState(
                AccountManagerMemorySnapshot(
                    loginResultModel = loginResultModel,
                    currentInnerToken = currentInnerToken,
                    verifyLimitResult = verifyLimitResult,
                    currentUserProfile = currentUserProfile
                )
            )
        }
    }

    internal fun resetStateForTests() {
        synchronized(stateLock) {
            // Also drops the hook, so later commits install without it.
            stateInstallerForTests = null
            clearMemoryState()
        }
    }

    internal fun setStateInstallerForTests(installer: ((AccountManagerMemorySnapshot) -> Unit)?) {
        synchronized(stateLock) {
            stateInstallerForTests = installer
        }
    }

    /**
     * A switch is accepted only when both tokens and the oauth token are non-empty, the profile's
     * userId is non-empty, and the token's sub is non-blank and equal to that userId. For example,
     * sub "u1" with userId "u2" fails. A sub of "  " with the same userId passes the userId check
     * but fails isNotBlank.
     */
    private fun isValidSwitchState(
        selectedInnerToken: InnerToken,
        verified: VerifyLimitResult
    ): Boolean {
        val profile = verified.userProfile
        val personId = selectedInnerToken.sub
        return selectedInnerToken.accessToken.isNotEmpty() &&
            selectedInnerToken.refreshToken.isNotEmpty() &&
            verified.oauth2Token.oauthToken.isNotEmpty() &&
            profile.userId.isNotEmpty() &&
            personId.isNotBlank() &&
            personId == profile.userId
    }

    /**
     * Called under stateLock. The copy gives a rollback value that later installs do not alter.
     */
    private fun captureMemoryState(): AccountManagerMemorySnapshot {
        return AccountManagerMemorySnapshot(
            loginResultModel = mLoginResultModel,
            currentInnerToken = mCurrentInnerToken,
            verifyLimitResult = mVerifyLimitResult,
            currentUserProfile = mCurrentUserProfile
        ).deepCopy()
    }

    private fun installMemoryState(snapshot: AccountManagerMemorySnapshot) {
        // The hook runs before any field is assigned, so a throwing hook leaves all four fields as
        // they were.
        stateInstallerForTests?.invoke(snapshot.deepCopy())
        assignMemoryState(snapshot)
    }

    private fun assignMemoryState(snapshot: AccountManagerMemorySnapshot) {
        // All four fields come from one copy. A null in the snapshot clears that field.
        val copy = snapshot.deepCopy()
        mLoginResultModel = copy.loginResultModel
        mCurrentInnerToken = copy.currentInnerToken
        mVerifyLimitResult = copy.verifyLimitResult
        mCurrentUserProfile = copy.currentUserProfile
    }

    private fun restoreMemoryState(snapshot: AccountManagerMemorySnapshot) {
        assignMemoryState(snapshot)
    }

    private fun clearMemoryState() {
        mLoginResultModel = null
        mVerifyLimitResult = null
        mCurrentInnerToken = null
        mCurrentUserProfile = null
    }

    private fun restorePersistenceAfterMemoryFailure(
        store: AccountSwitchStateStore,
        snapshot: AccountSwitchPersistenceSnapshot
    ) {
        // A throw or a false result from restore is only logged. The method returns normally,
        // commitSwitchedAccount still reports false, and the persisted state may then differ from
        // memory.
        val restored = try {
            store.restore(snapshot.deepCopy())
        } catch (e: Exception) {
            Logger.logError("${TAG}=>commitSwitchedAccount - restore failed: ${e.javaClass.simpleName}")
            false
        }
        if (!restored) {
            Logger.logError("${TAG}=>commitSwitchedAccount - rollback remains required")
        }
    }

    /**
     *  登录获取到当前登录信息
     * */
    fun updateLoginResultModel(loginResultModel: LoginResultModel) {
        // A fresh login nulls the verification result and the profile, so isLogin returns false
        // until updateVerifyLimitResult supplies an oauth token.
        synchronized(stateLock) {
            mLoginResultModel = loginResultModel.copy()
            mCurrentInnerToken = loginResultModel.innerToken.copy()
            mVerifyLimitResult = null
            mCurrentUserProfile = null
        }
    }

    /**
     *  鉴权用户具体信息
     * */
    fun updateVerifyLimitResult(verifyLimitResult: VerifyLimitResult) {
        var currentToken: InnerToken?
        val verifyProfile = verifyLimitResult.userProfile
        // Memory is updated and the token is copied under the lock. The disk writes below run
        // outside it, using that copy.
        synchronized(stateLock) {
            mVerifyLimitResult = verifyLimitResult
            mCurrentUserProfile = verifyProfile
            currentToken = mCurrentInnerToken?.copy()
        }
        // Only a SUCCESS status updates the saved records. Any other status still replaces the
        // in-memory verification result and profile. The token and the record are saved only when
        // an inner token is held.
        if (verifyLimitResult.statusCode == VerifyLimitType.SUCCESS.code) {
            LoginRecordManager.updateLoginRecordUserProfile(verifyProfile)
            currentToken?.let { token ->
                LoginRecordManager.saveInnerToken(GlobalManager.activity as Context, token)
                LoginRecordManager.saveOrUpdateLoginRecord(token, verifyProfile)
            }
        }
    }

    /**
     *  刷新InnerToken完成，更新当前InnerToken和登录记录
     * */
    fun updateLoginInnerToken(innerToken: InnerToken) {
        // When a login result is held, its three token fields are changed in place. When none is
        // held, only the current inner token is replaced.
        synchronized(stateLock) {
            mLoginResultModel?.let {
                it.accessToken = innerToken.accessToken
                it.refreshToken = innerToken.refreshToken
                it.expiresIn = innerToken.expiresIn
                mLoginResultModel = it
            }
            mCurrentInnerToken = innerToken
        }
        // Saves the refreshed token and updates the matching login record, so the record stays in
        // step with memory.
        LoginRecordManager.saveInnerToken(GlobalManager.activity as Context, innerToken)
        LoginRecordManager.updateLoginRecordInnerToken(innerToken);
    }

    fun updateUserProfileLoginCategory(loginCategory: LoginCategory) {
        // Applies only when a profile is held. The change stays in memory and is not persisted.
        mCurrentUserProfile?.let {
            it.loginOption = loginCategory.code
        }
    }

    /**
     * 清空InnerToken，做退出登录处理及重新登录准备
     */
    fun resetCurrentInnerToken() {
        // Clears only the token in memory and on disk. The profile and the verification result
        // stay, so isLogin can still return true.
        mCurrentInnerToken = null;
        LoginRecordManager.deleteInnerToken(GlobalManager.activity as Context)
    }

    fun clearPendingLoginState() {
        clearPendingLoginStateInternal {
            LoginRecordManager.deleteInnerToken(GlobalManager.activity as Context)
        }
    }

    internal fun clearPendingLoginStateForTests(deletePersistedToken: () -> Unit) {
        clearPendingLoginStateInternal(deletePersistedToken)
    }

    private fun clearPendingLoginStateInternal(deletePersistedToken: () -> Unit) {
        // Memory is cleared under the lock before the persisted token is deleted. A failed
        // deletion is logged and swallowed, and memory stays cleared.
        synchronized(stateLock) {
            clearMemoryState()
        }
        try {
            deletePersistedToken()
        } catch (e: Exception) {
            Logger.logError("${TAG}=>clearPendingLoginState - delete persisted token failed: ${e.javaClass.simpleName}")
        }
    }


    fun getLoginResultModel(): LoginResultModel? {
        return mLoginResultModel
    }

    fun getVerifyLimitResult(): VerifyLimitResult? {
        return mVerifyLimitResult
    }

    fun getUserId(): String {
        // Returns an empty string when no profile is held.
        return mCurrentUserProfile?.userId ?: ""
    }

    fun getToken(): String {
        // Returns an empty string when no inner token is held.
        return mCurrentInnerToken?.accessToken ?: ""
    }

    fun getCurrentInnerToken(): InnerToken? {
        return mCurrentInnerToken
    }

    fun getCurrentUserProfile(): UserProfile? {
        return mCurrentUserProfile
    }

    fun isLogin(): Boolean {
        // True only when a verification result is held and its oauth token is non-empty.
        return mVerifyLimitResult != null && mVerifyLimitResult!!.oauth2Token?.oauthToken?.isNotEmpty() == true
    }

    /*
    * 退出登录
    * */
    fun logout() {
        // The record is removed by userId before the fields are cleared, because the profile
        // supplies that id.
        mCurrentUserProfile?.let {
            LoginRecordManager.removeLoginRecordByUserId(it.userId)
        }
        synchronized(stateLock) {
            mLoginResultModel = null
            mVerifyLimitResult = null
            mCurrentInnerToken = null
            mCurrentUserProfile = null
        }
        // Also deletes the persisted inner token.
        resetCurrentInnerToken()
    }

    /**
     * 刷新用户信息
     * @param callback - 成功时返回true、响应码和响应内容，失败时返回false、错误码和错误信息
     */
    fun refreshUserProfile(callback: (isOk: Boolean, code: Int, response: String) -> Unit) {
        // A response that parses to null, or to a profile with an empty userId, reports -100 and
        // leaves the cached profile unchanged. On success the whole profile is replaced, while the
        // verification result is kept. Network failures pass the service error's code and message
        // through.
        Logger.logInfo("${TAG}=>refreshUserProfile - start")
        val builder = GetUserProfileRequest();
        RequestHttpManager.request(builder, object : IHttpListener {
            override fun onSuccess(
                code: Int,
                response: String,
                headers: HashMap<String, Any>
            ) {
                Logger.logInfo("${TAG}=>refreshUserProfile - onSuccess - code:${code}, response:${response}, headers:${headers}")
                val userProfile = JSONTool.fromJson<UserProfile>(response, UserProfile::class.java)
                if (userProfile != null && userProfile.userId.isNotEmpty()) {
                    Logger.logInfo("${TAG}=>refreshUserProfile - onSuccess - 更新当前用户信息成功")
                    storeRefreshedProfile(userProfile)
                    callback(true, code, response)
                } else {
                    callback(false, -100, "更新当前用户信息失败")
                }
            }

            override fun onFailure(
                serviceError: BaseServiceError,
                headers: HashMap<String, Any>
            ) {
                Logger.logInfo("${TAG}=>refreshUserProfile - onFailure - serviceError:${serviceError}")
                callback(false, serviceError.code, serviceError.message)
            }
        })
    }

    /**
     * 刷新用户信息
     */
    fun refreshUserProfile(onSuccess: (userProfile: UserProfile) -> Unit, onFailure: (code: Int, msg: String) -> Unit) {
        // Uses the same rules as the three-argument version. The parsed profile goes to onSuccess,
        // and parse or empty-userId failures go to onFailure with -100.
        Logger.logInfo("${TAG}=>refreshUserProfile - start")
        val builder = GetUserProfileRequest();
        RequestHttpManager.request(builder, object : IHttpListener {
            override fun onSuccess(
                code: Int,
                response: String,
                headers: HashMap<String, Any>
            ) {
                Logger.logInfo("${TAG}=>refreshUserProfile - onSuccess - code:${code}, response:${response}, headers:${headers}")
                val userProfile = JSONTool.fromJson<UserProfile>(response, UserProfile::class.java)
                if (userProfile != null && userProfile.userId.isNotEmpty()) {
                    Logger.logInfo("${TAG}=>refreshUserProfile - onSuccess - 更新当前用户信息成功")
                    storeRefreshedProfile(userProfile)
                    onSuccess(userProfile)
                } else {
                    onFailure(-100, "更新当前用户信息失败")
                }
            }

            override fun onFailure(
                serviceError: BaseServiceError,
                headers: HashMap<String, Any>
            ) {
                Logger.logInfo("${TAG}=>refreshUserProfile - onFailure - serviceError:${serviceError}")
                onFailure(serviceError.code, serviceError.message)
            }
        })
    }

    private fun storeRefreshedProfile(userProfile: UserProfile) {
        // The profile is cached only when it belongs to the account currently held: the one its
        // token names, or else the one of the cached profile.
        synchronized(stateLock) {
            val currentId = mCurrentInnerToken?.sub?.ifEmpty { null } ?: mCurrentUserProfile?.userId
            if (currentId == userProfile.userId) {
                mCurrentUserProfile = userProfile
            }
        }
    }

    @get:JvmName("loginResultModelValue")
    val loginResultModel: LoginResultModel? get() = getLoginResultModel()

    @get:JvmName("verifyLimitResultValue")
    val verifyLimitResult: VerifyLimitResult? get() = getVerifyLimitResult()

    @get:JvmName("userIdValue")
    val userId: String get() = getUserId()

    @get:JvmName("tokenValue")
    val token: String get() = getToken()

    @get:JvmName("currentInnerTokenValue")
    val currentInnerToken: InnerToken? get() = getCurrentInnerToken()

    @get:JvmName("currentUserProfileValue")
    val currentUserProfile: UserProfile? get() = getCurrentUserProfile()

    @get:JvmName("termsOfUseUrlValue")
    val termsOfUseUrl: String get() = getTermsOfUseUrl()

    @get:JvmName("privacyProtocolUrlValue")
    val privacyProtocolUrl: String get() = getPrivacyProtocolUrl()

    @get:JvmName("childProtocolUrlUrlValue")
    val childProtocolUrlUrl: String get() = getChildProtocolUrlUrl()

    fun getTermsOfUseUrl(): String {
        // Delegates to AccountAgreementManager and keeps no value here, as do the next two
        // getters.
        return AccountAgreementManager.getTermsOfUseUrl()
    }

    fun getPrivacyProtocolUrl(): String {
        return AccountAgreementManager.getPrivacyProtocolUrl()
    }

    fun getChildProtocolUrlUrl(): String {
        return AccountAgreementManager.getChildProtocolUrlUrl()
    }

}

/**
 * The copy gets its own private info copy; its userProfile, built from the fields on each read, is
 * a different object from the original's.
 */
private fun VerifyLimitResult.deepCopy(): VerifyLimitResult {
    return copy(privateInfo = privateInfo?.copy())
}

/**
 * A data-class copy with its own private info copy; a null privateInfo stays null.
 */
private fun UserProfile.deepCopy(): UserProfile {
    return copy(privateInfo = privateInfo?.copy())
}
