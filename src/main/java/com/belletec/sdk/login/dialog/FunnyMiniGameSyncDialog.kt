/*
 * Shows a non-cancellable two-step dialog in which the user either creates a new account, or links
 * an existing one through mini game login, and each choice is reported to a listener supplied by
 * the caller. Callers open it through start, which injects the listener, the game name and an
 * optional Bundle captured earlier before the fragment is shown. onCreateDialog builds the view,
 * wires the buttons and then replays that Bundle through onRestoreState. Step two keeps its state
 * only in the views: the continue button's enabled flag doubles as the login toggle, which
 * onCaptureState reads and onRestoreState writes back.
 */
package com.belletec.sdk.login.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.belletec.sdk.core.interfaces.ISdkDialogStateProvider
import com.belletec.sdk.core.ui.BaseDialog
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.UIUtil
import com.belletec.sdk.core.utils.gone
import com.belletec.sdk.core.utils.visible
import com.belletec.sdk.login.databinding.DialogMiniGameSyncBinding
import com.belletec.sdk.resource.R

class FunnyMiniGameSyncDialog : DialogFragment(), ISdkDialogStateProvider {
    private lateinit var binding: DialogMiniGameSyncBinding
    private lateinit var miniGameSyncDialog:BaseDialog

    /**
     * Set only by start. A fragment rebuilt through the no-arg constructor keeps it null, and the
     * safe calls then skip every callback.
     */
    private var listener: IOnClickListener? = null
    private var gameName: String = ""
    /**
     * Used once in onCreateDialog and then cleared, so a later rebuild of the dialog on the same
     * instance does not replay it.
     */
    private var restoredStateBundle: Bundle? = null

    /** 点击回调 */
    interface IOnClickListener {
        fun onCreateNew()
        fun onBindExist()
        fun onGoMiniGameLogin():Boolean
        fun onMiniGameContinue()
        fun onCancel()
    }

