/*
 * A registration hook that receives only an activity to initialise with.
 */
package com.belletec.sdk.core.share.interfaces

import android.app.Activity

interface IShareRegister {
    fun init(activity: Activity)
}
