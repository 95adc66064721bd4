/*
 * Shows the payment-method chooser for an order either as a standalone activity or as a dialog,
 * picked by a process-wide mode that defaults to DIALOG. show reads the mode once per call and
 * wraps the caller's listener in the listener type each screen expects, forwarding onClose and
 * onSelect unchanged.
 */
package com.belletec.sdk.core.pay

import android.app.Activity
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.ui.activity.FunnyPayMutiSelectActivity
import com.belletec.sdk.core.ui.dialog.FunnyPayMutiSelectDialog
import com.belletec.sdk.core.ui.dialog.FunnyPayMutiSelectDialogRecoveryManager
import com.belletec.sdk.core.ui.dialog.PayMutiSelectDialog

object PayMutiSelectManager {
    enum class Mode {
        ACTIVITY,
        DIALOG,
    }

    /**
     * Volatile and the synchronized accessors let any thread change the mode; the change only
     * affects later show calls.
     */
    @Volatile
    private var currentMode: Mode = Mode.DIALOG

    var mode: Mode
        get() = synchronized(this) { currentMode }
        set(value) {
            synchronized(this) { currentMode = value }
        }

    interface IOnPayClickListener {
        fun onClose(order: FunnyIAPOrder)
        fun onSelect(order: FunnyIAPOrder)
    }

    fun show(activity: Activity, order: FunnyIAPOrder, listener: IOnPayClickListener) {
        // The mode is read once, so a change made during this call does not switch the screen
        // already chosen.
        when (mode) {
            Mode.ACTIVITY -> {
                // The activity path takes PayMutiSelectDialog's listener type, so the caller's
                // listener is adapted to it.
                FunnyPayMutiSelectActivity.start(activity, order, object : PayMutiSelectDialog.IOnPayClickListener {
                    override fun onClose(order: FunnyIAPOrder) {
                        listener.onClose(order)
                    }

                    override fun onSelect(order: FunnyIAPOrder) {
                        listener.onSelect(order)
                    }
                })
            }
            Mode.DIALOG -> {
                // The dialog path goes through the recovery manager rather than creating the
                // dialog directly, and takes FunnyPayMutiSelectDialog's listener type.
                FunnyPayMutiSelectDialogRecoveryManager.show(activity, order, object : FunnyPayMutiSelectDialog.IOnPayClickListener {
                    override fun onClose(order: FunnyIAPOrder) {
                        listener.onClose(order)
                    }

                    override fun onSelect(order: FunnyIAPOrder) {
                        listener.onSelect(order)
                    }
                })
            }
        }
    }
}
