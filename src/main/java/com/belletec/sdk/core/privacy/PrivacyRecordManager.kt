/*
 * Tracks whether the user accepted the privacy terms and which agreement version and URLs apply,
 * persisting them in one preferences file. init stores the caller's defaults, then initLocalData
 * migrates unscoped keys, loads the persisted values and withdraws agreement when the server's
 * version exceeds both the local and the default version. If agreement still holds,
 * checkPrivacyUpdate fetches the server record and updateLocalPrivacyData caches it. Every key
 * carries the channel and app id plus the mainland flag, so each region keeps separate records.
 * All state lives in mutable fields of this singleton, and only isUserAgreed is volatile.
 */
package com.belletec.sdk.core.privacy

import android.content.Context
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.common.CommonPreferences
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.network.RequestHttpManager
import com.belletec.sdk.core.privacy.request.GetPrivacyRequest
import com.belletec.sdk.core.utils.Logger
import org.json.JSONObject

/**
 * 隐私授权记录管理器
 */
object PrivacyRecordManager {
    private const val TAG = "PrivacyRecordManager"
    private const val PRIVACY_FILENAME = "com.belletec.funnysdk.privacy.info"


    /**
     * Recomputed on every access from GlobalManager, so keys follow the current channel and app
     * id; a channel "gp" and app id "100" give "gp_100".
     */
    private val channelAppSuffix: String
        get() = GlobalManager.getChannel() + "_" + GlobalManager.getAppId()

    private val legacyRemoteVersionKey: String
        get() = "funnysdk.agreement.version.remote_$channelAppSuffix"

    private val legacyIsUpdatedKey: String
        get() = "funnysdk.agreement.is.updated_$channelAppSuffix"

    private val legacyLocalVersionKey: String
        get() = "funnysdk.agreement.version.local_$channelAppSuffix"

    private val legacyPrivacyProtocolKey: String
        get() = "funnysdk.agreement.p.url_$channelAppSuffix"

    private val legacyTermsOfUserKey: String
        get() = "funnysdk.agreement.u.url_$channelAppSuffix"

    private val legacyChildProtocolKey: String
        get() = "funnysdk.agreement.child.url_$channelAppSuffix"

    private val legacyUserAgreementKey: String
        get() = "funnysdk.protocol.agreement_$channelAppSuffix"

    private val legacyRegionMigrationKey: String
        get() = "funnysdk.agreement.region.migrated_$channelAppSuffix"

    /**
     * Appends the region flag, so "funnysdk.agreement.version.local_gp_100" becomes
     * "..._gp_100_true" on mainland and "..._gp_100_false" elsewhere.
     */
    private fun scopedKey(legacyKey: String): String =
        buildScopedKey(legacyKey, GlobalManager.isMainLand())

    private val remoteVersionKey: String
        get() = scopedKey(legacyRemoteVersionKey)

    private val isUpdatedKey: String
        get() = scopedKey(legacyIsUpdatedKey)

    private val localVersionKey: String
        get() = scopedKey(legacyLocalVersionKey)

    private val privacyProtocolKey: String
        get() = scopedKey(legacyPrivacyProtocolKey)

    private val termsOfUserKey: String
        get() = scopedKey(legacyTermsOfUserKey)

    private val childProtocolKey: String
        get() = scopedKey(legacyChildProtocolKey)

    private val userAgreementKey: String
        get() = scopedKey(legacyUserAgreementKey)

    /**
     * Built fresh on each access and insertion-ordered, so migration and reset walk the keys in
     * this fixed order; the region migration flag is not in the map, so reset never clears it.
     */
    private val legacyToScopedKeyMap: Map<String, String>
        get() = linkedMapOf(
            legacyRemoteVersionKey to remoteVersionKey,
            legacyIsUpdatedKey to isUpdatedKey,
            legacyLocalVersionKey to localVersionKey,
            legacyPrivacyProtocolKey to privacyProtocolKey,
            legacyTermsOfUserKey to termsOfUserKey,
            legacyChildProtocolKey to childProtocolKey,
            legacyUserAgreementKey to userAgreementKey
        )

