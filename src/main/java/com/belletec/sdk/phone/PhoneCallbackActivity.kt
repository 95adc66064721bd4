/*
 * Starts phone login when the activity is created. onCreate hands the intent's web JS names, bind
 * flag and callback flag to PhoneAuthManager, then calls authLogin.
 */
package com.belletec.sdk.phone

import android.os.Bundle
import com.belletec.sdk.core.base.BaseOAuthActivity

class PhoneCallbackActivity : BaseOAuthActivity() {
    private var isFinished = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webJsName = this.intent.getStringExtra("webJsName")
        val extra = this.intent.getStringExtra("webJsMethodName")
        val isBindAccount = this.intent.getBooleanExtra("isBindAccount", false)
        val callbackFlag = this.intent.getStringExtra("callbackFlag")
        PhoneAuthManager.init(this, webJsName, extra, isBindAccount, callbackFlag)
        PhoneAuthManager.authLogin(this)
    }

    override fun onResume() {
        super.onResume()
        // The first onResume, which comes right after onCreate, only sets the flag. Every later
        // resume is treated as a back press that quits the login, unless the activity is already
        // finishing.
        if (isFinished && !isFinishing) {
            PhoneAuthManager.quitViaBackPressed()
            finish()
        }
        isFinished = true
    }
}
