/*
 * Routes a cooldown tips request either to a recovery-managed dialog or to an activity, depending
 * on the shared openMode value read at each show call.
 */
package com.belletec.sdk.core.ui.dialog

import android.app.Activity
import com.belletec.sdk.core.ui.FunnyCooldownTipsDialog
import com.belletec.sdk.core.ui.activity.FunnyCooldownTipsActivity

object FunnyCooldownTipsManager {
    /**
     * Volatile so that a mode set on one thread is seen by later show calls on another.
     */
    @Volatile
    var openMode: Mode = Mode.DIALOG

    enum class Mode {
        ACTIVITY,
        DIALOG,
    }

    fun show(
        activity: Activity,
        msg: String,
        listener: FunnyCooldownTipsDialog.IOnClickListener,
    ) {
        when (openMode) {
            Mode.DIALOG -> FunnyCooldownTipsDialogRecoveryManager.show(activity, msg, listener)
            Mode.ACTIVITY -> FunnyCooldownTipsActivity.start(activity, msg, listener)
        }
    }
}
