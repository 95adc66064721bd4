/*
 * Keeps the login account history in a JSON file in the external files directory, named per
 * service target and app id. It also keeps the inner token in shared preferences under a key built
 * from the same two values. Record operations take managerLock, get a LoginRecordRepository
 * through repositoryFor, which rebuilds it whenever the computed file path changes, and log
 * whether the change was persisted. Getters that take no context only use the repository already
 * built, so they return null or empty until some context-based call or currentRepository has
 * created it. The account-switch helpers check their writes by reading them back and comparing.
 */
package com.belletec.sdk.core.login

import android.content.Context
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.model.LoginCategory
import com.belletec.sdk.core.model.LoginRecord
import com.belletec.sdk.core.model.UserCenterModel
import com.belletec.sdk.core.model.UserCenterProfile
import com.belletec.sdk.core.model.login.InnerToken
import com.belletec.sdk.core.model.login.UserPrivateInfo
import com.belletec.sdk.core.model.login.UserProfile
import com.belletec.sdk.core.utils.DeviceUtil
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.core.utils.SharePreferenceUtil
import java.io.File

/**
 * Login record manager responsible for saving/loading/updating account records
 */
object LoginRecordManager {

    private const val RECORD_FILE_PREFIX = "FSDKRecord"
    private const val INNER_TOKEN_SUFFIX = "InnerToken"

    private const val TAG = "LoginRecordManager"

    /**
     * Guards repository and activeRecordFilePath; the shared-preferences token methods and
     * saveJsonToFile do not take it.
     */
    private val managerLock = Any()
    private var repository: LoginRecordRepository? = null
    /**
     * Absolute path of the file the cached repository was built for, compared in repositoryFor to
     * detect a change of service target or app id.
     */
    private var activeRecordFilePath: String? = null

    /**
     * Read the persisted login records through a fresh repository.
     * Returns null when the external files directory is unavailable or the read failed.
     */
    internal fun readPersistedLoginRecordsForAccountSwitch(context: Context): List<LoginRecord>? =
        synchronized(managerLock) {
            // Uses a fresh, uncached repository, so this read leaves the cached repository and its
            // path untouched.
            val directory = context.getExternalFilesDir(null) ?: return@synchronized null
            val recordFile = File(directory, recordFileName())
            when (val result = LoginRecordRepository(AtomicLoginRecordFileStore(recordFile)).load()) {
                // A missing file maps to an empty list and a failed read to null, so callers can
                // tell "no history" from "unreadable"; partially recovered records count as
                // readable.
                LoginRecordReadResult.NotFound -> emptyList()
                is LoginRecordReadResult.Success -> result.records
                is LoginRecordReadResult.Recovered -> result.records
                is LoginRecordReadResult.Failed -> null
            }
        }

    /**
     * Load local account history and log the outcome of the read.
     */
    fun loadLocalAccountHistory(context: Context) {
        synchronized(managerLock) {
            // Also creates or replaces the cached repository as a side effect, which the
            // context-free getters then rely on.
            val activeRepository = repositoryFor(context)
            if (activeRepository == null) {
                Logger.logError("$TAG=>loadLocalAccountHistory - external files directory unavailable")
                return
            }
            // Only logs the outcome; nothing is returned and no failure is thrown to the caller.
            when (val result = activeRepository.load()) {
                LoginRecordReadResult.NotFound ->
                    Logger.logInfo("$TAG=>loadLocalAccountHistory - no local login records")

                is LoginRecordReadResult.Success ->
                    Logger.logInfo(
                        "$TAG=>loadLocalAccountHistory - loaded=${result.records.size}, " +
                            "consumedBytes=${result.consumedBytes}, " +
                            "truncatedByCount=${result.truncatedByCount}"
                    )

                is LoginRecordReadResult.Recovered ->
                    Logger.logError(
                        "$TAG=>loadLocalAccountHistory - recovered=${result.records.size}, " +
                            "consumedBytes=${result.consumedBytes}, reason=${result.reason}"
                    )

                is LoginRecordReadResult.Failed ->
                    Logger.logError(
                        "$TAG=>loadLocalAccountHistory - read failed: ${result.cause.javaClass.simpleName}"
                    )
            }
        }
    }

    /**
     * Get the current InnerToken
     */
    fun getInnerToken(context: Context): InnerToken? {
        // Missing or empty stored text yields null without calling the JSON parser.
        val tokenJsonStr: String? = SharePreferenceUtil.getStrData(context, innerTokenKey())
        return if (tokenJsonStr.isNullOrEmpty()) {
            null
        } else {
            JSONTool.fromJson(tokenJsonStr, InnerToken::class.java)
        }
    }

