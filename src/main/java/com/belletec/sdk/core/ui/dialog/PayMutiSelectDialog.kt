/*
 * Shows a non-cancelable choice between WeChat Pay and Alipay for one order and reports the result
 * through IOnPayClickListener. start builds the fragment, attaches the listener and shows it.
 * onCreateDialog then builds a BaseDialog on the host activity, fills in the price and product
 * name, and wires the buttons. Both the close and confirm paths write a payment code into the
 * order, call the listener and dismiss. Dismissing also finishes the host activity.
 */
package com.belletec.sdk.core.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment

import com.belletec.sdk.core.pay.AnalysisReportManager
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.PaymentType
import com.belletec.sdk.core.ui.BaseDialog
import com.belletec.sdk.core.utils.UIUtil
import com.belletec.sdk.core.R

class PayMutiSelectDialog(
    val activity: AppCompatActivity,
    val order: FunnyIAPOrder,
) : DialogFragment() {
    private lateinit var mDialog: BaseDialog
    private var mPayClickListener: IOnPayClickListener? = null

    companion object {
        const val TAG = "PayMutiSelectDialog"

        /**
         * 启动多方式支付选择弹窗
         *
         * @param activity 启动弹窗的上下文
         * @param order 订单
         */
        fun start(activity: AppCompatActivity, order: FunnyIAPOrder, listener: IOnPayClickListener) {
            PayMutiSelectDialog(activity, order).apply {
                // The listener is set only here, not in the constructor, so an instance created
                // any other way calls no callbacks.
                mPayClickListener = listener

                show(activity.supportFragmentManager, TAG)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Runs every time onCreateDialog runs, not once per order.
        AnalysisReportManager.reportPageShow("支付方式选择")

        mDialog = BaseDialog(activity, com.belletec.sdk.resource.R.style.FunnyDialogActivityTheme)

        val inflater = LayoutInflater.from(activity)

        val rootView = inflater.inflate(R.layout.dialog_belletec_pay_muti_select, null, false)
        mDialog.setContentView(rootView)
        // Outside touches and the back key are both blocked, so the close icon and the confirm
        // button are the layout's only exits.
        mDialog.setCanceledOnTouchOutside(false)
        isCancelable = false
        UIUtil.setGlobalDlgWindowFeature(mDialog.window)

        val priceTv = rootView.findViewById<TextView>(R.id.pay_select_tv_price)
        val productNameTv = rootView.findViewById<TextView>(R.id.pay_select_tv_product_name)
        val wechatPayRadioBtn = rootView.findViewById<RadioButton>(R.id.pay_select_wechat_radio_check)
        val aliPayRadioBtn = rootView.findViewById<RadioButton>(R.id.pay_select_ali_radio_check)
        val payConfirmBtn = rootView.findViewById<AppCompatButton>(R.id.pay_select_btn_confirm)
        val aliPayMenuView = rootView.findViewById<LinearLayout>(R.id.pay_select_ali_menu)
        val wechatPayMenuView = rootView.findViewById<LinearLayout>(R.id.pay_select_wechat_menu)

        priceTv.text = order.price
        productNameTv.text = order.productName
        rootView.findViewById<ImageView>(R.id.pay_select_iv_close).setOnClickListener {
            // Falls back to the WeChat code whenever Alipay is unchecked, including when neither
            // button is checked.
            order.payment = if (aliPayRadioBtn.isChecked) PaymentType.aliPay.code else PaymentType.wechatPay.code
            mPayClickListener?.onClose(order)
            dismiss()
        }

        // Tapping a whole row selects its method. The checked-change listeners below keep the same
        // exclusivity when a radio button itself is tapped.
        wechatPayMenuView.setOnClickListener {
            aliPayRadioBtn.isChecked = false
            wechatPayRadioBtn.isChecked = true
        }
        aliPayMenuView.setOnClickListener {
            aliPayRadioBtn.isChecked = true
            wechatPayRadioBtn.isChecked = false
        }

        // Unchecking the other button re-enters its listener with isChecked false, which does
        // nothing, so the two listeners cannot loop.
        wechatPayRadioBtn.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                aliPayRadioBtn.isChecked = false
            }
        }
        aliPayRadioBtn.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                wechatPayRadioBtn.isChecked = false
            }
        }

        payConfirmBtn.setOnClickListener {
            // If neither button is checked, order.payment keeps its earlier value when onSelect is
            // called.
            if (wechatPayRadioBtn.isChecked) {
                order.payment = PaymentType.wechatPay.code
            }
            if (aliPayRadioBtn.isChecked) {
                order.payment = PaymentType.aliPay.code
            }
            mPayClickListener?.onSelect(order)
            dismiss()
        }

        return mDialog
    }

    override fun dismiss() {
        super.dismiss()
        // Every dismissal, from either button, also finishes the activity passed to the
        // constructor.
        activity.finish()
    }

    /**
     * Both callbacks receive the same order instance, with payment already written by the handler
     * that calls them.
     */
    interface IOnPayClickListener {
        /**
         * 选中某种支付方式后的回调
         *
         * @param order 返回支付订单信息
         */
        fun onSelect(order: FunnyIAPOrder)

        /**
         * 多种支付选择后直接关闭的回调
         */
        fun onClose(order: FunnyIAPOrder)
    }
}
