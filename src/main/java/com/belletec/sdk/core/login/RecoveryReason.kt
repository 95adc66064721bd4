/*
 * Names three reasons for a recovery: an empty file, corrupted content, or a reached size limit.
 */
package com.belletec.sdk.core.login

enum class RecoveryReason {
    EMPTY_FILE,
    CORRUPTED,
    SIZE_LIMIT
}