    /**
     * Save the new InnerToken to SharePreferences
     */
    fun saveInnerToken(context: Context, innerToken: InnerToken) {
        SharePreferenceUtil.saveData(context, innerTokenKey(), JSONTool.toJson(innerToken))
    }

    /**
     * Succeeds only if the token read back equals the one written, so a parse result that differs
     * under InnerToken equality also reports false. Exceptions are turned into false instead of
     * propagating.
     */
    internal fun saveInnerTokenForAccountSwitch(context: Context, innerToken: InnerToken): Boolean {
        return try {
            saveInnerToken(context, innerToken)
            getInnerToken(context) == innerToken
        } catch (exception: Exception) {
            Logger.logError("$TAG=>saveInnerTokenForAccountSwitch - failed: ${exception.javaClass.simpleName}")
            false
        }
    }

    internal fun restoreInnerTokenForAccountSwitch(
        context: Context,
        innerToken: InnerToken?
    ): Boolean = try {
        // A null token means "no token": the key is removed, and the read-back of null then
        // compares equal, so a restore to null returns true.
        if (innerToken == null) {
            deleteInnerToken(context)
        } else {
            saveInnerToken(context, innerToken)
        }
        getInnerToken(context) == innerToken
    } catch (exception: Exception) {
        Logger.logError("$TAG=>restoreInnerTokenForAccountSwitch - failed: ${exception.javaClass.simpleName}")
        false
    }

    /**
     * Delete the current InnerToken
     */
    fun deleteInnerToken(context: Context) {
        val fsdkInnerTokenKey: String = innerTokenKey()
        // Removal is skipped when the key is absent, so deleting twice is harmless.
        if (SharePreferenceUtil.hasKey(context, fsdkInnerTokenKey)) {
            SharePreferenceUtil.removeKey(context, fsdkInnerTokenKey)
        }
    }

    /**
     * Update the InnerToken info stored in the login records
     */
    fun updateLoginRecordInnerToken(innerToken: InnerToken) {
        synchronized(managerLock) {
            // When currentRepository returns null, the update is dropped and persisted=false is
            // logged instead of throwing.
            val persisted = currentRepository()?.updateInnerToken(innerToken) ?: false
            Logger.logInfo("$TAG=>updateLoginRecordInnerToken - persisted=$persisted")
        }
    }

    /**
     * Update the user portrait info stored in the login records
     */
    fun updateLoginRecordUserProfile(userProfile: UserProfile) {
        synchronized(managerLock) {
            val persisted = currentRepository()?.updateUserProfile(userProfile) ?: false
            Logger.logInfo("$TAG=>updateLoginRecordUserProfile - persisted=$persisted")
        }
    }

    /**
     * Remove the current user's login record keyed by serviceTarget using userId
     */
    fun removeLoginRecordByUserId(userId: String) {
        synchronized(managerLock) {
            val persisted = currentRepository()?.removeByUserId(userId) ?: false
            Logger.logInfo("$TAG=>removeLoginRecordByUserId - persisted=$persisted")
        }
    }

    /**
     * Write the authentication result into the user account history cache file.
     */
    fun saveOrUpdateLoginRecord(innerToken: InnerToken, userProfile: UserProfile) {
        synchronized(managerLock) {
            val persisted = currentRepository()?.saveOrUpdate(innerToken, userProfile) ?: false
            Logger.logInfo("$TAG=>saveOrUpdateLoginRecord - persisted=$persisted")
        }
    }

    fun removeLoginRecordWithSub(sub: String) {
        synchronized(managerLock) {
            val persisted = currentRepository()?.removeBySub(sub) ?: false
            Logger.logInfo("$TAG=>removeLoginRecordWithSub - persisted=$persisted")
        }
    }

    /**
     * Returns null when no repository has been built yet, even if a record file exists on disk.
     */
    fun getGuestLoginRecord(): LoginRecord? {
        synchronized(managerLock) {
            return repository?.firstGuest()
        }
    }

