/*
 * Shows a two-step dialog that cannot be cancelled, where the user either creates a new account or
 * binds an existing one through a mini-game login, and reports each choice to a Listener. Step one
 * offers create-new, bind-existing and back. Bind-existing switches to step two, where login must
 * succeed before continue is enabled. setupContent must run before show because it inflates the
 * binding that every other method reads, and the companion show keeps that order.
 */
package com.belletec.sdk.login.ui

import android.app.Activity
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.belletec.sdk.core.ui.BaseDialog
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.UIUtil
import com.belletec.sdk.core.utils.gone
import com.belletec.sdk.core.utils.visible
import com.belletec.sdk.login.databinding.DialogMiniGameSyncBinding
import com.belletec.sdk.resource.R

internal class MiniGameSyncWindow (
    private val activity: Activity,
    private val gameName: String,
    private val listener: Listener,
) : BaseDialog(activity, R.style.FunnyDialogActivityTheme) {

    internal interface Listener {
        fun onCreateNew()
        fun onBindExist()
        /**
         * Returns true on success. The click handler uses the result synchronously: true turns the
         * toggle on, and false shows a toast and leaves continue disabled.
         */
        fun onGoMiniGameLogin(): Boolean
        fun onMiniGameContinue()
        fun onCancel()
    }

    companion object {
        private const val TAG = "MiniGameSyncWindow"

        fun show(activity: Activity, gameName: String, listener: Listener): MiniGameSyncWindow {
            val window = MiniGameSyncWindow(activity, gameName, listener)
            window.setupContent()
            window.show()
            return window
        }
    }

    /**
     * Assigned only in setupContent, so any step or toggle call made before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: DialogMiniGameSyncBinding

    internal fun setupContent() {
        binding = DialogMiniGameSyncBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setCanceledOnTouchOutside(false)
        // Outside touches and the back key cannot close the dialog. Only create-new, continue and
        // back close it, and each calls the listener before dismissing.
        setCancelable(false)
        UIUtil.setGlobalDlgWindowFeature(window)

        showStepOne()

        binding.tvWarmTipSummary.text = LangUtil.getFunnyString(activity, R.string.funny_warm_tip_summary, gameName)

        binding.btnCreateNew.setOnClickListener {
            listener.onCreateNew()
            dismiss()
        }
        binding.btnBindExist.setOnClickListener {
            listener.onBindExist()
            showStepTwo()
        }
        binding.btnMiniGameLogin.setOnClickListener {
            val success = listener.onGoMiniGameLogin()
            if (success) {
                updateToggleDrawable(on = true)
                binding.btnMiniGameContinue.isEnabled = true
            } else {
                updateToggleDrawable(on = false)
                Toast.makeText(
                    activity,
                    LangUtil.getFunnyString(activity, R.string.funny_mini_game_login_failed),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        binding.btnMiniGameContinue.setOnClickListener {
            listener.onMiniGameContinue()
            dismiss()
        }
        // Continue becomes enabled only after a successful mini-game login.
        binding.btnMiniGameContinue.isEnabled = false

        binding.btnBack.setOnClickListener {
            listener.onCancel()
            dismiss()
        }
        binding.btnSyncBack.setOnClickListener {
            // Going back does not notify the listener. Pressing bind-existing again calls
            // onBindExist again and resets the toggle to off.
            showStepOne()
        }
    }

    private fun showStepOne() {
        binding.rclSyncStepOne.visible()
        binding.rclSyncStepTwo.gone()
    }

    private fun showStepTwo() {
        binding.rclSyncStepOne.gone()
        binding.rclSyncStepTwo.visible()
        updateToggleDrawable(on = false)
    }

    /**
     * Keeps the two buttons opposite: on disables login and enables continue, off does the
     * reverse. The disabled button gets the grey tint, and the other has its tint override
     * cleared.
     */
    private fun updateToggleDrawable(on: Boolean) {
        binding.btnMiniGameLogin.iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
        if (on) {
            binding.btnMiniGameLogin.setIconResource(R.drawable.ic_sync_login_toggle_on)
            binding.btnMiniGameLogin.isEnabled = false
            binding.btnMiniGameContinue.isEnabled = true
            binding.btnMiniGameLogin.backgroundTintList = ContextCompat.getColorStateList(activity, R.color.funny_login_btn_disabled)
            binding.btnMiniGameContinue.backgroundTintList = null
        } else {
            binding.btnMiniGameLogin.setIconResource(R.drawable.ic_sync_login_toggle_off)
            binding.btnMiniGameLogin.isEnabled = true
            binding.btnMiniGameContinue.isEnabled = false
            binding.btnMiniGameContinue.backgroundTintList = ContextCompat.getColorStateList(activity, R.color.funny_login_btn_disabled)
            binding.btnMiniGameLogin.backgroundTintList = null
        }
    }
}
