/*
 * Shows a full-screen consent dialog that cannot be cancelled, with two panels: a privacy panel
 * that has clickable policy links and an optional language picker, and a reconfirm panel that
 * appears after the user declines. Three pieces of state (the current step, the selected language
 * and whether the language popup is open) are seeded from the constructor. Each change to them is
 * reported through the matching callback, in the same form the constructor accepts. onCreate binds
 * the views and registers a language listener, then initView applies text, step and layout. The
 * buttons move between the two steps, and the final accept or decline goes through
 * sendResultAndDismiss, which also removes the listener.
 */
package com.belletec.sdk.privacy.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.view.WindowCompat

import com.belletec.sdk.core.privacy.FunnyPrivacyListener
import com.belletec.sdk.core.privacy.PrivacyLanguage
import com.belletec.sdk.core.privacy.PrivacyLanguageManager
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.privacy.PrivacyDialogRecoveryManager
import com.belletec.sdk.privacy.PrivacyManager
import com.belletec.sdk.privacy.R as PrivacyR
import com.belletec.sdk.resource.R

/**
 * The initial step, language and popup flag set the starting state without firing any callback.
 * onStepChanged, onLanguageChanged and onLanguagePopupChanged fire only on later changes, and
 * onCompleted fires once, just before dismissal.
 */
