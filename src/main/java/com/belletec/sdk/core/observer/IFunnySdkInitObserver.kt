/*
 * Callbacks for the pre-init stage and the full init completion stage.
 */
package com.belletec.sdk.core.observer

interface IFunnySdkInitObserver {
    fun onSdkPreInitComplete()
    fun onSdkInitComplete()
}
