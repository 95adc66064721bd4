/*
 * Shows msg in a BaseDialog with cancel and OK buttons and reports the choice through
 * ITipsDialogCallback. Each button calls its callback, then dismisses.
 */
package com.belletec.sdk.wechat.dialog

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.belletec.sdk.base.utils.UIUtil
import com.belletec.sdk.core.ui.BaseDialog
import com.belletec.sdk.wechat.R
import com.belletec.sdk.wechat.interfaces.ITipsDialogCallback

/**
 * @Description: 微信二维码登录提示窗口
 */
internal class TipsDialog(
    val activity: Activity,
    val msg: String,
    val callback: ITipsDialogCallback
) : BaseDialog(activity, R.style.FunnyQrDialogTheme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UIUtil.setGlobalDlgWindowFeature(window)
        setContentView(R.layout.layout_dialog_tips)
        setCanceledOnTouchOutside(false)


        // This fires only on a real cancel such as the back key. The buttons call dismiss, not
        // cancel, so a button press reports onCancel once, not twice.
        this.setOnCancelListener {
            callback.onCancel()
        }
        findViewById<TextView>(R.id.tv_wx_summary).text = msg

        //按键回调
        findViewById<Button>(R.id.btn_tips_cancel).setOnClickListener {
            callback.onCancel()
            dismiss()
        }

        findViewById<Button>(R.id.btn_tips_okay).setOnClickListener {
            callback.onConfirm()
            dismiss()
        }
    }
}
