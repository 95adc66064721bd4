/*
 * Lets an activity save its state into a Bundle and restore it.
 */
package com.belletec.sdk.core.interfaces

import android.os.Bundle

interface ISdkActivityStateProvider {
    fun onCaptureState(outState: Bundle)

    fun onRestoreState(state: Bundle)
}
