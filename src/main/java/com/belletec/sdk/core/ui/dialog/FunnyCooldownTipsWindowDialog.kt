/*
 * Shows a cooldown notice that cannot be cancelled, with its text taken from msg or from a default
 * string. The reactivate button posts a revoke-delete-account request, and the switch button hands
 * off to the listener. setupContent must run before show because it inflates the lateinit binding;
 * the companion start does both in that order. The switch button, and the reactivate button once
 * its request succeeds, end through completeAndDismiss, which fires onCompleted at most once.
 */
package com.belletec.sdk.core.ui.dialog

import android.app.Activity
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.databinding.DialogCooldownTipsBinding
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.login.request.PostRevokeDeleteAccountRequest
import com.belletec.sdk.core.network.RequestHttpManager
import com.belletec.sdk.core.ui.BaseDialog
import com.belletec.sdk.core.ui.FunnyCooldownTipsDialog
import com.belletec.sdk.core.ui.LoadingDialog
import com.belletec.sdk.core.utils.ToastUtil
import com.belletec.sdk.core.utils.UIUtil
import com.belletec.sdk.core.utils.gone
import com.belletec.sdk.core.utils.visible
import com.belletec.sdk.resource.R

internal class FunnyCooldownTipsWindowDialog(
    private val activity: Activity,
    private val msg: String,
    private val listener: FunnyCooldownTipsDialog.IOnClickListener,
    private val onCompleted: () -> Unit = {},
) : BaseDialog(activity, R.style.FunnyDialogActivityTheme) {

    companion object {
        const val TAG = "FunnyCooldownTipsWindowDialog"

        /**
         * Builds the dialog with the default no-op onCompleted, so only callers who construct it
         * directly get a completion callback.
         */
        fun start(
            activity: Activity,
            msg: String,
            listener: FunnyCooldownTipsDialog.IOnClickListener,
        ): FunnyCooldownTipsWindowDialog {
            val dialog = FunnyCooldownTipsWindowDialog(activity, msg, listener)
            dialog.setupContent()
            dialog.show()
            return dialog
        }
    }

    private lateinit var binding: DialogCooldownTipsBinding
    // Kept so that repeated taps reuse one loading dialog; null means none is up.
    private var loadingDialog: LoadingDialog? = null
    // Guards onCompleted so that later taps or repeated dismiss paths call it only once.
    private var isCompleted = false

    internal fun setupContent() {
        binding = DialogCooldownTipsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Neither outside touches nor back close the dialog, so only a button press or an explicit
        // dismiss does.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        UIUtil.setGlobalDlgWindowFeature(window)
        binding.btnCooldownReactivate.setOnClickListener {
            showLoading()
            RequestHttpManager.request(PostRevokeDeleteAccountRequest(), object : IHttpListener {
                override fun onSuccess(
                    code: Int,
                    response: String,
                    headers: HashMap<String, Any>,
                ) {
                    hideLoading()
                    completeAndDismiss()
                    listener.onReactivated()
                }

                // The notice stays open after a toast, so the user can try again.
                override fun onFailure(
                    serviceError: BaseServiceError,
                    headers: HashMap<String, Any>,
                ) {
                    hideLoading()
                    ToastUtil.showToast(activity, serviceError.message)
                }
            })
        }
        binding.btnCooldownSwitch.setOnClickListener {
            listener.onSwitchAccount()
            completeAndDismiss()
        }
        configTip()
    }

    private fun configTip() {
        // A non-empty msg replaces the summary and hides the extra comment; an empty msg falls
        // back to the default cooldown alert and shows the comment.
        if (msg.isNotEmpty()) {
            binding.tvCooldownSummary.text = msg
            binding.tvCooldownComment.gone()
        } else {
            binding.tvCooldownSummary.text = activity.getString(R.string.funny_login_cooldown_alert)
            binding.tvCooldownComment.visible()
        }
    }

    private fun showLoading() {
        // Returns early if a loading dialog is already showing, so taps never stack them.
        if (loadingDialog != null) return
        loadingDialog = LoadingDialog.getLoadingDialog(activity)
        loadingDialog?.show()
    }

    private fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    private fun completeAndDismiss() {
        if (!isCompleted) {
            isCompleted = true
            onCompleted()
        }
        // dismiss runs on every call, while onCompleted runs only on the first.
        dismiss()
    }
}
