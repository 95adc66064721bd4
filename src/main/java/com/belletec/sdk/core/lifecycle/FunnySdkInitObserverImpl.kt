/*
 * Init observer whose pre-init and init completion hooks both do nothing.
 */
package com.belletec.sdk.core.lifecycle

import com.belletec.sdk.core.observer.IFunnySdkInitObserver

class FunnySdkInitObserverImpl : IFunnySdkInitObserver {
    override fun onSdkPreInitComplete() {

    }

    override fun onSdkInitComplete() {

    }

}
