/*
 * Persists an account switch as an inner-token write plus a replacement of the login-record list.
 * The transaction journal guards these writes so a partial write can be rolled back. persist
 * snapshots the current storage, builds the target snapshot, journals both, writes, and checks the
 * result by re-reading before it clears the journal. restore and recoverIfNeeded share
 * restorePersistence, which writes the old snapshot back and succeeds only when a fresh snapshot
 * equals it. Snapshot equality is the only test of success throughout.
 */
package com.belletec.sdk.core.manager.login

import android.content.Context
import com.belletec.sdk.core.model.LoginRecord
import com.belletec.sdk.core.model.login.InnerToken
import com.belletec.sdk.core.model.login.UserProfile
import com.belletec.sdk.core.utils.Logger

internal class DefaultAccountSwitchStateStore(
    private val adapter: AccountSwitchPersistenceAdapter,
    private val journal: AccountSwitchTransactionJournal,
) : AccountSwitchStateStore {

    constructor(
        context: Context,
        journal: AccountSwitchTransactionJournal = AccountSwitchTransactionJournal(context),
    ) : this(
        adapter = LoginRecordManagerAccountSwitchPersistenceAdapter(context = context),
        journal = journal,
    )

    override fun snapshot(): AccountSwitchPersistenceSnapshot {
        return adapter.snapshot()
    }

    override fun persist(innerToken: InnerToken, userProfile: UserProfile): Boolean {
        val oldSnapshot = try {
            snapshot()
        } catch (throwable: Exception) {
            Logger.logError("$TAG=>persist - snapshot failed: ${throwable.javaClass.simpleName}")
            return false
        }

        val newSnapshot = AccountSwitchPersistenceSnapshot(
            innerToken = innerToken,
            loginRecords = buildNewRecords(
                oldRecords = oldSnapshot.loginRecords,
                innerToken = innerToken,
                userProfile = userProfile,
            ),
        )
        // Storage is never touched when the journal cannot be prepared.
        if (!journal.prepare(oldSnapshot = oldSnapshot, newSnapshot = newSnapshot)) {
            Logger.logError("$TAG=>persist - unable to prepare transaction journal")
            return false
        }

        // Each failed write or mismatch is thrown, so a single catch performs the rollback.
        return try {
            if (!adapter.writeInnerToken(innerToken)) {
                throw AccountSwitchPersistenceException("inner token persistence failed")
            }
            if (!adapter.replaceLoginRecords(newSnapshot.loginRecords)) {
                throw AccountSwitchPersistenceException("login record persistence failed")
            }
            // Re-reading catches writes that report success but store something different.
            if (snapshot() != newSnapshot) {
                throw AccountSwitchPersistenceException("persistence snapshot verification failed")
            }
            // A failed clear still reports success, since storage matches; the leftover PREPARED
            // entry is resolved by recovery, which finds storage equal to the new snapshot.
            if (!journal.clear()) {
                Logger.logError("$TAG=>persist - transaction journal clear deferred")
            }
            true
        } catch (throwable: Exception) {
            Logger.logError("$TAG=>persist - failed: ${throwable.javaClass.simpleName}")
            // The rollback result is ignored and persist returns false either way; a failed
            // rollback leaves a ROLLBACK_REQUIRED entry behind.
            restore(snapshot = oldSnapshot)
            false
        }
    }

    /**
     * Journals ROLLBACK_REQUIRED before writing, so a crash during the rollback is retried later;
     * returns false if the marker cannot be written, the rollback fails, or the journal cannot be
     * cleared.
     */
    override fun restore(snapshot: AccountSwitchPersistenceSnapshot): Boolean {
        val oldSnapshot = snapshot.deepCopy()
        val currentSnapshot = try {
            snapshot()
        } catch (throwable: Exception) {
            Logger.logError("$TAG=>restore - current snapshot failed: ${throwable.javaClass.simpleName}")
            return false
        }

        if (!journal.ensureRollbackRequired(oldSnapshot = oldSnapshot, currentSnapshot = currentSnapshot)) {
            Logger.logError("$TAG=>restore - unable to prepare rollback marker")
            return false
        }

        val restored = try {
            restorePersistence(snapshot = oldSnapshot)
        } catch (throwable: Exception) {
            Logger.logError("$TAG=>restore - failed: ${throwable.javaClass.simpleName}")
            false
        }

        if (!restored) {
            return false
        }

        return journal.clear()
    }

    /**
     * Exceptions from taking the snapshot or from inside recovery are logged and reported as
     * false.
     */
    override fun recoverIfNeeded(): Boolean {
        return try {
            journal.recoverIfNeeded(
                currentSnapshot = snapshot(),
                restore = ::restorePersistence,
            )
        } catch (throwable: Exception) {
            Logger.logError("$TAG=>recoverIfNeeded - failed: ${throwable.javaClass.simpleName}")
            false
        }
    }

    private fun restorePersistence(snapshot: AccountSwitchPersistenceSnapshot): Boolean {
        val oldSnapshot = snapshot.deepCopy()
        // Both writes run even when the first fails, so as much old state as possible is put back
        // before returning false.
        val innerTokenRestored = adapter.restoreInnerToken(innerToken = oldSnapshot.innerToken)
        val recordsRestored = adapter.replaceLoginRecords(records = oldSnapshot.loginRecords)
        if (!innerTokenRestored || !recordsRestored) {
            return false
        }
        return snapshot() == oldSnapshot
    }

    /**
     * Puts the new record first and keeps at most MAX_LOGIN_RECORDS. Example: with 10 old records
     * and none matching, the result is the new record plus the first 9 old ones; if one old record
     * matched, it is dropped and the other 9 all remain.
     */
    private fun buildNewRecords(
        oldRecords: List<LoginRecord>,
        innerToken: InnerToken,
        userProfile: UserProfile,
    ): List<LoginRecord> {
        val currentRecord = LoginRecord(
            innerToken = innerToken.deepCopy(),
            profile = userProfile.copy(),
        )
        // Drop older entries for the same user or token so the new record replaces them.
        val previousRecords = oldRecords.filter {
            // A record is dropped when either its user id or its whole token matches.
            it.userId != userProfile.userId && it.innerToken != innerToken
        }
        return (listOf(currentRecord) + previousRecords).take(MAX_LOGIN_RECORDS)
    }

    companion object {
        private const val TAG = "AccountSwitchStateStore"
        private const val MAX_LOGIN_RECORDS = 10
    }
}
