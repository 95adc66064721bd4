/*
 * Keeps a single stored journal entry for an account switch that is in progress, so a crash
 * between writes can be detected and undone later. Callers record the old and target snapshots
 * with prepare before writing. If a write fails, they mark the entry or force it to
 * ROLLBACK_REQUIRED. They clear the entry once storage matches. recoverIfNeeded reads the entry
 * back and then either clears it, when the target state already landed, or passes the old snapshot
 * to the supplied restore. Snapshots are deep-copied on the way in and out, so callers never share
 * mutable state with the stored entry.
 */
package com.belletec.sdk.core.manager.login

import android.content.Context
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.Logger

internal class AccountSwitchTransactionJournal(
    private val storage: AccountSwitchJournalStorage,
) {

    constructor(context: Context) : this(
        storage = SharedPreferencesAccountSwitchJournalStorage(context = context),
    )

    /**
     * Overwrites any stored entry with a PREPARED one holding both snapshots; false means nothing
     * was stored.
     */
    fun prepare(
        oldSnapshot: AccountSwitchPersistenceSnapshot,
        newSnapshot: AccountSwitchPersistenceSnapshot,
    ): Boolean {
        return writeEntry(
            entry = AccountSwitchTransactionJournalEntry(
                state = AccountSwitchTransactionState.PREPARED,
                oldSnapshot = oldSnapshot.deepCopy(),
                newSnapshot = newSnapshot.deepCopy(),
            ),
        )
    }

    /**
     * Switches an existing entry to ROLLBACK_REQUIRED and keeps its snapshots; when no entry is
     * readable there is nothing to mark, so it returns false without writing.
     */
    fun markRollbackRequired(): Boolean {
        return when (val result = readEntryResult()) {
            is JournalReadResult.Entry -> writeEntry(
                entry = result.entry.copy(state = AccountSwitchTransactionState.ROLLBACK_REQUIRED),
            )
            JournalReadResult.Missing,
            JournalReadResult.Invalid -> false
        }
    }

    /**
     * Unlike markRollbackRequired, this writes a fresh ROLLBACK_REQUIRED entry whatever is stored,
     * so a rollback can be journaled even without a PREPARED entry; the current snapshot fills the
     * new-snapshot slot.
     */
    fun ensureRollbackRequired(
        oldSnapshot: AccountSwitchPersistenceSnapshot,
        currentSnapshot: AccountSwitchPersistenceSnapshot,
    ): Boolean {
        return writeEntry(
            entry = AccountSwitchTransactionJournalEntry(
                state = AccountSwitchTransactionState.ROLLBACK_REQUIRED,
                oldSnapshot = oldSnapshot.deepCopy(),
                newSnapshot = currentSnapshot.deepCopy(),
            ),
        )
    }

    /**
     * Storage exceptions are logged by class name only and reported as false.
     */
    fun clear(): Boolean {
        return try {
            storage.clear()
        } catch (throwable: Exception) {
            Logger.logError("$TAG=>clear - failed: ${throwable.javaClass.simpleName}")
            false
        }
    }

    /**
     * A missing entry and an unreadable entry both give null, so callers cannot tell them apart
     * here.
     */
    fun currentEntry(): AccountSwitchTransactionJournalEntry? {
        return when (val result = readEntryResult()) {
            is JournalReadResult.Entry -> result.entry
            JournalReadResult.Missing,
            JournalReadResult.Invalid -> null
        }
    }

    /**
     * Returns true only when no entry is stored or the entry was resolved and cleared; false
     * leaves an entry for a later attempt, and an invalid entry is never deleted here.
     */
    fun recoverIfNeeded(
        currentSnapshot: AccountSwitchPersistenceSnapshot,
        restore: (AccountSwitchPersistenceSnapshot) -> Boolean,
    ): Boolean {
        return when (val result = readEntryResult()) {
            JournalReadResult.Missing -> true
            JournalReadResult.Invalid -> {
                Logger.logError("$TAG=>recoverIfNeeded - invalid transaction journal")
                false
            }
            is JournalReadResult.Entry -> {
                val entry = result.entry
                when (entry.state) {
                    AccountSwitchTransactionState.PREPARED -> {
                        // The new state is already fully persisted; only the journal is left to clear.
                        if (currentSnapshot == entry.newSnapshot) {
                            confirmNewOrRetainPrepared()
                        } else {
                            // Storage differs from the target, for example after a crash that
                            // wrote the token but not the records, so the old snapshot is
                            // restored.
                            restoreOldOrRetain(entry = entry, restore = restore)
                        }
                    }
                    AccountSwitchTransactionState.ROLLBACK_REQUIRED -> {
                        restoreOldOrRetain(entry = entry, restore = restore)
                    }
                }
            }
        }
    }

    /**
     * If restore fails or throws, or the journal cannot be cleared afterwards, the entry is
     * rewritten as ROLLBACK_REQUIRED; the next recovery then retries the rollback instead of
     * comparing against the new snapshot.
     */
    private fun restoreOldOrRetain(
        entry: AccountSwitchTransactionJournalEntry,
        restore: (AccountSwitchPersistenceSnapshot) -> Boolean,
    ): Boolean {
        val restored = try {
            restore(entry.oldSnapshot.deepCopy())
        } catch (throwable: Exception) {
            Logger.logError("$TAG=>recoverIfNeeded - restore failed: ${throwable.javaClass.simpleName}")
            false
        }

        if (!restored) {
            return retainRollbackRequired(entry = entry)
        }
        return if (clear()) true else retainRollbackRequired(entry = entry)
    }

    /**
     * Storage already equals the new snapshot, so clearing finishes the switch; if clearing fails,
     * the PREPARED entry stays and the next recovery reaches this branch again.
     */
    private fun confirmNewOrRetainPrepared(): Boolean {
        return clear()
    }

    private fun retainRollbackRequired(entry: AccountSwitchTransactionJournalEntry): Boolean {
        val written = writeEntry(
            entry = entry.copy(state = AccountSwitchTransactionState.ROLLBACK_REQUIRED),
        )
        if (!written) {
            Logger.logError("$TAG=>recoverIfNeeded - unable to retain rollback marker")
        }
        // Always false, even when the marker was written, because recovery has not completed.
        return false
    }

    /**
     * Serializes a deep copy with JSONTool and passes the string to storage; any exception,
     * including one from serialization, becomes false.
     */
    private fun writeEntry(entry: AccountSwitchTransactionJournalEntry): Boolean {
        return try {
            val safeEntry = entry.copy(
                oldSnapshot = entry.oldSnapshot.deepCopy(),
                newSnapshot = entry.newSnapshot.deepCopy(),
            )
            storage.write(JSONTool.toJson(safeEntry))
        } catch (throwable: Exception) {
            Logger.logError("$TAG=>write - failed: ${throwable.javaClass.simpleName}")
            false
        }
    }

    /**
     * A storage exception or unparsable JSON gives Invalid, a null or empty string gives Missing,
     * and anything else is decoded and deep-copied.
     */
    private fun readEntryResult(): JournalReadResult {
        val raw = try {
            storage.read()
        } catch (throwable: Exception) {
            Logger.logError("$TAG=>read - failed: ${throwable.javaClass.simpleName}")
            return JournalReadResult.Invalid
        }
        if (raw.isNullOrEmpty()) {
            return JournalReadResult.Missing
        }

        return try {
            val entry = JSONTool.fromJson(json = raw, classOfT = AccountSwitchTransactionJournalEntry::class.java)
                ?: return JournalReadResult.Invalid
            JournalReadResult.Entry(
                entry = entry.copy(
                    oldSnapshot = entry.oldSnapshot.deepCopy(),
                    newSnapshot = entry.newSnapshot.deepCopy(),
                ),
            )
        } catch (throwable: Exception) {
            Logger.logError("$TAG=>read - invalid transaction entry")
            JournalReadResult.Invalid
        }
    }

    private sealed interface JournalReadResult {
        object Missing : JournalReadResult
        object Invalid : JournalReadResult
        data class Entry(val entry: AccountSwitchTransactionJournalEntry) : JournalReadResult
    }

    companion object {
        private const val TAG = "AccountSwitchTransactionJournal"
    }
}
