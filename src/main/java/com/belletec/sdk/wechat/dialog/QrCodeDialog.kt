/*
 * Wraps a BaseDialog that is built in the constructor and handed to the fragment framework by
 * onCreateDialog. The dialog starts with its progress view showing. The caller uses showQrCodeAuth
 * to add the fragment and wire the cancel button, then calls setQrCodeBitmap when the image
 * arrives, which swaps the progress view for the code. Closing goes through dismiss, which only
 * acts while the fragment is added.
 */
package com.belletec.sdk.wechat.dialog

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.belletec.sdk.base.utils.UIUtil
import com.belletec.sdk.core.ui.BaseDialog
import com.belletec.sdk.wechat.R

/**
 * @Description: 微信二维码登录窗口
 */
internal class QrCodeDialog(private val activity: Activity) : DialogFragment() {

    /**
     * These are filled in the constructor, before any show, so setQrCodeBitmap works whether it
     * runs before or after showQrCodeAuth.
     */
    private var qrCodeDialog: BaseDialog? = null
    private var btnCancel: Button? = null
    private var qrCodeView: ImageView? = null
    private var progressView: View? = null

    init {
        qrCodeDialog = BaseDialog(activity, R.style.FunnyQrDialogTheme)
        qrCodeDialog?.setContentView(R.layout.layout_dialog_qr_code)
        qrCodeDialog?.setCanceledOnTouchOutside(false)
        // Together with setCanceledOnTouchOutside(false), this means neither back nor an outside
        // touch closes the dialog; only the cancel button or dismiss does.
        setCancelable(false)

        btnCancel = qrCodeDialog?.findViewById(R.id.btn_qr_cancel)
        qrCodeView = qrCodeDialog?.findViewById(R.id.iv_qr_result)
        progressView = qrCodeDialog?.findViewById(R.id.layout_progress_circle)
        progressView?.visibility = View.VISIBLE
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog? {
        UIUtil.setGlobalDlgWindowFeature(qrCodeDialog?.window)
        return qrCodeDialog
    }

    override fun dismiss() {
        // Without this guard, a dismiss before showQrCodeAuth, or a second dismiss, would act on a
        // fragment that is not attached.
        if (isAdded){
            super.dismissAllowingStateLoss()
        }
    }

    /**
     * @param img 二维码图片
     * @Description 获取二维码成功后，渲染二维码图片到画面中，关闭加载遮罩层
     */
    fun setQrCodeBitmap(img: Bitmap) {
        progressView?.visibility = View.GONE
        qrCodeView?.setImageBitmap(img)
    }

    /**
     * @param onCancelCallback 取消按钮的回调
     * @Description 显示窗口并设置取消按钮的回调执行
     */
    fun showQrCodeAuth(onCancelCallback: Runnable) {
        // Show! As in dismiss, state loss is allowed: the ticket may come after the host saved its
        // state.
        activity.fragmentManager.beginTransaction().add(this, "QrCodeDialog").commitAllowingStateLoss()
        // Cancel listener
        btnCancel?.setOnClickListener {
            // The dialog is closed before the callback runs, so the callback sees it already gone.
            dismiss()
            onCancelCallback.run()
        }
    }
}
