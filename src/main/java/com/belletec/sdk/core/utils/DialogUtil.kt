/*
 * Shows a modal alert with a single localized confirm button; because it is not cancelable, back
 * presses and outside taps do not dismiss it, so the listener's button is the only way out.
 */
package com.belletec.sdk.core.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.belletec.sdk.base.utils.LangUtil
import com.belletec.sdk.core.R

object DialogUtil {

    fun showAlertDialog(
        context: Context,
        title: String,
        message: String,
        listener: DialogInterface.OnClickListener
    ) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(LangUtil.getFunnyString(context, R.string.funny_button_sure), listener)
            .create()
            .show()
    }
}