    companion object {
        private const val TAG = "FunnyMiniGameSyncDialog"
        const val STATE_CURRENT_STEP = "mini_game_sync_current_step"
        const val STATE_TOGGLE_ON = "mini_game_sync_toggle_on"
        const val STATE_GAME_NAME = "mini_game_sync_game_name"
        const val STATE_DIALOG_SHOWING = "mini_game_sync_dialog_showing"

        fun start(activity: AppCompatActivity, gameName: String, listener: IOnClickListener) {
            start(activity, gameName, listener, null)
        }

        /**
         * restoredState is meant to be a Bundle filled by onCaptureState. Null leaves the dialog
         * at step one with the toggle off.
         */
        fun start(activity: AppCompatActivity, gameName: String, listener: IOnClickListener, restoredState: Bundle?) {
            val dialog =
                FunnyMiniGameSyncDialog().apply {
                    this.listener = listener
                    this.gameName = gameName
                    this.restoredStateBundle = restoredState
                }
            dialog.show(activity.supportFragmentManager, TAG)
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DialogMiniGameSyncBinding.inflate(layoutInflater)

        miniGameSyncDialog = BaseDialog(requireActivity(), R.style.FunnyDialogActivityTheme).apply {
            setContentView(binding.root)
            setCanceledOnTouchOutside(false)
        }

        isCancelable = false
        UIUtil.setGlobalDlgWindowFeature(miniGameSyncDialog.window)

        // 步骤一通知提示
        showStepOne()
        binding.tvWarmTipSummary.text = LangUtil.getFunnyString(
            requireContext(),
            R.string.funny_warm_tip_summary,
            gameName
        )

        binding.btnCreateNew.setOnClickListener {
            listener?.onCreateNew()
            dismiss()
        }

        binding.btnBindExist.setOnClickListener {
            listener?.onBindExist()
            // Unlike create-new, linking an existing account keeps the dialog open and moves to
            // step two, which always starts with the toggle off.
            showStepTwo()
        }

        binding.btnMiniGameLogin.setOnClickListener {
            // The listener's boolean result drives the toggle. True turns it on and enables
            // continue; false or a null listener turns it off and shows the failure toast.
            if(listener?.onGoMiniGameLogin() == true){
                updateToggleDrawable(true)
                binding.btnMiniGameContinue.isEnabled = true // 启用继续按钮
            }else{
                updateToggleDrawable(false)
                Toast.makeText(requireContext(), LangUtil.getFunnyString(requireContext(), R.string.funny_mini_game_login_failed),Toast.LENGTH_SHORT).show()
            }
        }

        binding.btnMiniGameContinue.setOnClickListener {
            //通知登录
            listener?.onMiniGameContinue()
            dismiss()
        }

        binding.btnBack.setOnClickListener {
            //返回
            listener?.onCancel()
            dismiss()
        }

        // Goes back to step one without notifying the listener. The toggle is reset the next time
        // step two is shown.
        binding.btnSyncBack.setOnClickListener { showStepOne() }

        // 恢复状态
        restoredStateBundle?.let {
            // Runs after the buttons are wired and step one is shown, so a saved step two
            // overrides that default.
            onRestoreState(it)
            restoredStateBundle = null
        }

        return miniGameSyncDialog
    }

    private fun showStepOne() {
        binding.rclSyncStepOne.visible()
        binding.rclSyncStepTwo.gone()
    }

    private fun showStepTwo() {
        binding.rclSyncStepOne.gone()
        binding.rclSyncStepTwo.visible()
        updateToggleDrawable(false)
    }

    /**
     * Keeps the two buttons mutually exclusive: one of login and continue is enabled with the
     * default tint, and the other is disabled. The disabled tint is applied only while a context
     * is attached.
     */
    private fun updateToggleDrawable(state: Boolean) {
        binding.btnMiniGameLogin.iconGravity = 2
        if (state) {
            // 开关开启
            binding.btnMiniGameLogin.setIconResource(R.drawable.ic_sync_login_toggle_on)
            binding.btnMiniGameLogin.isEnabled = false
            binding.btnMiniGameContinue.isEnabled = true

            // 设置按钮背景为disable色
            context?.let { ctx ->
                binding.btnMiniGameLogin.backgroundTintList = ContextCompat.getColorStateList(ctx, R.color.funny_login_btn_disabled)
            }
            // 另一个按钮恢复默认背景
            binding.btnMiniGameContinue.backgroundTintList = null
        } else {
            // 开关关闭
            binding.btnMiniGameLogin.setIconResource(R.drawable.ic_sync_login_toggle_off)
            binding.btnMiniGameLogin.isEnabled = true
            binding.btnMiniGameContinue.isEnabled = false

            // 继续按钮设置disable背景
            context?.let { ctx ->
                binding.btnMiniGameContinue.backgroundTintList = ContextCompat.getColorStateList(ctx, R.color.funny_login_btn_disabled)
            }
            // 登录按钮恢复默认背景
            binding.btnMiniGameLogin.backgroundTintList = null
        }
    }

    override fun onCaptureState(outState: Bundle) {
        // Step one's visibility decides the step, and anything other than VISIBLE counts as step
        // two. Example: step two with the toggle on saves step 2 and toggle true.
        val currentStepVisibility = binding.rclSyncStepOne.visibility
        val currentStep = if (currentStepVisibility == View.VISIBLE) 1 else 2
        outState.putInt(STATE_CURRENT_STEP, currentStep)
        
        if (currentStep == 2) {
            // 判断当前状态
            val toggleIsOn = binding.btnMiniGameContinue.isEnabled
            outState.putBoolean(STATE_TOGGLE_ON, toggleIsOn)
        }
    }

    override fun onRestoreState(state: Bundle) {
        val currentStep = state.getInt(STATE_CURRENT_STEP, 1)
        if (currentStep == 2) {
            // showStepTwo resets the toggle to off, so a saved on state has to be reapplied after
            // it. A missing step key defaults to 1 and leaves step one showing.
            showStepTwo()
            if (state.getBoolean(STATE_TOGGLE_ON, false)) {
                updateToggleDrawable(true)
            }
        }
    }

}