    /**
     * Only this field is volatile; the others below have no visibility guarantee across threads.
     */
    @Volatile
    var isUserAgreed: Boolean = false
    var isPrivacyUpdated: Boolean = false
    var defaultVersion: Int = 0
    var defaultPrivacyUrl: String = ""
    var defaultTermsUrl: String = ""
    var defaultChildUrl: String = ""
    /**
     * Version the user last agreed to; written only by handleUserChoice and resetPrivacyStatus.
     */
    var localVersion: Int = 0
    var localPrivacyUrl: String = ""
    var localTermsUrl: String = ""
    var localChildUrl: String = ""
    /**
     * Last server version loaded from storage; updateLocalPrivacyData persists a new value without
     * touching this field, so it changes only on initLocalData or reset.
     */
    var remoteVersion: Int = 0

    /**
     * SDK bridge 设置隐私版本
     */
    fun setBridgePrivacyVersion(version: Int) {
        // Negative input is clamped, so -3 becomes 0.
        defaultVersion = if (version < 0) 0 else version
    }

    /**
     * SDK bridge 设置隐私协议 URL
     * 类型: 0-用户协议, 1-隐私协议, 2-儿童协议
     */
    fun setBridgeProtocolUrl(type: Int, url: String) {
        // Writes both the default and the local URL, so the getters return it whichever branch
        // their version comparison takes.
        when (type) {
            0 -> { defaultTermsUrl = url; localTermsUrl = url }
            1 -> { defaultPrivacyUrl = url; localPrivacyUrl = url }
            2 -> { defaultChildUrl = url; localChildUrl = url }
            else -> Logger.logWarn("PrivacyRecordManager=>setBridgeProtocolUrl - unknown protocol type:$type")
        }
    }

    /**
     * SDK bridge 获取隐私协议 URL
     * @param type 0-用户协议, 1-隐私协议, 2-儿童协议
     */
    fun getBridgeProtocolUrl(type: Int): String = when (type) {
        0 -> getTermsUrl()
        1 -> getPrivacyUrl()
        2 -> getChildUrl()
        else -> ""
    }

    internal fun buildScopedKey(legacyKey: String, isMainland: Boolean): String = "${legacyKey}_${isMainland}"

    /**
     * 初始化
     */
    fun init(
        context: Context,
        version: Int,
        privacyUrl: String,
        termsUrl: String,
        childUrl: String
    ) {
        // Unlike setBridgePrivacyVersion, the version is stored unclamped here; empty URLs keep
        // whatever defaults were set before.
        defaultVersion = version
        if (privacyUrl.isNotEmpty()) {
            defaultPrivacyUrl = privacyUrl
        }
        if (termsUrl.isNotEmpty()) {
            defaultTermsUrl = termsUrl
        }
        if (childUrl.isNotEmpty()) {
            defaultChildUrl = childUrl
        }

        // 初始化本地数据
        initLocalData(context)

        Logger.logInfo("PrivacyRecordManager=>init - isUserAgreed:$isUserAgreed")

        // 如果已授权，检查更新
        if (isUserAgreed) {
            // The request is asynchronous, and its result reaches the fields only on the next
            // initLocalData.
            checkPrivacyUpdate(context)
        }
    }

