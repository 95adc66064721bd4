/*
 * Gives callers one entry point for login and logout, forwarding straight to LoginCoreManager;
 * login opens as a dialog unless a mode is given.
 */
package com.belletec.sdk.core.login

import android.app.Activity
import com.belletec.sdk.core.callback.ILoginCallback
import com.belletec.sdk.core.manager.login.LoginCoreManager
import java.util.HashMap

object LoginBridgeManager {
	fun login(activity: Activity, params: HashMap<String, Any>, loginCallback: ILoginCallback, openMode: LoginOpenMode = LoginOpenMode.DIALOG) {
		LoginCoreManager.login(activity, params, loginCallback, openMode)
	}

	fun logout() {
		LoginCoreManager.logout()
	}
}
