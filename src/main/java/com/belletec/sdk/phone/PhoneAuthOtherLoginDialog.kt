/*
 * Shows the two alternative login dialogs for phone auth and passes the entered credentials to a
 * PhoneAuthLoginCoordinator. show() routes password mode to a dialog inflated from a layout, and
 * phone-code mode to a dialog built in code. Both paths wrap the caller's callback so that success
 * and cancel dismiss the dialog before forwarding. submitLogin checks the inputs, locks the login
 * button and calls the coordinator through a second wrapper that unlocks the button on failure or
 * cancel. The send-code button posts its own SMS request and only changes its own state.
 */
package com.belletec.sdk.phone

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.enums.CodeAction
import com.belletec.sdk.core.enums.CodeCategory
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.login.request.PostSendSmsCodeRequest
import com.belletec.sdk.core.network.RequestHttpManager
import com.belletec.sdk.core.utils.DpUtil
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.UIUtil
import com.belletec.sdk.core.view.FunnyEditText
import com.belletec.sdk.resource.R

object PhoneAuthOtherLoginDialog {

    /**
     * Chooses which dialog show() builds and which coordinator login method submitLogin calls.
     */
    enum class Mode {
        ACCOUNT_PASSWORD,
        PHONE_CODE,
    }

    /**
     * Returns null without showing anything when the activity is finishing or destroyed, so no
     * dialog window is attached to an activity that is going away; otherwise returns the dialog it
     * has already shown.
     */
    internal fun show(
        activity: Activity,
        mode: Mode,
        coordinator: PhoneAuthLoginCoordinator,
        context: PhoneAuthLoginContext,
        callback: PhoneAuthLoginCoordinator.Callback,
    ): Dialog? {
        if (activity.isFinishing || activity.isDestroyed) {
            return null
        }

        if (mode == Mode.ACCOUNT_PASSWORD) {
            return showPasswordLoginDialog(activity, coordinator, context, callback)
        }

        // Assigned only after the whole view tree is built; the wrapper below reads it lazily,
        // which works because its methods run only from clicks or cancels after show().
        lateinit var dialog: Dialog
        // On success or cancel the dialog closes before the caller hears about it; on failure the
        // dialog stays open so the user can correct the input and retry.
        val wrappedCallback = object : PhoneAuthLoginCoordinator.Callback {
            override fun onSuccess() {
                dialog.dismiss()
                callback.onSuccess()
            }

            override fun onFailure(code: Int, message: String) {
                callback.onFailure(code, message)
            }

            override fun onCancel() {
                dialog.dismiss()
                callback.onCancel()
            }
        }
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = dp(activity, 12).toFloat()
            }
            // Keeps the card from collapsing when the content is short, e.g. a dialog width of 972
            // px gives a minimum height of 777 px.
            minimumHeight = (dialogWidth(activity) * 0.80f).toInt()
            setPadding(0, 0, 0, dp(activity, 30))
        }

        val accountInput = createInput(activity).apply {
            hint = when (mode) {
                Mode.ACCOUNT_PASSWORD -> LangUtil.getFunnyString(activity, R.string.funny_login_input_field_account)
                Mode.PHONE_CODE -> LangUtil.getFunnyString(activity, R.string.funny_login_input_field_phone)
            }
            inputType = when (mode) {
                Mode.ACCOUNT_PASSWORD -> InputType.TYPE_CLASS_TEXT
                Mode.PHONE_CODE -> InputType.TYPE_CLASS_PHONE
            }
        }
        val proofInput = createInput(activity).apply {
            hint = when (mode) {
                Mode.ACCOUNT_PASSWORD -> LangUtil.getFunnyString(activity, R.string.funny_login_input_field_password)
                Mode.PHONE_CODE -> LangUtil.getFunnyString(activity, R.string.funny_login_input_field_code)
            }
            inputType = when (mode) {
                Mode.ACCOUNT_PASSWORD -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                Mode.PHONE_CODE -> InputType.TYPE_CLASS_NUMBER
            }
            if (mode == Mode.PHONE_CODE) {
                maxEms = 18
            }
        }

        // The title bar's back arrow calls wrappedCallback.onCancel() directly, which dismisses
        // the dialog and forwards onCancel without going through the coordinator.
        content.addView(
            createTitleBar(activity, wrappedCallback),
            matchWrapParams(top = dp(activity, 24))
        )

        val fields = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
        }
        fields.addView(accountInput, matchWrapParams())
        // In code mode the proof field is wrapped in a frame that overlays the send-code button on
        // its right end; otherwise it is added as a plain row.
        if (mode == Mode.PHONE_CODE) {
            fields.addView(
                createCodeInputArea(activity, accountInput, proofInput),
                matchWrapParams(top = dp(activity, 10))
            )
        } else {
            fields.addView(proofInput, matchWrapParams(top = dp(activity, 10)))
        }

        val fieldHorizontalMargin = dp(activity, 30)
        content.addView(
            fields,
            matchWrapParams(top = dp(activity, 14), horizontal = fieldHorizontalMargin)
        )

        val loginButton = createPrimaryButton(
            activity,
            LangUtil.getFunnyString(activity, R.string.funny_login_title)
        ).apply {
            textSize = 22f
            // The button passes itself in so submitLogin can disable it while the request is
            // pending and re-enable it through its own callback wrapper.
            setOnClickListener {
                submitLogin(activity, mode, accountInput, proofInput, coordinator, context, wrappedCallback, this)
            }
        }
        content.addView(
            loginButton,
            matchWrapParams(top = dp(activity, 18), horizontal = dp(activity, 30), height = dp(activity, 50))
        )

        dialog = Dialog(activity, R.style.FunnyDialogActivityTheme).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(content)
            // With outside touches ignored, only the back key or cancel() triggers the cancel
            // listener, which routes through the coordinator with the wrapped callback so the
            // dialog is also dismissed.
            setCanceledOnTouchOutside(false)
            setOnCancelListener { coordinator.cancelLocalLogin(wrappedCallback) }
            show()
            // The window settings are applied after show(), once the dialog's window exists with
            // its final attributes.
            UIUtil.setGlobalDlgWindowFeature(window)
            window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setDimAmount(0.65f)
                // The width comes from dialogWidth and the height follows the content, so the card
                // is centered over a transparent, dimmed background.
                setLayout(dialogWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT)
                setGravity(Gravity.CENTER)
            }
        }
        // Focuses the phone field after the dialog is visible, so typing starts there.
        accountInput.requestFocus()
        return dialog
    }

    private fun showPasswordLoginDialog(
        activity: Activity,
        coordinator: PhoneAuthLoginCoordinator,
        context: PhoneAuthLoginContext,
        callback: PhoneAuthLoginCoordinator.Callback,
    ): Dialog {
        lateinit var dialog: Dialog
        // Inflated with no parent, so the layout root's own layout params are ignored; the window
        // is later set to fill the screen, and the layout itself positions the card.
        val view = activity.layoutInflater.inflate(com.belletec.sdk.phone.R.layout.phone_auth_password_login_dialog, null)
        val accountInput = view.findViewById<FunnyEditText>(com.belletec.sdk.phone.R.id.et_pwd_account_field)
        val passwordInput = view.findViewById<FunnyEditText>(com.belletec.sdk.phone.R.id.et_pwd_password_field)
        val loginButton = view.findViewById<Button>(com.belletec.sdk.phone.R.id.btn_pwd_login)
        val backButton = view.findViewById<ImageButton>(com.belletec.sdk.phone.R.id.btn_pwd_back)
        // Same dismiss-and-forward behavior as the code dialog. On failure this runs after
        // submitLogin's wrapper has re-enabled the button and cleared its tint, and it then
        // recomputes the state from the fields. For example, a failed login with both fields still
        // filled ends with an enabled, untinted button.
        val wrappedCallback = object : PhoneAuthLoginCoordinator.Callback {
            override fun onSuccess() {
                dialog.dismiss()
                callback.onSuccess()
            }

            override fun onFailure(code: Int, message: String) {
                loginButton.isEnabled = true
                updatePasswordLoginButtonState(activity, accountInput, passwordInput, loginButton)
                callback.onFailure(code, message)
            }

            override fun onCancel() {
                dialog.dismiss()
                callback.onCancel()
            }
        }

        // Both text watchers recompute the button state after every edit, so the button is enabled
        // only while both fields have non-blank text.
        accountInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                refreshPasswordLoginButton(activity, accountInput, passwordInput, loginButton)
            }
        })
        passwordInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                refreshPasswordLoginButton(activity, accountInput, passwordInput, loginButton)
            }
        })
        // Sets the starting state, which is disabled and tinted when the layout opens with empty
        // fields.
        refreshPasswordLoginButton(activity, accountInput, passwordInput, loginButton)

        // Unlike the code dialog's title bar, the back button here asks the coordinator to cancel
        // instead of calling onCancel directly.
        backButton.setOnClickListener { coordinator.cancelLocalLogin(wrappedCallback) }
        loginButton.setOnClickListener {
            submitLogin(
                activity,
                Mode.ACCOUNT_PASSWORD,
                accountInput,
                passwordInput,
                coordinator,
                context,
                wrappedCallback,
                loginButton
            )
        }

        dialog = Dialog(activity, R.style.FunnyDialogActivityTheme).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(view)
            setCanceledOnTouchOutside(false)
            setOnCancelListener { coordinator.cancelLocalLogin(wrappedCallback) }
            show()
            UIUtil.setGlobalDlgWindowFeature(window)
            window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setDimAmount(0.65f)
                // Fills the whole screen, unlike the code dialog, which uses dialogWidth.
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setGravity(Gravity.CENTER)
            }
        }
        return dialog
    }

    /**
     * Only delegates to updatePasswordLoginButtonState; the text watchers and the initial setup
     * call it.
     */
    private fun refreshPasswordLoginButton(
        activity: Activity,
        accountInput: FunnyEditText,
        passwordInput: FunnyEditText,
        loginButton: Button
    ) {
        updatePasswordLoginButtonState(activity, accountInput, passwordInput, loginButton)
    }

    /**
     * Internal, so other code in the module can reapply the same enable-and-tint rule to the
     * password dialog's views.
     */
    internal fun updatePasswordLoginButtonState(
        activity: Activity,
        accountInput: FunnyEditText,
        passwordInput: FunnyEditText,
        loginButton: Button
    ) {
        // A null Editable counts as blank, because the safe call gives null and null == true is
        // false.
        val enabled = accountInput.text?.isNotBlank() == true &&
            passwordInput.text?.isNotBlank() == true
        loginButton.isEnabled = enabled
        // A null tint lets the button's own background show; the disabled color is drawn only
        // while input is missing.
        loginButton.backgroundTintList = if (enabled) {
            null
        } else {
            ContextCompat.getColorStateList(activity, R.color.funny_login_btn_disabled)
        }
    }

    /**
     * Builds a centered bold title with a 16 dp back arrow overlaid at the start edge. Both
     * children are stacked in a FrameLayout, so the title stays centered regardless of the arrow.
     */
    private fun createTitleBar(activity: Activity, callback: PhoneAuthLoginCoordinator.Callback): FrameLayout {
        return FrameLayout(activity).apply {
            addView(
                TextView(activity).apply {
                    text = LangUtil.getFunnyString(activity, R.string.funny_login_title)
                    textSize = 20f
                    setTypeface(typeface, Typeface.BOLD)
                    setTextColor(Color.BLACK)
                    gravity = Gravity.CENTER
                },
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )
            )
            addView(
                ImageButton(activity).apply {
                    setImageResource(R.drawable.new_funny_back_arrow)
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    setBackgroundColor(Color.TRANSPARENT)
                    setOnClickListener { callback.onCancel() }
                },
                FrameLayout.LayoutParams(dp(activity, 16), dp(activity, 16), Gravity.CENTER_VERTICAL or Gravity.START).apply {
                    leftMargin = dp(activity, 20)
                }
            )
        }
    }

    /**
     * Single-line field with a fixed 50 dp height. A container that adds it with its own params,
     * as createCodeInputArea does, replaces these layout params.
     */
    private fun createInput(activity: Activity): FunnyEditText {
        return FunnyEditText(activity).apply {
            gravity = Gravity.CENTER_VERTICAL or Gravity.START
            setPadding(dp(activity, 20), 0, dp(activity, 20), 0)
            textSize = 18f
            setHintTextColor(Color.DKGRAY)
            maxLines = 1
            background = ContextCompat.getDrawable(activity, R.drawable.new_input_normal)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(activity, 50)
            )
        }
    }

    /**
     * Stacks the send-code button on top of the code field, vertically centered and 18 dp from the
     * right edge. Any text long enough to reach the right edge would sit under the button.
     */
    private fun createCodeInputArea(
        activity: Activity,
        accountInput: FunnyEditText,
        proofInput: FunnyEditText
    ): FrameLayout {
        return FrameLayout(activity).apply {
            addView(proofInput, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dp(activity, 50)
            ))
            addView(
                createSendCodeButton(activity, accountInput),
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL or Gravity.END
                ).apply { rightMargin = dp(activity, 18) }
            )
        }
    }

    private fun createSendCodeButton(
        activity: Activity,
        accountInput: FunnyEditText
    ): Button {
        val sendButton = Button(activity).apply {
            text = LangUtil.getFunnyString(activity, R.string.funny_login_btn_send_code)
            textSize = 16f
            setTextColor(ContextCompat.getColor(activity, R.color.funny_action_font))
            gravity = Gravity.CENTER
            background = ColorDrawable(Color.TRANSPARENT)
            stateListAnimator = null
        }

        // The phone number is trimmed first, so input made only of spaces counts as empty and
        // triggers the warning instead of a request.
        sendButton.setOnClickListener {
            val account = accountInput.text.toString().trim()
            if (account.isBlank()) {
                Toast.makeText(
                    activity,
                    LangUtil.getFunnyString(activity, R.string.funny_login_phone_empty),
                    Toast.LENGTH_SHORT
                ).show()
                accountInput.setTextWarning()
                return@setOnClickListener
            }
            // The button stays disabled and greyed while the SMS request is in flight, so repeated
            // taps do not send duplicate requests.
            sendButton.isEnabled = false
            sendButton.setTextColor(
                ContextCompat.getColor(activity, R.color.funny_sdk_disabled_text)
            )
            // Asks the backend for a login code sent to the trimmed number in the phone category.
            // Both outcomes below re-enable the button at once and differ only in the toast they
            // show.
            RequestHttpManager.request(
                PostSendSmsCodeRequest(account, CodeAction.LOGIN, CodeCategory.PHONE),
                object : IHttpListener {
                    override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
                        sendButton.isEnabled = true
                        sendButton.setTextColor(
                            ContextCompat.getColor(activity, R.color.funny_action_font)
                        )
                        Toast.makeText(activity, serviceError.message, Toast.LENGTH_SHORT).show()
                    }

                    override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
                        sendButton.isEnabled = true
                        sendButton.setTextColor(
                            ContextCompat.getColor(activity, R.color.funny_action_font)
                        )
                        Toast.makeText(
                            activity,
                            LangUtil.getFunnyString(activity, R.string.funny_login_send_code_success),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )
        }

        return sendButton
    }

    /**
     * Shared by both dialogs. It checks the account first and then the proof, and stops at the
     * first blank one with a toast and a field warning, so only one field is flagged per tap. When
     * both are present it disables and tints the button and calls the coordinator method for the
     * mode.
     */
    private fun submitLogin(
        activity: Activity,
        mode: Mode,
        accountInput: FunnyEditText,
        proofInput: FunnyEditText,
        coordinator: PhoneAuthLoginCoordinator,
        context: PhoneAuthLoginContext,
        callback: PhoneAuthLoginCoordinator.Callback,
        loginButton: Button
    ) {
        // Both values are trimmed before checking and before being sent, so surrounding whitespace
        // never reaches the coordinator.
        val account = accountInput.text.toString().trim()
        val proof = proofInput.text.toString().trim()
        if (account.isBlank()) {
            Toast.makeText(
                activity,
                when (mode) {
                    Mode.ACCOUNT_PASSWORD -> LangUtil.getFunnyString(activity, R.string.funny_login_input_field_account)
                    Mode.PHONE_CODE -> LangUtil.getFunnyString(activity, R.string.funny_login_phone_empty)
                },
                Toast.LENGTH_SHORT
            ).show()
            accountInput.setTextWarning()
            return
        }
        if (proof.isBlank()) {
            Toast.makeText(
                activity,
                when (mode) {
                    Mode.ACCOUNT_PASSWORD -> LangUtil.getFunnyString(activity, R.string.funny_login_password_empty)
                    Mode.PHONE_CODE -> LangUtil.getFunnyString(activity, R.string.funny_login_code_empty)
                },
                Toast.LENGTH_SHORT
            ).show()
            proofInput.setTextWarning()
            return
        }

        loginButton.isEnabled = false
        loginButton.backgroundTintList = ContextCompat.getColorStateList(
            activity,
            R.color.funny_login_btn_disabled
        )
        // Success leaves the button disabled, because the outer wrapper dismisses the dialog.
        // Failure and cancel restore it before forwarding, so the dialog-level wrapper sees an
        // enabled button.
        val wrappedCallback = object : PhoneAuthLoginCoordinator.Callback {
            override fun onSuccess() {
                callback.onSuccess()
            }

            override fun onFailure(code: Int, message: String) {
                loginButton.isEnabled = true
                loginButton.backgroundTintList = null
                callback.onFailure(code, message)
            }

            override fun onCancel() {
                loginButton.isEnabled = true
                loginButton.backgroundTintList = null
                callback.onCancel()
            }
        }

        when (mode) {
            Mode.ACCOUNT_PASSWORD -> coordinator.loginWithPassword(activity, account, proof, context, wrappedCallback)
            Mode.PHONE_CODE -> coordinator.loginWithCode(activity, account, proof, context, wrappedCallback)
        }
    }

    /**
     * Removing the state list animator drops the default press elevation animation, so the button
     * keeps the flat look of its drawable background.
     */
    private fun createPrimaryButton(activity: Activity, text: String): Button {
        return Button(activity).apply {
            this.text = text
            setTextColor(Color.WHITE)
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER
            stateListAnimator = null
            background = ContextCompat.getDrawable(activity, R.drawable.new_login_btn_normal)
        }
    }

    /**
     * Width always matches the parent and the height defaults to wrap-content. The horizontal
     * value is applied as equal left and right margins, e.g. 30 dp on each side for the field
     * block and the login button.
     */
    private fun matchWrapParams(top: Int = 0, horizontal: Int = 0, height: Int = LinearLayout.LayoutParams.WRAP_CONTENT): LinearLayout.LayoutParams {
        return LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height).apply {
            topMargin = top
            leftMargin = horizontal
            rightMargin = horizontal
        }
    }

    /**
     * Takes 90% of the screen width, capped at 360 dp. For example, a 1080 px screen where
     * dp(activity, 360) is 1080 gives min(972, 1080) = 972 px, while a wider screen stops at the
     * cap.
     */
    private fun dialogWidth(activity: Activity): Int {
        val screenWidth = DpUtil.getPhoneWidthPixels(activity)
        return minOf((screenWidth * 0.90f).toInt(), dp(activity, 360))
    }

    /**
     * Every size in the dialog goes through this helper, so all dimensions above are given in dp.
     */
    private fun dp(activity: Activity, value: Int): Int = DpUtil.dp2px(activity, value.toFloat())
}