    /**
     * 初始化本地数据
     */
    fun initLocalData(context: Context) {
        val sp = CommonPreferences(context, PRIVACY_FILENAME)
        // Migration runs before the reads so that mainland scoped keys already hold any legacy
        // values on the first launch after the upgrade.
        migrateLegacyPrivacyData(sp)
        localVersion = getSpStrToInt(sp, localVersionKey)
        // Unstored URLs fall back to the default fields, so defaults must be set before this call,
        // as init does.
        localPrivacyUrl = sp.getString(privacyProtocolKey, defaultPrivacyUrl)
        localTermsUrl = sp.getString(termsOfUserKey, defaultTermsUrl)
        localChildUrl = sp.getString(childProtocolKey, defaultChildUrl)
        // Agreement is stored as a string; anything other than "true" (case-insensitive) reads as
        // false.
        isUserAgreed = getSpStrToBool(sp, userAgreementKey)
        remoteVersion = getSpStrToInt(sp, remoteVersionKey)
        // Only logged; the next step overwrites it from the version comparison.
        isPrivacyUpdated = sp.getBoolean(isUpdatedKey, false)

        Logger.logInfo("PrivacyRecordManager=>initLocalData - localVersion:$localVersion, remoteVersion:$remoteVersion, isUserAgreed:$isUserAgreed, isPrivacyUpdated:$isPrivacyUpdated")

        // 版本比较
        isPrivacyUpdated = Math.max(defaultVersion, localVersion) < remoteVersion
        if (isPrivacyUpdated) {
            isUserAgreed = false
        }
    }

    private fun migrateLegacyPrivacyData(sp: CommonPreferences) {
        val store = CommonPrivacyPreferenceStore(sp)
        // The same-named overload does the work; this wrapper only supplies the live keys and
        // region and logs when data was copied.
        if (migrateLegacyPrivacyData(
            store,
            legacyToScopedKeyMap,
            legacyRegionMigrationKey,
            GlobalManager.isMainLand()
        )
        ) {
            Logger.logInfo("PrivacyRecordManager=>migrateLegacyPrivacyData - migrated legacy privacy data to mainland:${GlobalManager.isMainLand()}")
        }
    }

    /**
     * Returns true only when a migration actually ran; legacy keys are left in place and the flag
     * prevents a second run.
     */
    internal fun migrateLegacyPrivacyData(
        store: PrivacyPreferenceStore,
        keyMap: Map<String, String>,
        migrationKey: String,
        allowLegacyMigration: Boolean
    ): Boolean {
        // allowLegacyMigration receives the mainland flag, so unscoped data only ever flows into
        // the mainland scope.
        if (!allowLegacyMigration || store.getBoolean(migrationKey, false)) {
            return false
        }

        val hasLegacyData = keyMap.keys.any { store.contains(it) }
        // Returns without setting the flag, so later launches check again for legacy keys.
        if (!hasLegacyData) {
            return false
        }

        // A single snapshot taken before any writes supplies the legacy values.
        val all = store.getAll()
        keyMap.forEach { (legacyKey, scopedKey) ->
            val shouldCopy = shouldMigrateLegacyValue(store.contains(scopedKey), store.contains(legacyKey))
            if (shouldCopy) {
                // The value keeps its stored type because saveData takes Any; a key whose snapshot
                // value is null is skipped.
                all[legacyKey]?.let { store.saveData(scopedKey, it) }
            }
        }
        store.saveData(migrationKey, true)
        return true
    }

    /**
     * An empty value or any exception while reading or parsing yields false.
     */
    fun getSpStrToBool(sp: CommonPreferences, key: String): Boolean {
        return try {
            val value = sp.getString(key, "")
            if (value.isEmpty()) false else value.toBoolean()
        } catch (e: Exception) {
            Logger.logInfo("PrivacyRecordManager=>getSpStrToBool error:${e.message}")
            false
        }
    }

    /**
     * An empty value gives 0, and a non-numeric string such as "abc" throws in toInt and also
     * gives 0.
     */
    fun getSpStrToInt(sp: CommonPreferences, key: String): Int {
        return try {
            val value = sp.getString(key, "")
            if (value.isEmpty()) 0 else value.toInt()
        } catch (e: Exception) {
            Logger.logInfo("PrivacyRecordManager=>getSpStrToInt error:${e.message}")
            0
        }
    }

