/*
 * Shows an invitation-code panel inside a parent layout in place of the ordinary login view,
 * driven entirely by InvitationCodeUiState values passed to render. User edits leave through
 * onCodeChanged, and the confirm button checks for a non-blank trimmed code before calling
 * onConfirm. Render writes the state back into the views, and it keeps the last entry-message
 * session and the last server error so that repeated renders with the same state do not show the
 * same message twice. Detach hides the panel, restores the ordinary login view and removes the
 * panel from its parent.
 */
package com.belletec.sdk.login.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belletec.sdk.core.login.invitation.InvitationCodeUiState
import com.belletec.sdk.login.databinding.LayoutInvitationCodeLoginBinding
import com.belletec.sdk.resource.R

class InvitationCodeViewController(
    context: Context,
    parent: ViewGroup,
    private val ordinaryLoginRoot: View,
    private val onCodeChanged: (String) -> Unit,
    private val onConfirm: () -> Unit,
    private val onClose: () -> Unit,
    private val onOtherAccount: () -> Unit,
    private val onShowMessage: (String) -> Unit
) {
    private val binding = LayoutInvitationCodeLoginBinding.inflate(
        LayoutInflater.from(context),
        parent,
        false
    )

    /**
     * Session id whose entry message was last shown, so that message appears at most once per
     * session.
     */
    private var lastEntryMessageSessionId: Long? = null
    private var renderedState: InvitationCodeUiState? = null
    /**
     * Session id and message of the last server error shown; a different session or a different
     * message counts as new.
     */
    private var lastServerError: Pair<Long, String>? = null

    init {
        parent.addView(binding.root)
        binding.root.visibility = View.GONE
        // Empty click listeners make the root and card consume taps, so they do not fall through
        // to the hidden login views beneath.
        binding.root.setOnClickListener { /* block */ }
        binding.invitationCodeCard.setOnClickListener { /* block */ }

        // Clearing the tint lets the button's own background drawable show unaltered.
        binding.btnInvitationConfirm.backgroundTintList = null

        binding.etInvitationCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Any edit hides the inline error until the next failed confirm or error state.
                binding.tvInvitationError.visibility = View.GONE
                onCodeChanged(s?.toString().orEmpty())
            }
        })

        binding.btnInvitationConfirm.setOnClickListener {
            val code = binding.etInvitationCode.text?.toString().orEmpty().trim()
            // An empty code shows the inline warning without confirming.
            if (code.isEmpty()) {
                binding.etInvitationCode.setTextWarning()
                binding.tvInvitationError.visibility = View.VISIBLE
            } else {
                onConfirm()
            }
        }

        binding.btnInvitationClose.setOnClickListener {
            onClose()
        }

        binding.tvInvitationOtherAccount.setOnClickListener {
            onOtherAccount()
        }
    }

    fun getRoot(): View = binding.root

    /**
     * A null state, or one that is not visible, hides the panel and brings the ordinary login view
     * back.
     */
    fun render(state: InvitationCodeUiState?) {
        renderedState = state
        if (state == null || !state.isVisible) {
            updateVisibility(false)
            return
        }
        updateVisibility(true)

        // The text is only replaced when it differs, because setText fires afterTextChanged and so
        // onCodeChanged, and it would also reset the cursor on every render.
        if (binding.etInvitationCode.text?.toString() != state.code) {
            binding.etInvitationCode.setText(state.code)
            binding.etInvitationCode.setSelection(state.code.length)
        }
        binding.btnInvitationConfirm.isEnabled = !state.isSubmitting
        binding.etInvitationCode.isEnabled = !state.isSubmitting

        val showInputError = state.isInputError
        if (showInputError) {
            binding.etInvitationCode.setTextWarning()
            binding.tvInvitationError.visibility = View.VISIBLE
        } else {
            binding.tvInvitationError.visibility = View.GONE
            // The normal background is restored only when the field is still flagged as warning,
            // which avoids resetting the drawable on every render.
            if (binding.etInvitationCode.warning) {
                binding.etInvitationCode.warning = false
                binding.etInvitationCode.background = binding.root.context.getDrawable(R.drawable.new_input_normal)
            }
        }

        // When triggerCode is 2000, the state's entryMessage, or the generic invalid-code string
        // if there is none, is shown once for each sessionId.
        if (state.triggerCode == 2000) {
            if (lastEntryMessageSessionId == null || lastEntryMessageSessionId != state.sessionId) {
                lastEntryMessageSessionId = state.sessionId
                onShowMessage(
                    state.entryMessage
                        ?: binding.root.context.getString(R.string.funny_invitation_code_invalid)
                )
            }
        }

        // Each non-blank server error is shown once per session.
        val errorMsg = state.serverError?.takeIf { it.isNotBlank() }
        // Clearing on an error-free render lets the same text show again later. For example,
        // session 5 with error "X" shows it once, a re-render with "X" is skipped, then null
        // followed by "X" shows it again.
        if (errorMsg == null) {
            lastServerError = null
        } else {
            val key = state.sessionId to errorMsg
            if (lastServerError != key) {
                lastServerError = key
                onShowMessage(errorMsg)
            }
        }
    }

    fun detach() {
        updateVisibility(false)
        (binding.root.parent as? ViewGroup)?.removeView(binding.root)
        renderedState = null
    }

    private fun updateVisibility(invitationVisible: Boolean) {
        if (invitationVisible) {
            ordinaryLoginRoot.visibility = View.GONE
            binding.root.visibility = View.VISIBLE
        } else {
            binding.root.visibility = View.GONE
            ordinaryLoginRoot.visibility = View.VISIBLE
        }
    }

}
