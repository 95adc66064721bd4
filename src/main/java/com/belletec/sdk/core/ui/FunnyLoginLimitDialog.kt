/*
 * Shows a login-restriction notice that cannot be cancelled, with the given message as its
 * summary. start stores the message and listener on a new fragment before showing it, and
 * onCreateDialog reads them when it builds the BaseDialog. The customer button only reports to the
 * listener and leaves the notice open. The switch button reports and then dismisses, which also
 * finishes the hosting activity.
 */
package com.belletec.sdk.core.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.belletec.sdk.core.databinding.DialogLoginLimitBinding
import com.belletec.sdk.core.utils.UIUtil
import com.belletec.sdk.resource.R

/*
说明:限制登录--弹窗
 */
class FunnyLoginLimitDialog : DialogFragment() {

    companion object {
        private const val TAG = "FunnyLoginLimitDialog"

        /**
         * The fields must be set before show, since onCreateDialog reads them.
         */
        internal fun start(
            activity: AppCompatActivity,
            msg: String,
            listener: IOnClickListener
        ) {
            val dialog = FunnyLoginLimitDialog()
            dialog.listener = listener
            dialog.msg = msg
            dialog.show(activity.supportFragmentManager, TAG)
        }
    }


    private lateinit var limitDialog: BaseDialog
    private lateinit var binding: DialogLoginLimitBinding

    private var msg: String = ""
    private var listener: IOnClickListener? = null


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DialogLoginLimitBinding.inflate(layoutInflater)
        limitDialog = BaseDialog(requireActivity(), R.style.FunnyDialogActivityTheme)
        limitDialog.apply {
            setContentView(binding.root)
            setCanceledOnTouchOutside(false)
        }
        // Together with setCanceledOnTouchOutside(false), this blocks back-press and outside-tap
        // dismissal, leaving the switch button as the only way to close.
        this.isCancelable = false
        UIUtil.setGlobalDlgWindowFeature(limitDialog.window)

        binding.apply {
            // No dismiss here, so the notice stays up after the customer action.
            btnLimitCustomer.setOnClickListener {
                listener?.onCustomer()
            }
            btnLimitSwitch.setOnClickListener {
                listener?.onSwitchAccount()
                dismiss()
            }
            // The message is shown exactly as given, and an empty msg leaves the summary blank.
            tvLimitSummary.text = msg
        }

        return limitDialog
    }


    /**
     * Finishing the activity here makes closing the notice also close its host.
     */
    override fun dismiss() {
        super.dismiss()
        activity?.finish()
    }

    interface IOnClickListener {
        fun onSwitchAccount()
        fun onCustomer()
    }
}
