/*
 * The native user center's views, built in code: a panel with a top bar (back, title, close), the
 * current screen's content, the inline error and an overlay for the deletion and foreground
 * notices. render rebuilds the content from the controller's state each time; typed input goes
 * back to the controller through the host actions, so a rebuilt field shows what was typed.
 */
package com.belletec.sdk.usercenter.nativeui.ui

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.belletec.sdk.usercenter.R
import com.belletec.sdk.usercenter.nativeui.controller.NativeUserCenterErrorKind
import com.belletec.sdk.usercenter.nativeui.controller.NativeUserCenterScreen
import com.belletec.sdk.usercenter.nativeui.controller.NativeUserCenterUiState
import com.belletec.sdk.usercenter.nativeui.controller.PhoneStep

internal class NativeUserCenterContentView(
    private val context: Context,
    private val actions: NativeUserCenterHostActions,
) {
    private val content = LinearLayout(context).apply {
        id = R.id.user_center_native_content
        orientation = LinearLayout.VERTICAL
    }
    private val message = TextView(context).apply {
        id = R.id.user_center_native_message
        setTextColor(Color.RED)
    }
    private val noticeText = TextView(context).apply { id = R.id.user_center_native_notice }
    private val noticeAction = Button(context).apply { id = R.id.user_center_native_notice_action }
    private val notice = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(Color.WHITE)
        addView(noticeText)
        addView(noticeAction)
    }
    private var detached = false

    val root: View

    init {
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val topBar = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(button(R.id.user_center_native_back, R.string.user_center_native_back) { actions.back() })
            addView(TextView(context).apply {
                setText(R.string.user_center_native_title)
                gravity = Gravity.CENTER
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(button(R.id.user_center_native_close, R.string.user_center_native_close) { actions.close() })
        }
        val body = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(topBar)
            addView(content)
            addView(message)
        }
        val container = NativeUserCenterContentContainer(context).apply {
            addView(body)
            addView(notice)
        }
        val panel = NativeUserCenterDialogPanel(context).apply {
            setBackgroundColor(Color.WHITE)
            addView(container)
        }
        root = FrameLayout(context).apply {
            addView(panel, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER,
            ))
        }
    }

    fun render(state: NativeUserCenterUiState) {
        if (detached) return
        content.removeAllViews()
        when (val screen = state.screen) {
            NativeUserCenterScreen.Loading -> text(context.getString(R.string.user_center_native_loading))
            is NativeUserCenterScreen.Error -> {
                text(errorText(screen), R.id.user_center_native_error)
                if (screen.canRetry) add(button(R.id.user_center_native_retry, R.string.user_center_native_retry) { actions.retry() })
            }
            is NativeUserCenterScreen.Home -> {
                val account = screen.account
                text(context.getString(R.string.user_center_native_nickname, account.nickname))
                text(context.getString(R.string.user_center_native_account_id, account.accountId))
                text(context.getString(
                    R.string.user_center_native_phone,
                    account.phone.ifBlank { context.getString(R.string.user_center_native_phone_none) },
                ), R.id.user_center_native_phone)
                add(button(R.id.user_center_native_real_name, R.string.user_center_native_real_name) { actions.openRealName() })
                add(button(
                    R.id.user_center_native_change_phone,
                    if (account.phone.isBlank()) R.string.user_center_native_bind_phone else R.string.user_center_native_change_phone,
                ) { actions.openPhone() })
                add(button(R.id.user_center_native_switch_account, R.string.user_center_native_switch_account) { actions.openSwitchConfirm() })
                add(button(R.id.user_center_native_deregister, R.string.user_center_native_deregister) { actions.openDeregister() })
            }
            is NativeUserCenterScreen.RealName -> {
                if (screen.account.realName.isBlank()) {
                    text(context.getString(R.string.user_center_native_real_name_none))
                } else {
                    text(context.getString(R.string.user_center_native_real_name_value, screen.account.realName))
                    text(context.getString(R.string.user_center_native_id_number_value, screen.account.idNumber))
                }
            }
            is NativeUserCenterScreen.Phone -> renderPhone(screen)
            is NativeUserCenterScreen.SwitchConfirm -> {
                text(context.getString(R.string.user_center_native_switch_confirm))
                add(button(R.id.user_center_native_primary, R.string.user_center_native_confirm) { actions.primaryAction("") })
            }
            is NativeUserCenterScreen.Deregister -> {
                add(CheckBox(context).apply {
                    id = R.id.user_center_native_agreement_check
                    isChecked = screen.input.agreementChecked
                    setOnCheckedChangeListener { _, checked -> actions.updateAgreementChecked(checked) }
                })
                add(button(R.id.user_center_native_agreement, R.string.user_center_native_deregister_agreement) { actions.openAgreement() })
            }
            is NativeUserCenterScreen.Deleting -> {
                text(context.getString(R.string.user_center_native_deleting, screen.account.scheduledDeletionDay))
                add(button(R.id.user_center_native_primary, R.string.user_center_native_logout) { actions.primaryAction("") })
            }
        }
        content.findViewById<View>(R.id.user_center_native_primary)?.isEnabled = !state.isSubmitting
        content.findViewById<View>(R.id.user_center_native_send_code)?.isEnabled = !state.isSubmitting
        message.text = state.inlineError
        message.visibility = if (state.inlineError.isEmpty()) View.GONE else View.VISIBLE
        val foregroundNotice = state.foregroundNotice
        when {
            state.deletionUnavailable -> showNotice(
                context.getString(R.string.user_center_native_deletion_unavailable), R.string.user_center_native_ok,
            ) { actions.dismissDeletionNotice() }
            foregroundNotice != null -> showNotice(
                foregroundNotice.message.ifBlank { context.getString(R.string.user_center_native_foreground_notice) },
                R.string.user_center_native_retry,
            ) { actions.retryForegroundCheck() }
            else -> notice.visibility = View.GONE
        }
    }

    fun detach() {
        detached = true
        content.removeAllViews()
    }

    /**
     * The old number's code, the new number, then the new number's code: one field, with the
     * send button on the code steps.
     */
    private fun renderPhone(screen: NativeUserCenterScreen.Phone) {
        val input = EditText(context).apply { id = R.id.user_center_native_input }
        when (screen.step) {
            PhoneStep.OLD_CODE -> text(context.getString(R.string.user_center_native_old_code_hint, screen.account.phone))
            PhoneStep.NEW_PHONE -> text(context.getString(R.string.user_center_native_new_phone_hint))
            PhoneStep.NEW_CODE -> text(context.getString(R.string.user_center_native_new_code_hint, screen.input.phone))
        }
        if (screen.step == PhoneStep.NEW_PHONE) {
            input.inputType = InputType.TYPE_CLASS_PHONE
            input.setText(screen.input.phone)
            input.addTextChangedListener(afterChange { actions.updatePhoneInput(it) })
        } else {
            input.inputType = InputType.TYPE_CLASS_NUMBER
            input.setHint(R.string.user_center_native_code_input)
            input.setText(screen.input.code)
            input.addTextChangedListener(afterChange { actions.updateCodeInput(it) })
        }
        add(input)
        if (screen.step != PhoneStep.NEW_PHONE) {
            add(button(R.id.user_center_native_send_code, R.string.user_center_native_send_code) { actions.sendCode() })
        }
        add(button(
            R.id.user_center_native_primary,
            if (screen.step == PhoneStep.NEW_CODE) R.string.user_center_native_confirm else R.string.user_center_native_next,
        ) { actions.primaryAction(input.text.toString()) })
    }

    private fun errorText(error: NativeUserCenterScreen.Error): String = when (error.kind) {
        NativeUserCenterErrorKind.NOT_LOGGED_IN -> context.getString(R.string.user_center_native_error_not_logged_in)
        NativeUserCenterErrorKind.AUTH_EXPIRED -> context.getString(R.string.user_center_native_error_auth_expired)
        NativeUserCenterErrorKind.NETWORK -> context.getString(R.string.user_center_native_error_network)
        NativeUserCenterErrorKind.GENERAL -> error.message.ifBlank { context.getString(R.string.user_center_native_error_general) }
    }

    private fun showNotice(text: String, action: Int, onClick: () -> Unit) {
        noticeText.text = text
        noticeAction.setText(action)
        noticeAction.setOnClickListener { onClick() }
        notice.visibility = View.VISIBLE
    }

    private fun text(value: String, id: Int = View.NO_ID) = add(TextView(context).apply {
        this.id = id
        text = value
    })

    private fun add(view: View) = content.addView(view)

    private fun button(id: Int, label: Int, onClick: () -> Unit) = Button(context).apply {
        this.id = id
        setText(label)
        setOnClickListener { onClick() }
    }

    private fun afterChange(onChange: (String) -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable?) = onChange(s?.toString().orEmpty())
    }
}
