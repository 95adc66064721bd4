/*
 * What one toast shows: its text, the style that builds its view, and its priority. A priority
 * above PRIORITY_QUEUE replaces the toast on screen at once; otherwise the new toast waits until
 * the current one has run its time.
 */
package com.belletec.sdk.core.toast

import android.view.View
import com.belletec.sdk.core.toast.config.IToastStyle

class ToastParams {
    var text: CharSequence? = null
    var style: IToastStyle<out View>? = null
    var priorityType: Int = PRIORITY_QUEUE

    companion object {
        const val PRIORITY_QUEUE = 1
    }
}
