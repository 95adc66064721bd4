package com.belletec.sdk.login.dialog

import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.ui.BaseDialog
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.UIUtil
import com.belletec.sdk.login.databinding.DialogLoginPrivacyAlertBinding
import com.belletec.sdk.login.style.FunnyAgreementSpan
import com.belletec.sdk.login.utils.OpenLinkUtil
import com.belletec.sdk.resource.R

class FunnyAgreementAlertDialog : DialogFragment() {
    private var binding: DialogLoginPrivacyAlertBinding? = null
    private var alertDialog: BaseDialog? = null
    /**
     * Set only by start; when it is null, the agree button just dismisses.
     */
    private var listener: IOnClickListener? = null

    /** 确认按钮回调 */
    interface IOnClickListener {
        fun onConfirm()
    }

    /**
     * 语言切换监听器
     *
     * 监听应用语言变化，自动更新弹窗文本
     */
    private val languageChangeListener: (LangUtil.LanguageState) -> Unit = {
        activity?.runOnUiThread {
            // Runs on the UI thread because it updates views; nothing happens when no activity is
            // attached.
            refreshLocalizedText()
        }
    }

    /**
     * 创建 Dialog
     *
     * 初始化绑定和视图，注册语言切换监听器
     *
     * @param savedInstanceState 保存的实例状态
     * @return Dialog 实例
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = DialogLoginPrivacyAlertBinding.inflate(layoutInflater)
        this.binding = binding
        val dialog = BaseDialog(requireActivity(), R.style.FunnyDialogActivityTheme)
        this.alertDialog = dialog

        dialog.setContentView(binding.root)
        dialog.setCanceledOnTouchOutside(false)
        // Both flags are needed: the dialog's own outside-touch setting, and the fragment's
        // isCancelable, which also blocks back press. Together they leave agree as the only exit.
        isCancelable = false

        UIUtil.setGlobalDlgWindowFeature(dialog.window)

        binding.btnAlertAgree.setOnClickListener {
            this.listener?.onConfirm()
            dismiss()
        }

        // The text is filled before the listener is registered, so the first render does not wait
        // for a language change.
        refreshLocalizedText()
        LangUtil.addLanguageChangeListener(languageChangeListener)

        return dialog
    }

    /**
     * 刷新本地化文本
     *
     * 根据当前语言更新弹窗的所有文本，包括可点击的链接文本
     */
    private fun refreshLocalizedText() {
        // Returns early if the binding has not yet been inflated by onCreateDialog.
        if (binding == null) return

        binding!!.tvAlertTitle.text = LangUtil.getFunnyString(requireContext(), R.string.funny_alert_title)
        binding!!.btnAlertAgree.text = LangUtil.getFunnyString(requireContext(), R.string.funny_btn_agree)
        setupSpannableText()
    }

    private fun setupSpannableText() {
        val context = requireContext()
        val fullText = LangUtil.getFunnyString(context, R.string.funny_login_agreement_alert)
        // Legacy mode parses the localized HTML so that its anchor tags become URLSpans.
        val spanned = Html.fromHtml(fullText, Html.FROM_HTML_MODE_LEGACY)

        val spannableStringBuilder = SpannableStringBuilder(spanned)
        val urlSpans = spannableStringBuilder.getSpans(0, spanned.length, URLSpan::class.java)
        for (urlSpan in urlSpans) {
            val start = spannableStringBuilder.getSpanStart(urlSpan)
            val end = spannableStringBuilder.getSpanEnd(urlSpan)
            val flags = spannableStringBuilder.getSpanFlags(urlSpan)

            // Each new span captures its own urlSpan, so a click resolves that link's url through
            // handleLinkClick.
            val clickableSpan = FunnyAgreementSpan {
                handleLinkClick(urlSpan.url)
            }

            // The old span is removed so the plain URLSpan no longer opens the raw url. The new
            // span reuses the same start, end and flags, so the link covers the same text.
            spannableStringBuilder.removeSpan(urlSpan)
            spannableStringBuilder.setSpan(clickableSpan, start, end, flags)
        }

        val tvAlert = binding!!.tvAlertSummary
        tvAlert.text = spannableStringBuilder
        // Inter-character justification needs API 35; older versions keep the default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            tvAlert.justificationMode = Layout.JUSTIFICATION_MODE_INTER_CHARACTER
        }
        // LinkMovementMethod lets the spans receive clicks, and the transparent highlight hides
        // the pressed background.
        tvAlert.movementMethod = LinkMovementMethod.getInstance()
        tvAlert.highlightColor = Color.TRANSPARENT
    }

    /**
     * 销毁视图
     *
     * 移除语言监听器
     */
    override fun onDestroyView() {
        // Pairs with the registration in onCreateDialog, so LangUtil stops calling the refresh
        // once the view is destroyed.
        LangUtil.removeLanguageChangeListener(languageChangeListener)
        super.onDestroyView()
    }

    private fun handleLinkClick(url: String) {
        val targetUrl = when (url) {
            "funny://privacy_policy" -> AccountManager.privacyProtocolUrl
            "funny://child_privacy" -> AccountManager.childProtocolUrlUrl
            "funny://user_agreement" -> AccountManager.termsOfUseUrl
            else -> return
        }
        OpenLinkUtil.open(requireActivity(), targetUrl)
    }

    companion object {
        /**
         * The fragment tag used when the dialog is shown, which lets it be found later in the
         * fragment manager.
         */
        const val TAG = "FunnyAgreementAlertDialog"

        /** 启动弹窗 */
        fun start(activity: AppCompatActivity, listener: IOnClickListener) {
            val dlg = FunnyAgreementAlertDialog()
            // The listener is assigned before show, so it is in place when the agree button
            // becomes clickable.
            dlg.listener = listener
            dlg.show(activity.supportFragmentManager, TAG)
        }
    }
}
