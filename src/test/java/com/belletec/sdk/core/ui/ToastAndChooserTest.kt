/*
 * Tests the SDK toast and the payment-method chooser, in its dialog form and in its activity form.
 * Before each call, the host activity is registered with GlobalManager. The chooser tests pick a
 * method, confirm it, and read which payment code the listener's order carries. They also check
 * that the dialog or screen closed. The activity test also recreates its screen to check that the
 * reopened dialog still reaches the caller's listener.
 */
package com.belletec.sdk.core.ui

import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belletec.sdk.core.R
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyIAPPayer
import com.belletec.sdk.core.pay.model.FunnyIAPProduct
import com.belletec.sdk.core.pay.model.PaymentType
import com.belletec.sdk.core.ui.activity.FunnyPayMutiSelectActivity
import com.belletec.sdk.core.ui.dialog.FunnyPayMutiSelectDialog
import com.belletec.sdk.core.ui.dialog.PayMutiSelectDialog
import com.belletec.sdk.core.utils.ToastUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ToastAndChooserTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun toastUtilShowsTheMessageInTheCentredToast() {
        GlobalManager.updateActivity(activity)
        ToastUtil.showToast(activity, "saved")
        shadowOf(Looper.getMainLooper()).idle()
        val toast = ShadowToast.getLatestToast()
        // The message is read from the toast's custom view, which must contain a TextView with
        // android.R.id.message.
        assertEquals("saved", toast.view!!.findViewById<TextView>(android.R.id.message).text.toString())
        assertEquals(Gravity.CENTER, toast.gravity)
    }

    @Test
    fun payChooserWritesThePickedMethodIntoTheOrder() {
        GlobalManager.updateActivity(activity)
        // A price of 600 is shown as "￥6.00" below, so the chooser divides by 100 and keeps two
        // decimals.
        val order = FunnyIAPOrder(product = FunnyIAPProduct(name = "Gems", price = 600), payer = FunnyIAPPayer())
        var picked: FunnyIAPOrder? = null
        FunnyPayMutiSelectDialog.start(activity, order, object : FunnyPayMutiSelectDialog.IOnPayClickListener {
            override fun onSelect(order: FunnyIAPOrder) { picked = order }
            override fun onClose(order: FunnyIAPOrder) {}
        })
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("￥6.00", dialog.findViewById<TextView>(R.id.pay_select_tv_price).text.toString())
        // The method is first chosen from its menu. Confirm then passes the order, with that
        // method written in, to onSelect.
        dialog.findViewById<View>(R.id.pay_select_ali_menu).performClick()
        dialog.findViewById<View>(R.id.pay_select_btn_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PaymentType.aliPay.code, picked!!.payment)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun payChooserScreenReopensItsDialogWhenRecreated() {
        GlobalManager.updateActivity(activity)
        val order = FunnyIAPOrder(product = FunnyIAPProduct(name = "Gems", price = 600), payer = FunnyIAPPayer())
        var picked: FunnyIAPOrder? = null
        FunnyPayMutiSelectActivity.start(activity, order, object : PayMutiSelectDialog.IOnPayClickListener {
            override fun onSelect(order: FunnyIAPOrder) { picked = order }
            override fun onClose(order: FunnyIAPOrder) {}
        })
        // start() only records the intent, so the chooser screen is built from it here.
        val screen = Robolectric.buildActivity(FunnyPayMutiSelectActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        // Rotated: the screen opens its dialog again, still wired to the caller's listener.
        screen.recreate()
        // After recreate() the newest dialog is the one the new screen opened, not the original.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.pay_select_wechat_menu).performClick()
        dialog.findViewById<View>(R.id.pay_select_btn_confirm).performClick()
        assertEquals(PaymentType.wechatPay.code, picked!!.payment)
        // Confirming in the reopened dialog reaches the caller's listener and also finishes the
        // screen.
        assertTrue(screen.get().isFinishing)
    }
}