    /**
     * Save the JSON data to a file
     * @param context Context
     * @param fileName The file name inside the external files directory
     * @param jsonString The JSON content
     */
    fun saveJsonToFile(context: Context, fileName: String, jsonString: String): Boolean {
        // Writes to any caller-given file name, not necessarily the record file, and runs outside
        // managerLock.
        val directory = context.getExternalFilesDir(null)
        if (directory == null) {
            Logger.logError("$TAG=>saveJsonToFile - external files directory unavailable")
            return false
        }
        // Every write result is reduced to a boolean; TooLarge logs the attempted size against the
        // store's limit.
        return when (val result = AtomicLoginRecordFileStore(File(directory, fileName)).writeJson(jsonString)) {
            is LoginRecordWriteResult.Success -> {
                Logger.logInfo("$TAG=>saveJsonToFile - file=$fileName, writtenBytes=${result.writtenBytes}")
                true
            }

            is LoginRecordWriteResult.TooLarge -> {
                Logger.logError(
                    "$TAG=>saveJsonToFile - snapshot too large, attemptedBytes=${result.attemptedBytes}, " +
                        "maxBytes=${result.maxBytes}"
                )
                false
            }

            is LoginRecordWriteResult.Failed -> {
                Logger.logError("$TAG=>saveJsonToFile - write failed: ${result.cause.javaClass.simpleName}")
                false
            }
        }
    }

    /**
     * Get a LoginRecord by user id, thread-safe
     * @param userId user identifier
     * @return LoginRecord
     */
    fun getLoginRecordByUserId(userId: String): LoginRecord? {
        synchronized(managerLock) {
            return repository?.findByUserId(userId)
        }
    }

    /**
     * Return a mutable copy of the current login records.
     */
    fun getLoginRecordList(): MutableList<LoginRecord> {
        synchronized(managerLock) {
            // The returned list is a new list, so adding or removing entries does not change the
            // repository until it is passed to saveLoginRecordList.
            return repository?.snapshot()?.toMutableList() ?: mutableListOf()
        }
    }

    /**
     * Clear the login list and log whether the change was persisted.
     */
    fun clearLoginRecordList() {
        synchronized(managerLock) {
            val persisted = currentRepository()?.clear() ?: false
            Logger.logInfo("$TAG=>clearLoginRecordList - persisted=$persisted")
        }
    }

    /**
     * Persist the repository's current snapshot.
     */
    fun saveLoginRecordList(context: Context): Boolean {
        synchronized(managerLock) {
            // Rewrites the repository's current in-memory records to its file, which is the new
            // file if the path just changed.
            val activeRepository = repositoryFor(context) ?: return false
            return activeRepository.replaceAndPersist(activeRepository.snapshot())
        }
    }

    /**
     * Replace the stored login records with the given list and persist them under the manager-wide lock.
     */
    fun saveLoginRecordList(context: Context, loginRecordList: MutableList<LoginRecord>): Boolean {
        synchronized(managerLock) {
            return repositoryFor(context)?.replaceAndPersist(loginRecordList) ?: false
        }
    }

    /** Account-switch import is successful only if the final file reloads to this exact list. */
    internal fun replaceAndPersistForAccountSwitch(
        context: Context,
        loginRecordList: List<LoginRecord>
    ): Boolean = synchronized(managerLock) {
        val repository = repositoryFor(context) ?: return@synchronized false
        // Copies the records so that later changes to the caller's objects cannot alter either the
        // written list or the list used for comparison.
        val expected = loginRecordList.map(::copyLoginRecord)
        if (!repository.replaceAndPersist(expected)) return@synchronized false
        // Reloads from disk after writing; success requires the reloaded records to equal the
        // copies. A missing file or a failed read right after a reported write counts as failure.
        when (repository.load()) {
            is LoginRecordReadResult.Success,
            is LoginRecordReadResult.Recovered -> repository.snapshot() == expected
            LoginRecordReadResult.NotFound,
            is LoginRecordReadResult.Failed -> false
        }
    }

    /**
     * Same check as the context overload, but resolves the repository through
     * GlobalManager.activity.
     */
    internal fun replaceAndPersistForAccountSwitch(loginRecordList: List<LoginRecord>): Boolean =
        synchronized(managerLock) {
            val repository = currentRepository() ?: return@synchronized false
            val expected = loginRecordList.map(::copyLoginRecord)
            if (!repository.replaceAndPersist(expected)) return@synchronized false
            when (repository.load()) {
                is LoginRecordReadResult.Success,
                is LoginRecordReadResult.Recovered -> repository.snapshot() == expected
                LoginRecordReadResult.NotFound,
                is LoginRecordReadResult.Failed -> false
            }
        }

