/*
 * Runs a two-step phone binding dialog: step one collects a phone number, and step two shows a
 * verification summary with that number masked. Both steps live in one inflated layout, and
 * switching between them only toggles which container is visible, so text typed in step one is
 * still there after going back.
 */
package com.belletec.sdk.login.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.DialogFragment
import com.belletec.sdk.core.ui.BaseDialog
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.UIUtil
import com.belletec.sdk.core.utils.gone
import com.belletec.sdk.core.utils.invisible
import com.belletec.sdk.core.utils.visible
import com.belletec.sdk.login.databinding.DialogBindBinding
import com.belletec.sdk.login.utils.PhoneNumberUtil
import com.belletec.sdk.resource.R

class FunnyBindDialog : DialogFragment() {
    private lateinit var bindDialog: BaseDialog
    private lateinit var binding: DialogBindBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DialogBindBinding.inflate(layoutInflater)

        bindDialog = BaseDialog(
            requireActivity(),
            R.style.FunnyDialogActivityTheme).apply {
            setContentView(binding.root)
            setCanceledOnTouchOutside(false)
        }

        // Together with setCanceledOnTouchOutside(false), this stops the back key and outside
        // touches from dismissing the dialog, so only the layout's own buttons change what it
        // shows.
        isCancelable = false
        UIUtil.setGlobalDlgWindowFeature(bindDialog.window)

        // Step one is forced on every creation, so a recreated dialog always restarts at the phone
        // input.
        switchToStepOne()

        binding.btnBack.setOnClickListener {
            switchToStepOne()
        }
        binding.btnBindNext.setOnClickListener {
            val phoneInput = binding.etBindPhoneField.text.toString()
            if (phoneInput.isBlank() || !PhoneNumberUtil.checkPhoneNumberValid(phoneInput)) {
                // A rejected input only swaps the field background to the failure drawable and
                // returns, so the dialog stays on step one.
                binding.etBindPhoneField.background = AppCompatResources.getDrawable(requireContext(), R.drawable.new_input_failure)
                return@setOnClickListener
            }
            switchToStepTwo(phoneInput)
        }
        binding.btnBindVerifySendCode.setOnClickListener {

        }

        return bindDialog
    }

    private fun switchToStepOne() {
        binding.rclStepOne.visible()
        binding.rclStepTwo.gone()
    }

    private fun switchToStepTwo(phoneNum: String) {
        // The number is masked before it is formatted into the localized summary, and the unmasked
        // value is not kept in any field.
        val maskedPhone = PhoneNumberUtil.maskPhoneNumber(phoneNum)
        binding.rclStepOne.gone()
        binding.rclStepTwo.visible()
        binding.tvBindVerifyErrorTip.invisible()
        binding.tvBindVerifySummary.text = LangUtil.getFunnyString(
            requireContext(),
            R.string.funny_bind_phone_verify_summary,
            maskedPhone
        )
    }

    companion object {
        private const val TAG = "FunnyBindDialog"
    }

}
