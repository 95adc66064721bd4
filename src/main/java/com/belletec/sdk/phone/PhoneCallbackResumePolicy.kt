/*
 * Pure boolean rules for how phone-login callbacks behave around snapshot restore and resume. Each
 * result depends only on its arguments, and no state is kept.
 */
package com.belletec.sdk.phone

object PhoneCallbackResumePolicy {

    /**
     * Cancel is suppressed only when restored from a snapshot while the auth page is being restored.
     */
    fun shouldSuppressCancelAfterSnapshotRestore(
        restoredFromSnapshot: Boolean,
        restoringAuthPage: Boolean
    ): Boolean {
        return restoredFromSnapshot && restoringAuthPage
    }

    fun shouldMarkRestoreAfterBackgroundCapture(
        restoringAuthPage: Boolean
    ): Boolean {
        return restoringAuthPage
    }

    /**
     * Returns the inverse of its argument: false yields true, so the restore is consumed unless
     * already finished.
     */
    fun shouldConsumeSnapshotRestoreAfterResume(
        isFinishedBeforeResume: Boolean
    ): Boolean {
        return !isFinishedBeforeResume
    }

    fun shouldResetAuthPageBeforeSnapshotInitialization(
        hasRestoredState: Boolean
    ): Boolean {
        return hasRestoredState
    }
}
