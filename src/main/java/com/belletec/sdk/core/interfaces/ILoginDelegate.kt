/*
 * Single login entry taking an activity, a parameter map and a callback; it opens as a dialog
 * unless told otherwise.
 */
package com.belletec.sdk.core.interfaces

import android.app.Activity

import com.belletec.sdk.core.callback.ILoginCallback
import com.belletec.sdk.core.login.LoginOpenMode

interface ILoginDelegate {
    fun login(
        activity: Activity,
        params: HashMap<String, Any>,
        loginCallback: ILoginCallback, openMode: LoginOpenMode = LoginOpenMode.DIALOG
    )
}
