/*
 * Keeps a capped list of login records in memory, newest first, and writes the whole list to a
 * LoginRecordStore after every change. Call load() first to fill the list from the store. Each
 * mutating method changes the list while holding recordLock, then calls persistChangedRecords.
 * That method advances currentGeneration and updates persistedGeneration, persistenceDirty and
 * repairRequired to match the write outcome. A Recovered read sets repairRequired, so the next
 * write first asks the store to preserve the original data. Readers receive copies or single
 * records taken under the same lock.
 */
package com.belletec.sdk.core.login

import com.belletec.sdk.core.model.LoginRecord
import com.belletec.sdk.core.model.login.InnerToken
import com.belletec.sdk.core.model.login.UserProfile

/**
 * 本地登录记录仓库。
 *
 * 所有修改先更新内存，再将整列表持久化到 store；失败时置 dirty，并由后续变更整列表刷新。
 * 每次写入提交递增 generation。
 *
 * 公开方法受同一把锁保护。
 */
class LoginRecordRepository(
    private val store: LoginRecordStore,
    private val maxRecordCount: Int = 10,
) {
    /**
     * Single monitor for records and all persistence flags; every public member synchronizes on
     * it.
     */
    private val recordLock = Any()
    private val records = mutableListOf<LoginRecord>()
    /**
     * Set by the first load of any outcome, so that a later Failed read keeps the current list
     * instead of clearing it.
     */
    private var initialized = false
    private var persistenceDirty = false
    private var repairRequired = false
    /**
     * Counts persist attempts since the last load; current 2 with persisted 1 means the latest
     * change has not reached the store.
     */
    private var currentGeneration = 0L
    private var persistedGeneration = 0L

    init {
        require(maxRecordCount > 0) { "maxRecordCount must be greater than 0" }
    }

    /**
     * 从 store 加载记录。
     * 返回 Failed 时，若已初始化则保留已有内存视图。
     */
    fun load(): LoginRecordReadResult =
        synchronized(recordLock) {
            // The read result is returned to the caller unchanged, after the in-memory state has
            // been adjusted.
            store.read().also { result ->
                when (result) {
                    LoginRecordReadResult.NotFound -> {
                        records.clear()
                        resetPersistenceState()
                    }

                    is LoginRecordReadResult.Success -> {
                        replaceRecords(result.records)
                        resetPersistenceState()
                    }

                    is LoginRecordReadResult.Recovered -> {
                        // The valid prefix is capped at maxRecordCount, as in any other load.
                        replaceRecords(result.records)
                        resetPersistenceState()
                        // 只标记需要修复，不立即把内存前缀写回磁盘。
                        repairRequired = true
                    }

                    is LoginRecordReadResult.Failed -> {
                        // A failed read before the first initialization starts from an empty list;
                        // once initialized, the records and counters stay as they were.
                        if (!initialized) {
                            records.clear()
                            resetPersistenceState()
                        }
                    }
                }
                initialized = true
            }
        }

    /**
     * 替换整列表并持久化；生成号继续单调递增。
     */
    fun replaceAndPersist(loginRecords: List<LoginRecord>): Boolean =
        synchronized(recordLock) {
            replaceRecords(loginRecords)
            persistChangedRecords()
        }

    /** 按 sub 更新或保存登录记录，新记录插到首位并在超出固定条数后删除最旧记录。 */
    fun saveOrUpdate(
        innerToken: InnerToken,
        userProfile: UserProfile,
    ): Boolean =
        synchronized(recordLock) {
            val subject = innerToken.sub
            // An empty sub cannot match a record, so nothing is changed or written.
            if (subject.isEmpty()) return@synchronized false

            // Dropping any record with this sub first means a repeat login moves that account to
            // the front rather than duplicating it.
            records.removeAll { it.sub == subject }
            // A loginOption of -1 is taken from the token's loginCategory; this changes the passed
            // profile object itself.
            if (userProfile.loginOption == -1) {
                userProfile.loginOption = innerToken.loginCategory
            }
            records.add(0, LoginRecord(innerToken = innerToken, profile = userProfile))
            // With maxRecordCount 10, adding a new sub to 10 records gives 11, and the last,
            // oldest entry is dropped.
            trimToLimit()
            persistChangedRecords()
        }

    fun updateInnerToken(innerToken: InnerToken): Boolean =
        synchronized(recordLock) {
            val subject = innerToken.sub
            if (subject.isEmpty()) return@synchronized false
            val current = records.firstOrNull { it.sub == subject } ?: return@synchronized false
            // An equal token returns true without writing or advancing the generation.
            if (current.innerToken == innerToken) return@synchronized true
            current.innerToken = innerToken
            persistChangedRecords()
        }

    fun updateUserProfile(userProfile: UserProfile): Boolean =
        synchronized(recordLock) {
            val userId = userProfile.userId
            if (userId.isEmpty()) return@synchronized false
            val current = records.firstOrNull { it.userId == userId } ?: return@synchronized false
            if (current.profile == userProfile) return@synchronized true
            current.profile = userProfile
            persistChangedRecords()
        }

    fun removeByUserId(userId: String): Boolean =
        synchronized(recordLock) {
            if (userId.isEmpty()) return@synchronized false
            val removed = records.removeAll { it.userId == userId }
            // When nothing matched, returns false without touching the store or the generation.
            if (removed) persistChangedRecords() else false
        }

    fun removeBySub(sub: String): Boolean =
        synchronized(recordLock) {
            if (sub.isEmpty()) return@synchronized false
            val removed = records.removeAll { it.sub == sub }
            if (removed) persistChangedRecords() else false
        }

    fun clear(): Boolean =
        synchronized(recordLock) {
            // Writes an empty list even if the list was already empty, so the generation always
            // advances.
            records.clear()
            persistChangedRecords()
        }

    /**
     * Returns a copy, so callers can iterate without holding the lock.
     */
    fun snapshot(): List<LoginRecord> = synchronized(recordLock) { records.toList() }

    fun firstGuest(): LoginRecord? = synchronized(recordLock) { records.firstOrNull { it.isGuest } }

    fun findByUserId(userId: String): LoginRecord? =
        synchronized(recordLock) { records.firstOrNull { it.userId == userId } }

    /** true 表示内存领先于磁盘。 */
    val isDirty: Boolean
        get() = synchronized(recordLock) { persistenceDirty }

    /** 读取恢复后尚未成功写回磁盘。 */
    fun needsRepair(): Boolean = synchronized(recordLock) { repairRequired }

    fun currentGeneration(): Long = synchronized(recordLock) { currentGeneration }

    fun persistedGeneration(): Long = synchronized(recordLock) { persistedGeneration }

    private fun replaceRecords(loginRecords: List<LoginRecord>) {
        records.clear()
        // Incoming entries beyond maxRecordCount are discarded.
        records.addAll(loginRecords.take(maxRecordCount))
    }

    private fun trimToLimit() {
        // Removes from the tail, which holds the oldest entries because new ones go to index 0.
        while (records.size > maxRecordCount) records.removeAt(records.lastIndex)
    }

    private fun persistChangedRecords(): Boolean {
        // Incremented before the outcome is known, so failed attempts also advance it.
        currentGeneration += 1
        // While a recovered read is unrepaired, the store must preserve the original data first.
        // If it cannot, the write is skipped, and both dirty and repairRequired stay set.
        if (repairRequired && !store.preserveForRecovery()) {
            persistenceDirty = true
            return false
        }
        return when (val result = store.write(records.toList())) {
            is LoginRecordWriteResult.Success -> {
                // Example: after load both counters are 0; a failed write makes current 1 and
                // persisted 0; the next successful write sets both to 2.
                persistedGeneration = currentGeneration
                persistenceDirty = false
                repairRequired = false
                true
            }

            is LoginRecordWriteResult.TooLarge,
            is LoginRecordWriteResult.Failed,
            -> {
                // TooLarge and Failed are handled alike: memory keeps the change, and the next
                // mutation rewrites the whole list.
                persistenceDirty = true
                false
            }
        }
    }

    /**
     * Used by load, so a fresh disk view starts with both counters at zero and no pending repair.
     */
    private fun resetPersistenceState() {
        currentGeneration = 0
        persistedGeneration = 0
        persistenceDirty = false
        repairRequired = false
    }
}
