/*
 * Shows a notice that cannot be cancelled, offering either to reactivate the account with a
 * revoke-delete-account request or to switch to another account. start creates the fragment,
 * stores the message and listener, and shows it. onCreateDialog then builds a BaseDialog around
 * the inflated layout, wires both buttons and fills the text through configTip. The loading
 * overlay lives in loadingDialog, which showLoading and hideLoading share. Every dismiss also
 * finishes the hosting activity.
 */
package com.belletec.sdk.core.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.databinding.DialogCooldownTipsBinding
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.login.request.PostRevokeDeleteAccountRequest
import com.belletec.sdk.core.network.RequestHttpManager
import com.belletec.sdk.core.utils.ToastUtil
import com.belletec.sdk.core.utils.UIUtil
import com.belletec.sdk.core.utils.gone
import com.belletec.sdk.core.utils.visible
import com.belletec.sdk.resource.R

class FunnyCooldownTipsDialog: DialogFragment() {

    companion object {

        const val TAG = "FunnyCooldownTipsDialog"

        /**
         * msg and listener must be assigned before show, because onCreateDialog reads them when
         * the fragment builds its dialog.
         */
        internal fun start(activity: AppCompatActivity, msg: String, listener: IOnClickListener) {
            val dialog = FunnyCooldownTipsDialog()
            dialog.msg = msg
            dialog.listener = listener
            dialog.show(activity.supportFragmentManager, TAG)
        }

    }

    private var msg: String = ""
    internal var listener: IOnClickListener? = null

    private var loadingDialog: LoadingDialog? = null
    private lateinit var binding: DialogCooldownTipsBinding
    private lateinit var cooldownDialog: BaseDialog

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DialogCooldownTipsBinding.inflate(layoutInflater)
        // Turning off outside touch here and setting isCancelable below blocks both tap-outside
        // and back-press dismissal, so only the two buttons close the notice.
        cooldownDialog = BaseDialog(requireActivity(), R.style.FunnyDialogActivityTheme)
        cooldownDialog.apply {
            setContentView(binding.root)
            setCanceledOnTouchOutside(false)
        }
        this.isCancelable = false
        UIUtil.setGlobalDlgWindowFeature(cooldownDialog.window)

        binding.apply {
            // The request runs asynchronously. Both callbacks hide the loading overlay. Success
            // closes the notice and reports onReactivated, while failure shows the server error
            // message as a toast and keeps the notice open so the user can try again.
            btnCooldownReactivate.setOnClickListener {
                showLoading()
                val request = PostRevokeDeleteAccountRequest()
                RequestHttpManager.request(request, object : IHttpListener {
                    override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
                        hideLoading()
                        ToastUtil.showToast(cooldownDialog.context, serviceError.message)
                    }

                    override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
                        hideLoading()
                        dismiss()
                        listener?.onReactivated()
                    }

                })
            }

            btnCooldownSwitch.setOnClickListener {
                listener?.onSwitchAccount()
                dismiss()
            }
        }

        configTip()
        return cooldownDialog
    }

    /**
     * Closing the dialog by either button also closes the activity that shows it. The reactivate
     * answer may come after the activity has saved its state, and the activity finishes anyway,
     * so the state loss is allowed.
     */
    override fun dismiss() {
        super.dismissAllowingStateLoss()
        activity?.finish()
    }

    /**
     * An empty msg shows the default cooldown alert and the comment line. Any other msg replaces
     * the summary and hides the comment. For example, start(activity, "", l) gives the default
     * text.
     */
    private fun configTip() {
        msg.apply {
            if (isEmpty()) {
                binding.tvCooldownSummary.text = getString(R.string.funny_login_cooldown_alert)
                binding.tvCooldownComment.visible()
            } else {
                binding.tvCooldownSummary.text = msg
                binding.tvCooldownComment.gone()
            }
        }
    }

    private fun showLoading() {
        // Returns early while an overlay is already showing, so repeated taps never stack a second
        // loading dialog.
        if (loadingDialog != null) return

        loadingDialog = LoadingDialog.getLoadingDialog(requireActivity())
        loadingDialog?.show()
    }

    internal fun hideLoading() {
        loadingDialog?.dismiss()
        // Clearing the reference lets the next showLoading create a fresh overlay instead of
        // returning early.
        loadingDialog = null
    }

    /**
     * Implemented by the caller to react to the user's choice. Each method is called once per
     * button tap.
     */
    interface IOnClickListener {

        fun onReactivated()

        fun onSwitchAccount()
    }
}
