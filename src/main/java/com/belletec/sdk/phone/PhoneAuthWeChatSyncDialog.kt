/*
 * Shows a full-screen, non-cancelable dialog with two steps. The user either continues the normal
 * login or first logs in through a WeChat mini game. show reads mini-game config from the extra
 * parameters, and showSyncDialog inflates the layout under a login theme, wires the buttons and
 * picks the starting step. On step two, updateToggleDrawable keeps exactly one of the login and
 * continue buttons enabled. Every step switch is reported through onStepChanged, which, together
 * with initialStepTwo and miniGameLoggedIn, lets a caller reopen the dialog at the same step.
 */
package com.belletec.sdk.phone

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.model.unity.MiniGameModel
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.core.utils.UIUtil
import java.util.HashMap

object PhoneAuthWeChatSyncDialog {

    private const val TAG = "PhoneAuthWeChatSyncDialog"
    private const val EXTRA_WECHAT = "extra_wechat"

    /**
     * Returns null and creates no window when the activity is finishing or destroyed. The subtitle
     * game name is taken from the parsed config's name and falls back to the app name when the
     * config or its name is null. The default onMiniGameLogin opens the mini game from that same
     * config.
     */
    fun show(
        activity: Activity,
        extraParam: HashMap<String, Any?>,
        onContinueLogin: () -> Unit,
        onCancel: () -> Unit,
        onMiniGameLogin: (MiniGameModel?) -> Boolean = { param ->
            openWeChatMiniGame(activity, param)
        },
        initialStepTwo: Boolean = false,
        miniGameLoggedIn: Boolean = false,
        onStepChanged: (Boolean) -> Unit = {},
    ): Dialog? {
        if (activity.isFinishing || activity.isDestroyed) return null

        val miniGameParam = parseMiniGameParam(extraParam)
        val gameName = miniGameParam?.name ?: GlobalManager.getAppName()
        return showSyncDialog(
            activity,
            gameName,
            miniGameParam,
            onContinueLogin,
            onCancel,
            onMiniGameLogin,
            initialStepTwo,
            miniGameLoggedIn,
            onStepChanged,
        )
    }