class PrivacyDialog internal constructor(
    private val activity: Activity,
    private val privacyListener: FunnyPrivacyListener,
    initialStep: PrivacyDialogStep = PrivacyDialogStep.PRIVACY,
    initialLanguage: PrivacyLanguage = PrivacyLanguageManager.defaultLanguage(activity),
    initialLanguagePopup: Boolean = false,
    private val onStepChanged: (PrivacyDialogStep) -> Unit = {},
    private val onLanguageChanged: (PrivacyLanguage) -> Unit = {},
    private val onLanguagePopupChanged: (Boolean) -> Unit = {},
    private val onCompleted: () -> Unit = {}
) : Dialog(activity, R.style.PrivacyDialogFullscreen) {

    // 主隐私面板
    private lateinit var dialogCard: View
    private lateinit var tvTitle: TextView
    private lateinit var tvMessage: TextView
    private lateinit var languageButton: TextView
    private lateinit var btnAccept: Button
    private lateinit var btnDecline: Button
    // The landscape buttons always show the same text as their portrait counterparts;
    // updateLocalizedText copies it after setting the portrait text.
    private lateinit var landscapeBtnAccept: Button
    private lateinit var landscapeBtnDecline: Button

    // 二次确认面板
    private lateinit var reconfirmDialogCard: View
    private lateinit var reconfirmTvTitle: TextView
    private lateinit var reconfirmTvMessage: TextView
    private lateinit var reconfirmBtnReturn: Button
    private lateinit var reconfirmBtnDecline: Button
    private lateinit var reconfirmLandscapeBtnReturn: Button
    private lateinit var reconfirmLandscapeBtnDecline: Button

    // When this is RECONFIRM, the language popup cannot open, because showLanguagePopup returns
    // early.
    private var dialogStep: PrivacyDialogStep = initialStep
    private var selectedLanguage: PrivacyLanguage = initialLanguage
    // Holds the last popup created, so a new popup, a step change or a language pick can dismiss
    // it.
    private var languagePopup: PopupWindow? = null
    private var isLanguagePopupShowing = initialLanguagePopup
    private var layoutController: PrivacyDialogLayoutController? = null

    // Runs its body on the UI thread because it rewrites view text. It discards any language
    // picked in the popup and replaces it with PrivacyLanguageManager.defaultLanguage, then
    // reports the result the same way a popup pick does.
    private val languageChangeListener: (LangUtil.LanguageState) -> Unit = {
        activity.runOnUiThread {
            selectedLanguage = PrivacyLanguageManager.defaultLanguage(activity)
            updateLocalizedText()
            onLanguageChanged(selectedLanguage)
        }
    }

    // requestWindowFeature must run before setContentView, because Android rejects feature
    // requests once content has been added.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(PrivacyR.layout.activity_privacy)

        // 强弹协议弹窗，禁止点击外部/系统按钮取消和关闭。
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Returning true consumes every key event, the back key included, so no key press can
        // close the dialog.
        setOnKeyListener { _, _, _ -> true }
        // This listener is registered here and removed only in dismiss, so each created dialog
        // must end in dismiss to detach it from LangUtil.
        LangUtil.addLanguageChangeListener(languageChangeListener)
        initView()
    }

    // Makes the window transparent, full size and edge to edge each time the dialog starts, then
    // relays out the cards for the resulting window.
    override fun onStart() {
        super.onStart()
        val window = window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // With decor fitting turned off, content draws under the status and navigation bars;
            // the transparent bar colours below then let the dialog background show through.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            @Suppress("DEPRECATION")
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )
            @Suppress("DEPRECATION")
            window.statusBarColor = Color.TRANSPARENT
            @Suppress("DEPRECATION")
            window.navigationBarColor = Color.TRANSPARENT
            // These contrast properties exist only from Android Q onward; clearing them stops the
            // system from adding a scrim behind transparent bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.isStatusBarContrastEnforced = false
                window.isNavigationBarContrastEnforced = false
            }
            // On R and later, ALWAYS lets content extend into cutouts on every edge. On P and Q,
            // the closest mode available is SHORT_EDGES.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.attributes = window.attributes.apply {
                    @Suppress("DEPRECATION")
                    layoutInDisplayCutoutMode =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                        } else {
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                        }
                }
            }
            val insetsController = WindowCompat.getInsetsController(window, window.decorView)
            // false requests light bar icons, meant for a dark backdrop.
            insetsController.isAppearanceLightStatusBars = false
            insetsController.isAppearanceLightNavigationBars = false
        }
        adjustDialogCards()
    }

    // Every view must be bound before updateLocalizedText writes to it, and layoutController must
    // exist before adjustDialogCards, which otherwise does nothing.
    private fun initView() {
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
        layoutController = PrivacyDialogLayoutController(
            findViewById(PrivacyR.id.privacyFlMain)
        )

        setupLanguageSwitch()
        updateLocalizedText()
        // The empty listeners make both cards clickable, so taps on a card are consumed by the
        // card instead of falling through to the views beneath it.
        dialogCard.setOnClickListener { }
        reconfirmDialogCard.setOnClickListener { }
        applyDialogStep()
        adjustDialogCards()
        setupButtons()
        // When the dialog is rebuilt with the popup flagged open, the popup is reopened. It is
        // posted so that showAsDropDown runs after the anchor button has been attached.
        if (dialogStep == PrivacyDialogStep.PRIVACY && isLanguagePopupShowing) {
            languageButton.post { showLanguagePopup() }
        }
    }

    private fun setupLanguageSwitch() {
        // When the switch is hidden, no click listener is set and showLanguagePopup also refuses
        // to open, so the language can change only through the LangUtil listener.
        if (!PrivacyManager.shouldShowLanguageSwitch()) {
            languageButton.visibility = View.GONE
            return
        }

        languageButton.visibility = View.VISIBLE
        languageButton.setOnClickListener { showLanguagePopup() }
    }

    // Builds a new popup each time rather than reusing one. Dismissing the previous popup first
    // fires its dismiss listener, which reports false just before this call reports true.
    private fun showLanguagePopup() {
        if (!PrivacyManager.shouldShowLanguageSwitch() || dialogStep != PrivacyDialogStep.PRIVACY) {
            return
        }
        languagePopup?.dismiss()

        val popupRoot = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            background = languagePopupBackground()
        }
        // Each option is 108dp wide, matching the popup width, so the vertical list forms a single
        // column with one row per PrivacyLanguage value.
        val optionWidth = dp(108)
        val optionHeight = dp(36)
        PrivacyLanguage.values().forEach { language ->
            popupRoot.addView(
                TextView(activity).apply {
                    text = language.optionText
                    textSize = 14f
                    setTextColor(Color.parseColor("#333333"))
                    gravity = Gravity.CENTER
                    background = languageOptionBackground(language == selectedLanguage)
                    // The option that matches selectedLanguage gets the grey background; picking
                    // an option dismisses the popup, which reports false, and then re-localizes
                    // every text.
                    setOnClickListener {
                        selectedLanguage = language
                        languagePopup?.dismiss()
                        updateLocalizedText()
                        onLanguageChanged(selectedLanguage)
                    }
                },
                LinearLayout.LayoutParams(optionWidth, optionHeight)
            )
        }

        // A focusable popup that is touchable outside closes on an outside tap, and its dismiss
        // listener keeps isLanguagePopupShowing accurate however it closes.
        val popup = PopupWindow(popupRoot, optionWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            elevation = dp(2).toFloat()
            setOnDismissListener {
                isLanguagePopupShowing = false
                onLanguagePopupChanged(false)
            }
        }
        isLanguagePopupShowing = true
        onLanguagePopupChanged(true)
        // The popup is shifted 72dp to the left of the button's left edge and 2dp below it.
        popup.showAsDropDown(languageButton, -dp(72), dp(2))
        languagePopup = popup
    }

    // Reports the flag, not the popup object; the flag is set before the popup shows and cleared
    // only by its dismiss listener.
    fun isLanguagePopupVisible(): Boolean = isLanguagePopupShowing

    // Fills the texts of both panels at once, so switching steps never shows stale text.
    private fun updateLocalizedText() {
        val privacyContent = PrivacyManager.getPrivacyContent(activity, selectedLanguage)
        languageButton.text = selectedLanguage.buttonText
        tvTitle.text = PrivacyManager.getPrivacyTitle(activity, selectedLanguage)

        setupPrivacyLinks(tvMessage, privacyContent)
        btnAccept.text =
            PrivacyManager.getPrivacyString(activity, selectedLanguage, R.string.privacy_btn_agree)
        landscapeBtnAccept.text = btnAccept.text
        btnDecline.text =
            PrivacyManager.getPrivacyString(activity, selectedLanguage, R.string.privacy_btn_disagree)
        landscapeBtnDecline.text = btnDecline.text
        reconfirmTvTitle.text =
            PrivacyManager.getPrivacyString(activity, selectedLanguage, R.string.privacy_reconfirm_title)
        reconfirmTvMessage.text =
            PrivacyManager.getPrivacyString(activity, selectedLanguage, R.string.privacy_reconfirm_content)
        reconfirmBtnReturn.text =
            PrivacyManager.getPrivacyString(activity, selectedLanguage, R.string.privacy_reconfirm_btn_back)
        reconfirmLandscapeBtnReturn.text = reconfirmBtnReturn.text
        reconfirmBtnDecline.text =
            PrivacyManager.getPrivacyString(activity, selectedLanguage, R.string.privacy_reconfirm_btn_disagree)
        reconfirmLandscapeBtnDecline.text = reconfirmBtnDecline.text
    }

    // The link titles are looked up for the selected language, so each span only attaches when the
    // localized content contains that exact localized title.
    private fun setupPrivacyLinks(tvMessage: TextView, privacyContent: String) {
        val privacyPolicy = PrivacyManager.getPrivacyUrl()
        val userAgreement = PrivacyManager.getTermsUrl()
        val childPrivacyPolicy = PrivacyManager.getChildUrl()
        val titles = PrivacyLanguageManager.linkTitles(selectedLanguage)
        val spannable = SpannableString(privacyContent)
        setClickableSpan(spannable, privacyContent, titles.privacy, privacyPolicy)
        setClickableSpan(spannable, privacyContent, titles.terms, userAgreement)
        setClickableSpan(spannable, privacyContent, titles.child, childPrivacyPolicy)

        // A transparent highlight removes the coloured flash that LinkMovementMethod would
        // otherwise draw on a tapped span.
        tvMessage.highlightColor = Color.TRANSPARENT
        tvMessage.text = spannable
        // Without a LinkMovementMethod, the TextView would not deliver touches to
        // ClickableSpan.onClick.
        tvMessage.movementMethod = LinkMovementMethod.getInstance()
    }

    // Links only the first occurrence of the title and skips it silently when the title is absent.
    // For example, content "Read Privacy Policy" with title "Privacy Policy" gives start 5 and end
    // 19.
    private fun setClickableSpan(
        spannable: SpannableString,
        content: String,
        title: String,
        url: String
    ) {
        val start = content.indexOf(title)
        if (start < 0) return
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openUrl(url)
            }

            override fun updateDrawState(ds: TextPaint) {
                // The underline is removed, and the link colour is fixed rather than taken from
                // the theme.
                ds.isUnderlineText = false
                ds.color = Color.parseColor("#000fff")
            }
        }, start, start + title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun languagePopupBackground(): GradientDrawable =
        GradientDrawable().apply {
            setColor(Color.WHITE)
            setStroke(dp(1), Color.parseColor("#888888"))
            cornerRadius = dp(4).toFloat()
        }

    private fun languageOptionBackground(selected: Boolean): GradientDrawable =
        GradientDrawable().apply {
            setColor(if (selected) Color.parseColor("#F2F2F2") else Color.WHITE)
            setStroke(dp(1), Color.parseColor("#CCCCCC"))
            cornerRadius = dp(2).toFloat()
        }

    private fun setupButtons() {
        btnAccept.setOnClickListener { sendResultAndDismiss(true) }
        landscapeBtnAccept.setOnClickListener { sendResultAndDismiss(true) }
        btnDecline.setOnClickListener { showReConfirmView() }
        landscapeBtnDecline.setOnClickListener { showReConfirmView() }
        reconfirmBtnReturn.setOnClickListener { showPrivacyView() }
        reconfirmLandscapeBtnReturn.setOnClickListener { showPrivacyView() }
        reconfirmBtnDecline.setOnClickListener { sendResultAndDismiss(false) }
        reconfirmLandscapeBtnDecline.setOnClickListener { sendResultAndDismiss(false) }
    }

    // Appends a language query parameter to the given URL, so a URL that already has a query gains
    // "&language=" plus the code, and then opens it with ACTION_VIEW. Any exception thrown here is
    // swallowed, which leaves the dialog unchanged.
    private fun openUrl(url: String) {
        try {
            val targetUrl = Uri.parse(url).buildUpon()
                .appendQueryParameter("language", selectedLanguage.code)
                .build()
            activity.startActivity(Intent(Intent.ACTION_VIEW, targetUrl))
        } catch (_: Exception) {
        }
    }

    // Rounds half up from pixels. For example, dp(72) at density 1.5 gives 108 + 0.5, which
    // truncates to 108, and dp(1) at density 2.75 gives 3.
    private fun dp(value: Int): Int {
        val density = activity.resources.displayMetrics.density
        return (value * density + 0.5f).toInt()
    }

    // The order is: store the choice with PrivacyManager, tell the listener, run onCompleted, then
    // dismiss, which also unregisters the language listener.
    private fun sendResultAndDismiss(agreed: Boolean) {
        Logger.logInfo("PrivacyDialog=>sendResultAndDismiss - agreed:$agreed")
        PrivacyManager.handleUserChoice(activity, agreed)
        privacyListener.onConfirm(agreed)
        onCompleted()
        dismiss()
    }

    private fun showReConfirmView() {
        Logger.logInfo("PrivacyDialog=>showReConfirmView")
        // The popup belongs to the privacy step only, so it is closed before the step changes.
        languagePopup?.dismiss()
        dialogStep = PrivacyDialogStep.RECONFIRM
        onStepChanged(dialogStep)
        applyDialogStep()
        adjustDialogCards()
    }

    // Returning to the privacy step does not reopen the language popup.
    private fun showPrivacyView() {
        Logger.logInfo("PrivacyDialog=>showPrivacyView - 返回查看协议")
        dialogStep = PrivacyDialogStep.PRIVACY
        onStepChanged(dialogStep)
        applyDialogStep()
        adjustDialogCards()
    }

    // Unregisters the listener before dismissing, so a language change arriving later cannot touch
    // this dialog's views. An open language popup is closed with the dialog, so its window does
    // not outlive it.
    override fun dismiss() {
        LangUtil.removeLanguageChangeListener(languageChangeListener)
        languagePopup?.dismiss()
        super.dismiss()
    }

    private fun applyDialogStep() {
        // The isInitialized checks make calls made before initView do nothing rather than throw.
        if (!::dialogCard.isInitialized || !::reconfirmDialogCard.isInitialized) return
        when (dialogStep) {
            PrivacyDialogStep.PRIVACY -> {
                dialogCard.visibility = View.VISIBLE
                reconfirmDialogCard.visibility = View.GONE
            }
            PrivacyDialogStep.RECONFIRM -> {
                dialogCard.visibility = View.GONE
                reconfirmDialogCard.visibility = View.VISIBLE
            }
            else -> {}
        }
    }

    private fun adjustDialogCards() {
        // Also runs from onStart, so the same guard applies before layoutController is used.
        if (!::dialogCard.isInitialized || !::reconfirmDialogCard.isInitialized) return
        layoutController?.update()
    }

    companion object {
        private const val TAG = "PrivacyDialog"

        /**
         * Delegates to PrivacyDialogRecoveryManager and returns whatever dialog it provides,
         * rather than constructing one here.
         */
        fun show(activity: Activity, privacyListener: FunnyPrivacyListener): PrivacyDialog {
            return PrivacyDialogRecoveryManager.show(activity, privacyListener)
        }
    }
}