    /**
     * 检查隐私协议更新
     */
    fun checkPrivacyUpdate(context: Context) {
        Logger.logInfo("PrivacyRecordManager=>checkPrivacyUpdate - start")

        val getPrivacyRequest = GetPrivacyRequest()
        // The listener runs when the request completes; nothing here waits for it.
        RequestHttpManager.request(getPrivacyRequest, object : IHttpListener {
            override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
                Logger.logInfo("PrivacyRecordManager=>checkPrivacyUpdate - onSuccess - code:$code, response:$response, headers:$headers")

                try {
                    val jsonObject = JSONObject(response)
                    // The version arrives as a string and defaults to "0" when absent.
                    val version = jsonObject.optString("version", "0")
                    val privacyUrl = jsonObject.optString("secret_url", "")
                    val termsUrl = jsonObject.optString("used_url", "")
                    val childUrl = jsonObject.optString("child_url", "")

                    // A non-numeric version throws in toInt, which is caught below, so nothing is
                    // saved for that response.
                    updateLocalPrivacyData(
                        context,
                        version.toInt(),
                        privacyUrl,
                        termsUrl,
                        childUrl
                    )
                } catch (e: Exception) {
                    Logger.logInfo("PrivacyRecordManager=>checkPrivacyUpdate - onSuccess - parse response error:${e.message}")
                }
            }

            // Failure is only logged; no retry is scheduled.
            override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
                Logger.logInfo("PrivacyRecordManager=>checkPrivacyUpdate - onFailure - serviceError:$serviceError, headers:$headers")
            }
        })
    }

    /**
     * 更新本地隐私数据
     */
    fun updateLocalPrivacyData(
        context: Context,
        version: Int,
        privacyUrl: String,
        termsUrl: String,
        childUrl: String
    ) {
        val sp = CommonPreferences(context, PRIVACY_FILENAME)

        // The comparison is against the agreed localVersion, not remoteVersion: an equal version
        // still refreshes the URLs and cache, while an older one changes only the update flag.
        if (version >= localVersion) {
            if (privacyUrl.isNotEmpty()) {
                localPrivacyUrl = privacyUrl
            }
            if (termsUrl.isNotEmpty()) {
                localTermsUrl = termsUrl
            }
            if (childUrl.isNotEmpty()) {
                localChildUrl = childUrl
            }
            savePrivacyProtocolCache(
                CommonPrivacyPreferenceStore(sp),
                remoteVersionKey,
                privacyProtocolKey,
                termsOfUserKey,
                childProtocolKey,
                version,
                privacyUrl,
                termsUrl,
                childUrl
            )
        }

        // The flag is true only for a strictly newer version, e.g. local 3 and server 4 give true,
        // and server 3 gives false; initLocalData later recomputes the field regardless.
        sp.saveData(isUpdatedKey, version > localVersion)
    }

    /**
     * Empty URLs leave stored ones untouched, while the version is always written, as a string to
     * match getSpStrToInt.
     */
    internal fun savePrivacyProtocolCache(
        store: PrivacyPreferenceStore,
        remoteVersionKey: String,
        privacyProtocolKey: String,
        termsOfUserKey: String,
        childProtocolKey: String,
        version: Int,
        privacyUrl: String,
        termsUrl: String,
        childUrl: String
    ) {
        if (privacyUrl.isNotEmpty()) {
            store.saveData(privacyProtocolKey, privacyUrl)
        }
        if (termsUrl.isNotEmpty()) {
            store.saveData(termsOfUserKey, termsUrl)
        }
        if (childUrl.isNotEmpty()) {
            store.saveData(childProtocolKey, childUrl)
        }
        store.saveData(remoteVersionKey, version.toString())
    }

    /**
     * 重置隐私状态
     */
    fun resetPrivacyStatus(context: Context) {
        val sp = CommonPreferences(context, PRIVACY_FILENAME)
        // Removes both the legacy and the scoped form of each mapped key for the current channel,
        // app and region, then writes explicit zero and false values under the scoped keys.
        legacyToScopedKeyMap.forEach { (legacyKey, scopedKey) ->
            sp.remove(legacyKey)
            sp.remove(scopedKey)
        }
        sp.saveData(userAgreementKey, "false")
        sp.saveData(isUpdatedKey, false)
        sp.saveData(localVersionKey, "0")
        sp.saveData(remoteVersionKey, "0")

        // Default fields are untouched; with the local URLs emptied, the getters return "" unless
        // defaultVersion exceeds 0.
        localVersion = 0
        remoteVersion = 0
        localPrivacyUrl = ""
        localTermsUrl = ""
        localChildUrl = ""
        isUserAgreed = false
        isPrivacyUpdated = false
    }

    /**
     * 获取隐私协议URL
     */
    fun getPrivacyUrl(): String {
        // Example: default 2 and local 1 pick the default URL, and equal versions pick the local
        // one.
        return if (defaultVersion > localVersion) defaultPrivacyUrl else localPrivacyUrl
    }

    /**
     * 获取用户协议URL
     */
    fun getTermsUrl(): String {
        return if (defaultVersion > localVersion) defaultTermsUrl else localTermsUrl
    }

    /**
     * 获取儿童协议URL
     */
    fun getChildUrl(): String {
        return if (defaultVersion > localVersion) defaultChildUrl else localChildUrl
    }

    /**
     * 处理用户选择
     */
    fun handleUserChoice(context: Context, isAgree: Boolean) {
        Logger.logInfo("PrivacyRecordManager=>handleUserChoice - isAgree:$isAgree")

        val sp = CommonPreferences(context, PRIVACY_FILENAME)
        // The choice is persisted either way, and the in-memory isUserAgreed follows it.
        sp.saveData(userAgreementKey, isAgree.toString())
        isUserAgreed = isAgree

        if (isAgree) {
            val finalVersion = maxOf(defaultVersion, localVersion)
            Logger.logInfo("PrivacyRecordManager=>handleUserChoice - 当前隐私版本信息 - 业务设置版本:$defaultVersion, 本地版本:$localVersion, 服务器版本:$remoteVersion")

            // Example: default 1, local 0 and remote 2 give 1 <= 2, so localVersion becomes 2;
            // with remote 0, meaning nothing fetched yet, no version is adopted.
            if (finalVersion <= remoteVersion) {
                localVersion = remoteVersion
                sp.saveData(localVersionKey, remoteVersion.toString())
                Logger.logInfo("PrivacyRecordManager=>handleUserChoice - 协议条款已同步: 业务设置版本:$defaultVersion, 本地版本:$localVersion, 服务器版本:$remoteVersion")
            }

            // Fetches the server record after agreement so that the cache is filled for the next
            // initLocalData.
            checkPrivacyUpdate(context)
        }
    }

    /**
     * Copies only when a legacy value exists and no scoped value does, so existing scoped values
     * are never overwritten.
     */
    internal fun shouldMigrateLegacyValue(scopedKeyExists: Boolean, legacyKeyExists: Boolean): Boolean {
        return !scopedKeyExists && legacyKeyExists
    }

    /**
     * Narrow view of the preferences used by the internal helpers, so they can run against any
     * key-value store implementing it.
     */
    interface PrivacyPreferenceStore {
        fun contains(key: String): Boolean
        fun getBoolean(key: String, defaultValue: Boolean = false): Boolean
        fun getAll(): Map<String, *>
        fun saveData(key: String, value: Any)
    }

    /**
     * Delegates each call unchanged to CommonPreferences.
     */
    private class CommonPrivacyPreferenceStore(
        private val preferences: CommonPreferences
    ) : PrivacyPreferenceStore {
        override fun contains(key: String): Boolean = preferences.contains(key)

        override fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

        override fun getAll(): Map<String, *> = preferences.getAll()

        override fun saveData(key: String, value: Any) {
            preferences.saveData(key, value)
        }
    }
}
