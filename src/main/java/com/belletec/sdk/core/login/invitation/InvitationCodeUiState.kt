/*
 * Snapshot of one invitation code session sent to the observer. The defaults give a visible,
 * empty, idle, error-free state.
 */
package com.belletec.sdk.core.login.invitation

data class InvitationCodeUiState(
    val sessionId: Long,
    val triggerCode: Int,
    val code: String = "",
    val isVisible: Boolean = true,
    val isSubmitting: Boolean = false,
    val isInputError: Boolean = false,
    val entryMessage: String? = null,
    val serverError: String? = null
)
