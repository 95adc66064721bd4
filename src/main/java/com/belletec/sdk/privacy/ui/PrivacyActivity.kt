/*
 * Shows a full-screen consent dialog with two steps, a privacy card and a reconfirm card, and
 * reports the user's choice to a listener that the static start call stores. The current step, the
 * selected language and whether the language popup is open are written both to the saved-state
 * bundle and to the activity's own intent extras. initView and onNewIntent read that state back
 * and rebuild the screen. Each step change follows the same order: update the fields, sync the
 * intent, apply card visibility, then ask the layout controller to adjust.
 */
package com.belletec.sdk.privacy.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import com.belletec.sdk.core.privacy.FunnyPrivacyListener
import com.belletec.sdk.core.privacy.PrivacyLanguage
import com.belletec.sdk.core.privacy.PrivacyLanguageManager
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.privacy.PrivacyManager
import com.belletec.sdk.resource.R
import com.belletec.sdk.privacy.R as PrivacyR

/**
 * 隐私协议Activity
 * 全屏显示，拦截按键（包括返回键）
 */
class PrivacyActivity : AppCompatActivity() {

    companion object {
        /**
         * Tag prefix for every Logger line in this activity.
         */
        private const val TAG = "PrivacyActivity"
        /**
         * The three keys below are used both as Bundle keys and as Intent extra names, so saved
         * state and intent extras share one format.
         */
        private const val KEY_DIALOG_STEP = "privacy_dialog_step"
        private const val KEY_LANGUAGE_CODE = "privacy_language_code"
        private const val KEY_LANGUAGE_POPUP_VISIBLE = "privacy_language_popup_visible"
        /**
         * Kept in the companion, so it outlives any single activity instance; start sets it and
         * sendResultAndFinish clears it after one callback.
         */
        private var mPrivacyListener: FunnyPrivacyListener? = null

        /**
         * 启动隐私协议Activity
         */
        fun start(activity: Activity, privacyListener: FunnyPrivacyListener) {
            // The listener is stored before launching, so it is already set when the new
            // activity's buttons can call sendResultAndFinish.
            this.mPrivacyListener = privacyListener
            val intent = Intent(activity, PrivacyActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * The view fields below are lateinit and assigned only in initView; any method that touches
     * them must run after that.
     */
    private lateinit var dialogCard: View
    private lateinit var reconfirmDialogCard: View
    private lateinit var btnAccept: Button
    private lateinit var btnDecline: Button
    private lateinit var landscapeBtnAccept: Button
    private lateinit var landscapeBtnDecline: Button
    private lateinit var reconfirmBtnReturn: Button
    private lateinit var reconfirmBtnDecline: Button
    private lateinit var reconfirmLandscapeBtnReturn: Button
    private lateinit var reconfirmLandscapeBtnDecline: Button
    private lateinit var tvTitle: TextView
    private lateinit var tvMessage: TextView
    private lateinit var reconfirmTvTitle: TextView
    private lateinit var reconfirmTvMessage: TextView
    private lateinit var languageButton: TextView
    /**
     * Created in initView over the root layout; it stays null until then, and adjustDialogCards
     * calls it through a safe call.
     */
    private var layoutController: PrivacyDialogLayoutController? = null
    /**
     * Holds the last popup shown so that a later showLanguagePopup or showReConfirmView can
     * dismiss it.
     */
    private var languagePopup: PopupWindow? = null

    private var dialogStep: PrivacyDialogStep = PrivacyDialogStep.PRIVACY
    private var selectedLanguage: PrivacyLanguage = PrivacyLanguage.SIMPLIFIED_CHINESE
    private var isLanguagePopupShowing = false
    /**
     * Any language change reported by LangUtil replaces the user's manual pick with
     * PrivacyManager's default language, then refreshes texts and intent extras; runOnUiThread
     * makes sure the view writes happen on the main thread.
     */
    private val languageChangeListener: (LangUtil.LanguageState) -> Unit = {
        runOnUiThread {
            selectedLanguage = PrivacyLanguageManager.defaultLanguage(this)
            updateLocalizedText()
            syncIntentState()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // The context returned by LangUtil.wrapContext becomes this activity's base context, so
        // resources are resolved through it.
        super.attachBaseContext(LangUtil.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and removed in onDestroy, so the listener lives only as long as this
        // instance.
        LangUtil.addLanguageChangeListener(languageChangeListener)

        enableEdgeToEdge()

        // 设置布局
        val layoutId = PrivacyR.layout.activity_privacy
        // The layout must be inflated before initView, because every findViewById there reads from
        // it.
        setContentView(layoutId)

        // 初始化视图
        initView(savedInstanceState)
    }
    private fun initView(savedInstanceState: Bundle?) {
        // The saved bundle wins over intent extras. takeIf keeps the parsed value only if either
        // source actually contains the key. For example, on a fresh start with no extras,
        // fromCode(null) is discarded and defaultLanguage is used.
        selectedLanguage = PrivacyLanguage.fromCode(
            savedInstanceState?.getString(KEY_LANGUAGE_CODE) ?: intent?.getStringExtra(KEY_LANGUAGE_CODE)
        ).takeIf {
            savedInstanceState?.containsKey(KEY_LANGUAGE_CODE) == true || intent?.hasExtra(KEY_LANGUAGE_CODE) == true
        } ?: PrivacyLanguageManager.defaultLanguage(this)
        // When a bundle exists, its boolean is used, and a missing key reads as false; the intent
        // extra is read only when there is no bundle.
        isLanguagePopupShowing = savedInstanceState?.getBoolean(KEY_LANGUAGE_POPUP_VISIBLE)
            ?: intent?.getBooleanExtra(KEY_LANGUAGE_POPUP_VISIBLE, false) ?: false

        dialogCard = findViewById(PrivacyR.id.privacyDialogCard)
        reconfirmDialogCard = findViewById(PrivacyR.id.privacyReconfirmDialogCard)
        btnAccept = findViewById(PrivacyR.id.privacyBtnAccept)
        btnDecline = findViewById(PrivacyR.id.privacyBtnDecline)
        landscapeBtnAccept = findViewById(PrivacyR.id.privacyLandBtnAccept)
        landscapeBtnDecline = findViewById(PrivacyR.id.privacyLandBtnDecline)
        reconfirmBtnReturn = findViewById(PrivacyR.id.privacyReconfirmBtnReturn)
        reconfirmBtnDecline = findViewById(PrivacyR.id.privacyReconfirmBtnDecline)
        reconfirmLandscapeBtnReturn = findViewById(PrivacyR.id.privacyReconfirmLandBtnReturn)
        reconfirmLandscapeBtnDecline = findViewById(PrivacyR.id.privacyReconfirmLandBtnDecline)
        tvTitle = findViewById(PrivacyR.id.privacyTvTitle)
        tvMessage = findViewById(PrivacyR.id.privacyTvMessage)
        reconfirmTvTitle = findViewById(PrivacyR.id.privacyReconfirmTvTitle)
        reconfirmTvMessage = findViewById(PrivacyR.id.privacyReconfirmTvMessage)
        languageButton = findViewById(PrivacyR.id.privacyLanguageButton)
        // The view lookups above must finish first: setupLanguageSwitch and updateLocalizedText
        // write to these lateinit fields.
        layoutController = PrivacyDialogLayoutController(findViewById(PrivacyR.id.privacyFlMain))
        setupLanguageSwitch()
        updateLocalizedText()
        // Empty listeners make the cards consume taps, so a touch on a card is not handled as a
        // touch on the layout behind it.
        dialogCard.setOnClickListener { /* 消费点击事件，避免冒泡到背景 */ }
        reconfirmDialogCard.setOnClickListener { /* 消费点击事件，避免冒泡到背景 */ }

        // 恢复弹框状态
        dialogStep = PrivacyDialogLayoutSpec.restoreDialogStep(
            savedInstanceState?.getString(KEY_DIALOG_STEP), intent?.getStringExtra(KEY_DIALOG_STEP)
        )
        // The intent is rewritten with the resolved state right away, so a later onNewIntent or
        // recreation sees the same values.
        syncIntentState()
        applyDialogStep()
        adjustDialogCards()

        btnAccept.setOnClickListener { sendResultAndFinish(true) }
        btnDecline.setOnClickListener { showReConfirmView() }
        landscapeBtnAccept.setOnClickListener { sendResultAndFinish(true) }
        landscapeBtnDecline.setOnClickListener { showReConfirmView() }
        reconfirmBtnReturn.setOnClickListener { showPrivacyView() }
        reconfirmLandscapeBtnReturn.setOnClickListener { showPrivacyView() }
        reconfirmBtnDecline.setOnClickListener { sendResultAndFinish(false) }
        reconfirmLandscapeBtnDecline.setOnClickListener { sendResultAndFinish(false) }
        // Runs last, so the popup is reopened only after the step is known; it is skipped on the
        // reconfirm step.
        restoreLanguagePopupIfNeeded()
    }

    private fun openUrl(url: String) {
        try {
            // Appends a language query parameter holding the selected language's code and keeps
            // any parameters already in the URL.
            val targetUrl =
                Uri.parse(url)
                    .buildUpon()
                    .appendQueryParameter("language", selectedLanguage.code)
                    .build()
                    .toString()
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl))
            // ACTION_VIEW leaves the choice of app to the system; any exception thrown here, for
            // example when nothing can handle the URI, is caught and leaves the dialog unchanged.
            startActivity(intent)
        } catch (e: Exception) {
            // 无法打开URL
        }
    }

    private fun setupLanguageSwitch() {
        // When the switch is disabled, the button is hidden and gets no click listener, so the
        // popup can only be reached when the switch is enabled.
        if (!PrivacyManager.shouldShowLanguageSwitch()) {
            languageButton.visibility = View.GONE
            return
        }
        languageButton.visibility = View.VISIBLE
        languageButton.setOnClickListener { showLanguagePopup() }
    }

    private fun showLanguagePopup() {
        // The same check is repeated here because restoreLanguagePopupIfNeeded calls this method
        // directly, without a click.
        if (!PrivacyManager.shouldShowLanguageSwitch() || dialogStep != PrivacyDialogStep.PRIVACY) {
            return
        }
        // Dismissing an older popup fires its dismiss listener, which clears the flag; the flag is
        // set true again further down.
        languagePopup?.dismiss()

        val listContainer = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            background = languagePopupBackground()
        }
        PrivacyLanguage.values().forEach { language ->
            val itemView = TextView(this).apply {
                text = language.optionText
                textSize = 14f
                setTextColor(Color.parseColor("#333333"))
                gravity = Gravity.CENTER
                // Only the row of the current language gets the selected background; the list is
                // rebuilt on every open, so this highlight is never stale.
                background = languageOptionBackground(language == selectedLanguage)
                setOnClickListener {
                    selectedLanguage = language
                    // Dismissing first lets the dismiss listener clear the popup flag; then the
                    // texts are redrawn in the new language and all three values are written to
                    // the intent.
                    languagePopup?.dismiss()
                    updateLocalizedText()
                    syncIntentState()
                }
            }
            listContainer.addView(itemView, LinearLayout.LayoutParams(dp(108), dp(36)))
        }

        // The true argument makes the popup focusable; together with isOutsideTouchable, a tap
        // outside closes it and runs the dismiss listener.
        val popup = PopupWindow(
            listContainer,
            dp(108),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        ).apply {
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            elevation = dp(2).toFloat()
            setOnDismissListener {
                isLanguagePopupShowing = false
                syncIntentState()
            }
        }
        isLanguagePopupShowing = true
        syncIntentState()
        // The negative x offset shifts the popup, which is dp(108) wide, to the left of the
        // button's left edge.
        popup.showAsDropDown(languageButton, -dp(72), dp(2))
        languagePopup = popup
    }

    private fun restoreLanguagePopupIfNeeded() {
        if (!isLanguagePopupShowing || dialogStep != PrivacyDialogStep.PRIVACY) return
        // Posting to the anchor view delays the show until after the view is attached, since
        // showAsDropDown needs an anchor in the window; the check inside skips the show if the
        // activity is closing by then.
        languageButton.post {
            if (!isFinishing && !isDestroyed) {
                showLanguagePopup()
            }
        }
    }

    private fun updateLocalizedText() {
        // Every visible string is fetched again for selectedLanguage, so after a language switch
        // no text from the old language remains.
        val privacyContent = PrivacyManager.getPrivacyContent(this, selectedLanguage)
        languageButton.text = selectedLanguage.buttonText
        tvTitle.text = PrivacyManager.getPrivacyTitle(this, selectedLanguage)
        setupPrivacyLinks(tvMessage, privacyContent)
        btnAccept.text = PrivacyManager.getPrivacyString(this, selectedLanguage, R.string.privacy_btn_agree)
        // Each landscape button copies its portrait twin's text, so the portrait assignment must
        // come first.
        landscapeBtnAccept.text = btnAccept.text
        btnDecline.text = PrivacyManager.getPrivacyString(this, selectedLanguage, R.string.privacy_btn_disagree)
        landscapeBtnDecline.text = btnDecline.text
        reconfirmTvTitle.text = PrivacyManager.getPrivacyString(this, selectedLanguage, R.string.privacy_reconfirm_title)
        reconfirmTvMessage.text = PrivacyManager.getPrivacyString(this, selectedLanguage, R.string.privacy_reconfirm_content)
        reconfirmBtnReturn.text = PrivacyManager.getPrivacyString(this, selectedLanguage, R.string.privacy_reconfirm_btn_back)
        reconfirmLandscapeBtnReturn.text = reconfirmBtnReturn.text
        reconfirmBtnDecline.text = PrivacyManager.getPrivacyString(this, selectedLanguage, R.string.privacy_reconfirm_btn_disagree)
        reconfirmLandscapeBtnDecline.text = reconfirmBtnDecline.text
    }

    private fun setupPrivacyLinks(tvMessage: TextView, privacyContent: String) {
        val privacyUrl = PrivacyManager.getPrivacyUrl()
        val termsUrl = PrivacyManager.getTermsUrl()
        val childUrl = PrivacyManager.getChildUrl()
        val linkTitles = PrivacyLanguageManager.linkTitles(selectedLanguage)
        val spannableString = SpannableString(privacyContent)
        // Each call links only the first occurrence of its title; a title that is not in the
        // content leaves the text unlinked.
        setClickableSpan(spannableString, privacyContent, linkTitles.privacy, privacyUrl)
        setClickableSpan(spannableString, privacyContent, linkTitles.terms, termsUrl)
        setClickableSpan(spannableString, privacyContent, linkTitles.child, childUrl)
        // A transparent highlight hides the colored box that would otherwise flash on a tapped
        // link.
        tvMessage.highlightColor = Color.TRANSPARENT
        tvMessage.text = spannableString
        // Without LinkMovementMethod, the TextView would not send taps to ClickableSpan.onClick.
        tvMessage.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setClickableSpan(
        spannableString: SpannableString,
        content: String,
        title: String,
        url: String
    ) {
        // 找到标题在内容中的起始位置
        val startIndex = content.indexOf(title)
        if (startIndex < 0) {
            return
        }
        val endIndex = startIndex + title.length
        // 添加点击 Span
        spannableString.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openUrl(url)
                }

                // Link text is drawn in a fixed color with no underline, whatever the TextView's
                // own text color is.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false // 去掉下划线
                    ds.color = Color.parseColor("#000fff") // 设置链接颜色（蓝色）
                }
            },
            startIndex,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    private fun languagePopupBackground(): GradientDrawable {
        return GradientDrawable().apply {
            setColor(Color.WHITE)
            setStroke(dp(1), Color.parseColor("#888888"))
            cornerRadius = dp(4).toFloat()
        }
    }

    private fun languageOptionBackground(selected: Boolean): GradientDrawable {
        return GradientDrawable().apply {
            setColor(if (selected) Color.parseColor("#F2F2F2") else Color.WHITE)
            setStroke(dp(1), Color.parseColor("#CCCCCC"))
            cornerRadius = dp(2).toFloat()
        }
    }

    private fun dp(value: Int): Int {
        // Rounds to the nearest pixel. For example, at density 1.5, dp(1) gives 1.5 + 0.5 = 2.0,
        // which is 2 px.
        return (value * resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * 发送结果并关闭Activity
     */
    private fun sendResultAndFinish(agreed: Boolean) {
        Logger.logInfo("$TAG=>sendResultAndFinish - agreed:$agreed")
        // PrivacyManager records the choice before the listener hears it, and the listener is
        // cleared afterwards, so a later call finds null and sends nothing.
        PrivacyManager.handleUserChoice(this, agreed)
        mPrivacyListener?.onConfirm(agreed)
        mPrivacyListener = null
        finish()
    }

    /**
     * 显示重新确认视图
     */
    private fun showReConfirmView() {
        Logger.logInfo("$TAG=>showReConfirmView")
        // The popup is closed here because it is only allowed on the privacy step; showPrivacyView
        // does not reopen it.
        languagePopup?.dismiss()
        dialogStep = PrivacyDialogStep.RECONFIRM
        syncIntentState()
        applyDialogStep()
        adjustDialogCards()
    }

    /**
     * 显示隐私协议视图（从重新确认返回）
     */
    private fun showPrivacyView() {
        Logger.logInfo("$TAG=>showPrivacyView - 返回查看协议")
        dialogStep = PrivacyDialogStep.PRIVACY
        syncIntentState()
        applyDialogStep()
        adjustDialogCards()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent comes first, so that syncIntentState below writes into the new intent rather
        // than the old one.
        setIntent(intent)
        // There is no saved bundle here, so only the intent's step is used.
        dialogStep = PrivacyDialogLayoutSpec.restoreDialogStep(null, intent?.getStringExtra(KEY_DIALOG_STEP))
        intent?.let {
            if (it.hasExtra(KEY_LANGUAGE_CODE)) {
                // The language changes only if the extra is present; otherwise the current
                // selection stays.
                selectedLanguage = PrivacyLanguage.fromCode(it.getStringExtra(KEY_LANGUAGE_CODE))
            }
        }
        isLanguagePopupShowing = intent?.getBooleanExtra(KEY_LANGUAGE_POPUP_VISIBLE, false) ?: false
        updateLocalizedText()
        Logger.logInfo("$TAG=>onNewIntent - dialogStep:$dialogStep, language:$selectedLanguage, languagePopup:$isLanguagePopupShowing")
        syncIntentState()
        applyDialogStep()
        adjustDialogCards()
        restoreLanguagePopupIfNeeded()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(KEY_DIALOG_STEP, PrivacyDialogLayoutSpec.saveDialogStep(dialogStep))
        outState.putString(KEY_LANGUAGE_CODE, selectedLanguage.code)
        outState.putBoolean(KEY_LANGUAGE_POPUP_VISIBLE, isLanguagePopupShowing)
        // The same state also goes into the intent, so both restore paths in initView agree.
        syncIntentState()
        super.onSaveInstanceState(outState)
    }

    private fun syncIntentState() {
        // Returns without doing anything if the activity has no intent.
        val currentIntent = intent ?: return
        currentIntent.putExtra(KEY_DIALOG_STEP, PrivacyDialogLayoutSpec.saveDialogStep(dialogStep))
        currentIntent.putExtra(KEY_LANGUAGE_CODE, selectedLanguage.code)
        currentIntent.putExtra(KEY_LANGUAGE_POPUP_VISIBLE, isLanguagePopupShowing)
        setIntent(currentIntent)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the layout is adjusted again after returning from a browser
        // opened by a link.
        adjustDialogCards() // 确保在Activity恢复时适配一次布局
    }

    override fun onDestroy() {
        LangUtil.removeLanguageChangeListener(languageChangeListener)
        languagePopup?.setOnDismissListener(null)
        languagePopup?.dismiss()
        languagePopup = null
        super.onDestroy()
    }

    /**
     * Android calls this only for configuration changes the activity handles itself; otherwise the
     * activity is recreated and its state comes back through initView.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Logger.logInfo("$TAG=>onConfigurationChanged - newConfig: $newConfig")
        adjustDialogCards()
    }

    /**
     * 应用当前对话框状态，更新UI显示
     */
    private fun applyDialogStep() {
        // Returns with no effect if called before initView has assigned the cards.
        if (!::dialogCard.isInitialized || !::reconfirmDialogCard.isInitialized) return
        // Exactly one card is visible at a time; each step shows its own card and hides the other.
        when (dialogStep) {
            PrivacyDialogStep.PRIVACY -> {
                dialogCard.visibility = View.VISIBLE
                reconfirmDialogCard.visibility = View.GONE
            }
            PrivacyDialogStep.RECONFIRM -> {
                dialogCard.visibility = View.GONE
                reconfirmDialogCard.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 适配弹框布局
     */
    private fun adjustDialogCards() {
        if (!::dialogCard.isInitialized || !::reconfirmDialogCard.isInitialized) return
        // Layout adaptation is left entirely to the controller, which works on the root view that
        // initView passed to it.
        layoutController?.update()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 拦截所有按键事件，包括返回键
        return true
    }
}