    /**
     * Export user account history for the user center
     */
    fun getLocalAccountToUserCenter(): UserCenterModel {
        // Only the snapshot is taken under the lock; building the model and calling GlobalManager
        // and DeviceUtil happen outside it.
        val localRecordList = synchronized(managerLock) {
            repository?.snapshot() ?: emptyList()
        }
        val localAccountHistoryParams = UserCenterModel()
        // Any exception stops filling the model, and the partly filled model is still returned.
        try {
            localRecordList.onEach {
                val userCenterAccountModel = UserCenterProfile()
                userCenterAccountModel.id = it.userId
                // Guests get "guest", email and phone logins show the account, and other
                // categories show correlatedName; a missing profile or value gives an empty title.
                userCenterAccountModel.title = if (it.isGuest) {
                    "guest"
                } else if (it.loginCategory == LoginCategory.Email
                    || it.loginCategory == LoginCategory.Phone
                ) {
                    it.profile?.account ?: ""
                } else {
                    it.profile?.correlatedName ?: ""
                }
                userCenterAccountModel.identity = it.loginCategory.categoryName
                localAccountHistoryParams.accountList.add(userCenterAccountModel)
            }

            localAccountHistoryParams.appId = GlobalManager.appId
            localAccountHistoryParams.deviceModel = DeviceUtil.getDeviceModel()

            // The current user id is reported as the game role id
            val userId = AccountManager.userId
            // An empty user id leaves gameRoleId at its default value in UserCenterModel.
            if (userId.isNotEmpty()) {
                localAccountHistoryParams.gameRoleId = userId
            }
        } catch (exception: Exception) {
            Logger.logError("$TAG=>getLocalAccountToUserCenter - failed: ${exception.javaClass.simpleName}")
        }
        return localAccountHistoryParams
    }

    /**
     * Debug helper: list the named files found under the app external files directory
     */
    fun printExternalFiles(context: Context) {
        val directory: File? = context.getExternalFilesDir(null)

        // Only logs; a null listing (for example an I/O error) is reported as "no files found".
        if (directory != null && directory.exists()) {
            val files: Array<File>? = directory.listFiles()

            if (files != null) {
                for (file in files) {
                    Logger.logInfo("$TAG=>printExternalFiles - file=${file.name}, size=${file.length()} bytes")
                }
            } else {
                Logger.logInfo("$TAG=>printExternalFiles - no files found")
            }
        } else {
            Logger.logInfo("$TAG=>printExternalFiles - external files directory unavailable")
        }
    }

    /**
     * Any exception from reading GlobalManager.activity or its directory becomes null, which
     * callers log as persisted=false.
     */
    private fun currentRepository(): LoginRecordRepository? {
        return try {
            repositoryFor(GlobalManager.activity)
        } catch (exception: Exception) {
            Logger.logError("$TAG=>currentRepository - activity unavailable: ${exception.javaClass.simpleName}")
            null
        }
    }

    private fun repositoryFor(context: Context): LoginRecordRepository? {
        val directory = context.getExternalFilesDir(null) ?: return null
        val recordFile = File(directory, recordFileName())
        val filePath = recordFile.absolutePath
        // When the service target or app id changes, the file name changes, so a new repository is
        // built for the new file and the old in-memory records are dropped.
        if (repository == null || activeRecordFilePath != filePath) {
            activeRecordFilePath = filePath
            repository = LoginRecordRepository(AtomicLoginRecordFileStore(recordFile))
        }
        return repository
    }

    /**
     * For example, service target "prod" and app id "100" give "FSDKRecord_prod_100.json".
     */
    private fun recordFileName(): String =
        "${RECORD_FILE_PREFIX}_${GlobalManager.serviceTargetStr}_${GlobalManager.appId}.json"

    /**
     * Same two values as the file name but in the reverse order, for example
     * "100-prod-InnerToken".
     */
    private fun innerTokenKey(): String =
        "${GlobalManager.appId}-${GlobalManager.serviceTargetStr}-$INNER_TOKEN_SUFFIX"

    /**
     * Uses data-class copy on the token, the profile and the profile's privateInfo; values nested
     * deeper inside them are still shared with the original.
     */
    private fun copyLoginRecord(loginRecord: LoginRecord): LoginRecord {
        val copiedToken = loginRecord.innerToken?.copy()
        val copiedProfile = loginRecord.profile?.copy(privateInfo = loginRecord.profile?.privateInfo?.copy())
        return LoginRecord(copiedToken, copiedProfile)
    }
}
