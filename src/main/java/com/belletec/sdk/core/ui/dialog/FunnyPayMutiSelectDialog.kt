/*
 * Lets the user pick WeChat or Alipay for an order, writes the choice into order.payment and
 * reports it through IOnPayClickListener. start builds the dialog, then runs setupContent, which
 * inflates the layout, restores the radio state from the order and wires the handlers, and then
 * shows it. Menu rows and radios both route to selectPayment, which keeps the two radios mutually
 * exclusive and the order in step. Both confirm and close mark the dismissal as normal, so the
 * overridden dismiss runs onDismissed; any other dismissal skips it.
 */
package com.belletec.sdk.core.ui.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.belletec.sdk.core.pay.AnalysisReportManager
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.PaymentType
import com.belletec.sdk.core.ui.BaseDialog
import com.belletec.sdk.core.utils.UIUtil
import com.belletec.sdk.resource.R
import com.belletec.sdk.core.R as CoreR

/**
 * 多种支付方式选择弹窗 Dialog。
 */
class FunnyPayMutiSelectDialog(
    private val activity: Activity,
    private val order: FunnyIAPOrder,
    private val listener: IOnPayClickListener,
    private val onDismissed: () -> Unit = {},
) : BaseDialog(activity, R.style.FunnyDialogActivityTheme) {

    // Set only by the close and confirm handlers. dismiss checks it to decide whether to run
    // onDismissed, so a dismiss from anywhere else leaves onDismissed uncalled.
    private var isDismissedNormally: Boolean = false

    private lateinit var wechatRadio: RadioButton
    private lateinit var aliRadio: RadioButton

    /**
     * 初始化 Dialog 内容。
     */
    internal fun setupContent() {
        AnalysisReportManager.reportPageShow("支付方式选择")
        val contentView = LayoutInflater.from(activity).inflate(CoreR.layout.dialog_belletec_pay_muti_select, null, false)
        setContentView(contentView)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        UIUtil.setGlobalDlgWindowFeature(window)
        val priceTv = contentView.findViewById<TextView>(CoreR.id.pay_select_tv_price)
        val productNameTv = contentView.findViewById<TextView>(CoreR.id.pay_select_tv_product_name)
        wechatRadio = contentView.findViewById(CoreR.id.pay_select_wechat_radio_check)
        aliRadio = contentView.findViewById(CoreR.id.pay_select_ali_radio_check)
        val payBtn = contentView.findViewById<AppCompatButton>(CoreR.id.pay_select_btn_confirm)
        val aliMenu = contentView.findViewById<LinearLayout>(CoreR.id.pay_select_ali_menu)
        val wechatMenu = contentView.findViewById<LinearLayout>(CoreR.id.pay_select_wechat_menu)
        priceTv.text = order.price
        productNameTv.text = order.productName
        // Runs before the check listeners are attached, so restoring the state does not call
        // selectPayment or rewrite order.payment.
        restorePaymentSelection()

        contentView.findViewById<ImageView>(CoreR.id.pay_select_iv_close).setOnClickListener {
            // Close still records the method shown as selected: Alipay if its radio is checked,
            // otherwise WeChat.
            order.payment = if (aliRadio.isChecked) PaymentType.aliPay.code else PaymentType.wechatPay.code
            isDismissedNormally = true // 标记为主动关闭，触发onDismissed回调
            listener.onClose(order)
            dismiss()
        }
        wechatMenu.setOnClickListener {
            selectPayment(PaymentType.wechatPay.code)
        }
        aliMenu.setOnClickListener {
            selectPayment(PaymentType.aliPay.code)
        }
        // Checking a radio calls selectPayment, which sets that same radio again. A RadioButton
        // set to its current state does not fire the listener again, so this does not loop.
        wechatRadio.setOnCheckedChangeListener { _, checked ->
            if (checked) selectPayment(PaymentType.wechatPay.code)
        }
        aliRadio.setOnCheckedChangeListener { _, checked ->
            if (checked) selectPayment(PaymentType.aliPay.code)
        }
        payBtn.setOnClickListener {
            // 标记为主动关闭，触发onDismissed回调
            isDismissedNormally = true
            // If neither radio is checked, order.payment keeps its earlier value. If both are
            // checked, Alipay wins because it is assigned last.
            if (wechatRadio.isChecked) {
                order.payment = PaymentType.wechatPay.code
            }
            if (aliRadio.isChecked) {
                order.payment = PaymentType.aliPay.code
            }
            listener.onSelect(order)
            dismiss()
        }

    }

    /**
     * 同步支付方式单选状态和订单中的支付标记。
     * @param paymentCode 支付方式编码
     */
    private fun selectPayment(paymentCode: Int) {
        order.payment = paymentCode
        // Codes other than the two known ones still update order.payment but leave both radios
        // unchanged.
        when (paymentCode) {
            PaymentType.aliPay.code -> {
                wechatRadio.isChecked = false
                aliRadio.isChecked = true
            }

            PaymentType.wechatPay.code -> {
                wechatRadio.isChecked = true
                aliRadio.isChecked = false
            }
        }
    }

    /**
     * 打开弹窗时按既有订单支付标记恢复单选状态，未知支付方式默认选中微信。
     */
    private fun restorePaymentSelection() {
        when (order.payment) {
            PaymentType.aliPay.code -> {
                wechatRadio.isChecked = false
                aliRadio.isChecked = true
            }

            PaymentType.wechatPay.code -> {
                wechatRadio.isChecked = true
                aliRadio.isChecked = false
            }

            else -> {
                wechatRadio.isChecked = true
                aliRadio.isChecked = false
            }
        }
    }

    /**
     * 主动关闭弹窗时触发 onDismissed 回调。
     */
    override fun dismiss() {
        // onDismissed runs before super.dismiss, so the callback runs while the dialog is still
        // showing.
        if (isDismissedNormally) {
            onDismissed()
        }

        super.dismiss()
    }

    /**
     * 支付方式选择弹窗交互回调。
     */
    interface IOnPayClickListener {
        /**
         * 支付方式选择完成。
         * @param order 被修改支付方式后的订单
         */
        fun onSelect(order: FunnyIAPOrder)

        /**
         * 用户关闭支付方式选择弹窗。
         * @param order 关闭时携带的订单
         */
        fun onClose(order: FunnyIAPOrder)
    }

    companion object {
        const val TAG = "FunnyPayMutiSelectDialog"

        /**
         * 静态方法，构造并展示支付方式选择弹窗。
         *
         * @param activity 当前 Activity
         * @param order 支付订单
         * @param listener 交互回调
         */
        fun start(
            activity: Activity, order: FunnyIAPOrder, listener: IOnPayClickListener
        ) {
            // No onDismissed is passed here, so dialogs built by start use the empty default and
            // the dismiss flag has no visible effect.
            val dialog = FunnyPayMutiSelectDialog(activity, order, listener)
            dialog.setupContent()
            dialog.show()
        }
    }
}
