/*
 * Lets a dialog save its state into a Bundle and restore it.
 */
package com.belletec.sdk.core.interfaces

import android.os.Bundle

interface ISdkDialogStateProvider {
    fun onCaptureState(outState: Bundle)

    fun onRestoreState(state: Bundle)
}