    private fun showSyncDialog(
        activity: Activity,
        gameName: String?,
        param: MiniGameModel?,
        onContinueLogin: () -> Unit,
        onCancel: () -> Unit,
        onMiniGameLogin: (MiniGameModel?) -> Boolean,
        initialStepTwo: Boolean,
        miniGameLoggedIn: Boolean,
        onStepChanged: (Boolean) -> Unit,
    ): Dialog {
        // Declared lateinit because the back listener needs the dialog, but the dialog is built
        // only after all listeners are set; by the time a click runs, it is assigned.
        lateinit var dialog: Dialog
        // Inflating through a themed clone makes the views resolve attributes from
        // FunnyLoginActivityTheme rather than the activity's own theme.
        val themedContext = ContextThemeWrapper(
            activity,
            com.belletec.sdk.resource.R.style.FunnyLoginActivityTheme
        )
        val stylededInflater = activity.layoutInflater.cloneInContext(themedContext)
        val content = stylededInflater.inflate(
            R.layout.phone_auth_mini_game_sync_dialog,
            null
        )

        val stepOne = content.findViewById<View>(R.id.rcl_sync_step_one)
        val stepTwo = content.findViewById<View>(R.id.rcl_sync_step_two)
        val tvSubtitle = content.findViewById<TextView>(R.id.tv_warm_tip_summary)
        val btnCreateNew = content.findViewById<Button>(R.id.btn_create_new)
        val btnBindExist = content.findViewById<Button>(R.id.btn_bind_exist)
        val btnBack = content.findViewById<ImageButton>(R.id.btn_back)
        val btnSyncBack = content.findViewById<ImageButton>(R.id.btn_sync_back)
        val btnMiniGameLogin = content.findViewById<MaterialButton>(R.id.btn_mini_game_login)
        val btnStepTwoContinue = content.findViewById<Button>(R.id.btn_mini_game_continue)

        tvSubtitle.text = LangUtil.getFunnyString(
            activity,
            com.belletec.sdk.resource.R.string.funny_warm_tip_summary,
            gameName.orEmpty()
        )

        fun showStepOne() {
            stepOne.visibility = View.VISIBLE
            stepTwo.visibility = View.GONE
            onStepChanged(false)
        }

        // The default of false means entering step two without a login result leaves the continue
        // button disabled.
        fun showStepTwo(isLoggedIn: Boolean = false) {
            stepOne.visibility = View.GONE
            stepTwo.visibility = View.VISIBLE
            updateToggleDrawable(activity, btnMiniGameLogin, btnStepTwoContinue, isLoggedIn)
            onStepChanged(true)
        }

        // The create-new and continue buttons hand off to the caller without dismissing the
        // dialog, so closing it in those cases is up to onContinueLogin.
        btnCreateNew.setOnClickListener { onContinueLogin() }
        // Entering from step one always resets to the not-logged-in state, even if an earlier
        // mini-game login on step two had succeeded.
        btnBindExist.setOnClickListener { showStepTwo() }
        // The back button is the only place here that dismisses the dialog; it dismisses first and
        // then reports onCancel.
        btnBack.setOnClickListener {
            dialog.dismiss()
            onCancel()
        }
        btnSyncBack.setOnClickListener { showStepOne() }

        // On failure a toast is shown and step two is redrawn as not logged in, which re-enables
        // the mini-game button so the user can retry.
        btnMiniGameLogin.setOnClickListener {
            val success = onMiniGameLogin(param)
            if (success) {
                showStepTwo(isLoggedIn = true)
            } else {
                Toast.makeText(
                    activity,
                    LangUtil.getFunnyString(
                        activity,
                        com.belletec.sdk.resource.R.string.funny_mini_game_login_failed
                    ),
                    Toast.LENGTH_SHORT
                ).show()
                showStepTwo(isLoggedIn = false)
            }
        }

        btnStepTwoContinue.setOnClickListener { onContinueLogin() }

        // The starting step is applied before the dialog exists, so onStepChanged fires once
        // during this call, before the dialog is shown.
        if (initialStepTwo) {
            showStepTwo(isLoggedIn = miniGameLoggedIn)
        } else {
            showStepOne()
        }

        dialog = Dialog(
            activity,
            com.belletec.sdk.resource.R.style.FunnyDialogActivityTheme
        )
        // requestWindowFeature must precede setContentView. With both cancel flags false, neither
        // the system back key nor outside taps close the dialog; only the buttons in the layout
        // do.
        dialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(content)
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            show()
        }
        // Window settings are applied after show(), and MATCH_PARENT layout with a transparent
        // background lets the content fill the screen over a 0.65 dim.
        UIUtil.setGlobalDlgWindowFeature(dialog.window)
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.65f)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.CENTER)
        }
        return dialog
    }

    /**
     * When logged in, the mini-game button shows the on icon, is disabled and gets the disabled
     * tint, while continue is enabled with its tint cleared. Otherwise it is the reverse, with the
     * off icon.
     */
    private fun updateToggleDrawable(
        activity: Activity,
        miniGameLoginButton: MaterialButton,
        continueButton: Button,
        isLoggedIn: Boolean,
    ) {
        miniGameLoginButton.iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
        if (isLoggedIn) {
            miniGameLoginButton.setIconResource(com.belletec.sdk.resource.R.drawable.ic_sync_login_toggle_on)
            miniGameLoginButton.isEnabled = false
            continueButton.isEnabled = true
            miniGameLoginButton.backgroundTintList = disabledTint(activity)
            continueButton.backgroundTintList = null
        } else {
            miniGameLoginButton.setIconResource(com.belletec.sdk.resource.R.drawable.ic_sync_login_toggle_off)
            miniGameLoginButton.isEnabled = true
            continueButton.isEnabled = false
            continueButton.backgroundTintList = disabledTint(activity)
            miniGameLoginButton.backgroundTintList = null
        }
    }

    private fun disabledTint(activity: Activity) = ContextCompat.getColorStateList(
        activity,
        com.belletec.sdk.resource.R.color.funny_login_btn_disabled
    )

    /**
     * Returns false and logs a warning when the config is null or its originalId is empty;
     * otherwise returns whatever GlobalManager.openWeChatMiniGame reports.
     */
    private fun openWeChatMiniGame(
        activity: Activity,
        param: MiniGameModel?,
    ): Boolean {
        if (param == null) {
            Logger.logWarn(
                "OpenWeChatMiniGame - config is null or empty",
                TAG
            )
            return false
        }
        if (param.originalId.isEmpty()) {
            Logger.logWarn(
                "OpenWeChatMiniGame - identifier is empty",
                TAG
            )
            return false
        }
        return GlobalManager.openWeChatMiniGame(activity, param)
    }

    private fun parseMiniGameParam(
        extraParam: HashMap<String, Any?>,
    ): MiniGameModel? {
        // Returns null when the key is absent or its value is not a map. The map is round-tripped
        // through JSON to build a MiniGameModel.
        val configMap = extraParam[EXTRA_WECHAT] as? Map<*, *> ?: return null
        val json = JSONTool.toJson(configMap)
        return JSONTool.fromJson(json, MiniGameModel::class.java)
    }
}
