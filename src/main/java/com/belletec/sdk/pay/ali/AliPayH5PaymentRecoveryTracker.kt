/*
 * Records whether the Alipay H5 pay activity was created and later destroyed, so a later resume of
 * a different activity reports the lost callback at most once per creation. onActivityCreated
 * resets the state, onActivityDestroyed marks it closed, and shouldReportLostCallbackOnResume
 * reads it.
 */
package com.belletec.sdk.pay.ali

internal class AliPayH5PaymentRecoveryTracker {

    private var h5ActivityCreated = false

    private var h5ActivityDestroyed = false
    private var lostCallbackReported = false

    fun onActivityCreated(activityClassName: String) {
        if (activityClassName == "com.alipay.sdk.app.H5PayActivity") {
            h5ActivityCreated = true
            h5ActivityDestroyed = false
            lostCallbackReported = false
        }
    }

    fun onActivityDestroyed(activityClassName: String) {
        if (h5ActivityCreated && activityClassName == "com.alipay.sdk.app.H5PayActivity") {
            h5ActivityDestroyed = true
        }
    }

    fun shouldReportLostCallbackOnResume(activityClassName: String): Boolean {
        if (!h5ActivityCreated || !h5ActivityDestroyed || lostCallbackReported) {
            return false
        }

        if (activityClassName == "com.alipay.sdk.app.H5PayActivity") {
            return false
        }

        // The flag stops further resumes from reporting until the H5 activity is created again.
        lostCallbackReported = true
        return true
    }
}
