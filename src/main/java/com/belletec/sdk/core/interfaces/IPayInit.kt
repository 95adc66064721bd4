/*
 * Pay setup contract: init takes an activity and optional pay items, which default to null.
 */
package com.belletec.sdk.core.interfaces

import android.app.Activity

import com.belletec.sdk.core.model.AppPayItem

interface IPayInit {
    fun init(outActivity: Activity, appPayItems: List<AppPayItem>? = null)

    fun initGooglePay(activity: Activity)
}
