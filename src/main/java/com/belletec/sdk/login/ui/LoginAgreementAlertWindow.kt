package com.belletec.sdk.login.ui

import android.app.Activity
import android.os.Build
import android.text.Html
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.ui.BaseDialog
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.UIUtil
import com.belletec.sdk.login.databinding.DialogLoginPrivacyAlertBinding
import com.belletec.sdk.login.style.FunnyAgreementSpan
import com.belletec.sdk.login.utils.OpenLinkUtil
import com.belletec.sdk.resource.R

class LoginAgreementAlertWindow(
    private val activity: Activity,
    private val onConfirm: () -> Unit,
) : BaseDialog(activity, R.style.FunnyDialogActivityTheme) {

    /**
     * Null until setupContent inflates the layout.
     */
    private var binding: DialogLoginPrivacyAlertBinding? = null

    /**
     * Stored as a single instance so that removeLanguageChangeListener in dismiss can match it;
     * runOnUiThread keeps view updates on the main thread even if the change is reported on
     * another thread.
     */
    private val languageChangeListener: (LangUtil.LanguageState) -> Unit = {
        activity.runOnUiThread {
            refreshLocalizedText()
        }
    }

    companion object {
        private const val TAG = "LoginAgreementAlertWindow"

        fun show(activity: Activity, onConfirm: () -> Unit): LoginAgreementAlertWindow {
            val window = LoginAgreementAlertWindow(activity, onConfirm)
            window.setupContent()
            window.show()
            return window
        }
    }

    internal fun setupContent() {
        val binding = DialogLoginPrivacyAlertBinding.inflate(layoutInflater)
        this.binding = binding
        
        setContentView(binding.root)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        UIUtil.setGlobalDlgWindowFeature(window)
        
        // onConfirm runs before dismiss, and dismiss also removes the language listener.
        binding.btnAlertAgree.setOnClickListener {
            onConfirm()
            dismiss()
        }
        refreshLocalizedText()
        LangUtil.addLanguageChangeListener(languageChangeListener)
    }

    private fun refreshLocalizedText() {
        val binding = binding ?: return
        binding.tvAlertTitle.text = LangUtil.getFunnyString(activity, R.string.funny_alert_title)
        binding.btnAlertAgree.text = LangUtil.getFunnyString(activity, R.string.funny_btn_agree)
        setupSpannableText()
    }

    private fun setupSpannableText() {
        val htmlText = LangUtil.getFunnyString(activity, R.string.funny_login_agreement_alert)
        val spannable = Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY)
        val spannableString = SpannableStringBuilder(spannable)
        
        // Each URLSpan is swapped for a FunnyAgreementSpan over the same range with the same
        // flags, so the link text keeps its extent while the click handling changes.
        val urlSpans = spannableString.getSpans(0, spannable.length, URLSpan::class.java)
        for (span in urlSpans) {
            val start = spannableString.getSpanStart(span)
            val end = spannableString.getSpanEnd(span)
            val flags = spannableString.getSpanFlags(span)

            spannableString.removeSpan(span)
            spannableString.setSpan(
                FunnyAgreementSpan {
                    val url = span.url ?: return@FunnyAgreementSpan
                    val targetUrl = when (url) {
                        "funny://user_agreement" -> {
                            AccountManager.getTermsOfUseUrl()
                        }

                        "funny://child_privacy" -> {
                            AccountManager.getChildProtocolUrlUrl()
                        }

                        "funny://privacy_policy" -> {
                            AccountManager.getPrivacyProtocolUrl()
                        }

                        else -> return@FunnyAgreementSpan
                    }
                    OpenLinkUtil.open(activity, targetUrl)
                },
                start,
                end,
                flags,
            )
        }

        val binding = binding ?: return
        binding.tvAlertSummary.apply {
            text = spannableString
            // Inter-character justification needs API level 35 or higher; older devices keep the
            // default layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                justificationMode = Layout.JUSTIFICATION_MODE_INTER_CHARACTER
            }
            // LinkMovementMethod is what makes the spans respond to taps, and the transparent
            // highlight hides the selection color when a link is pressed.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = android.graphics.Color.TRANSPARENT
        }
    }

    override fun dismiss() {
        LangUtil.removeLanguageChangeListener(languageChangeListener)
        super.dismiss()
    }
}
