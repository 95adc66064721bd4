/*
 * Receives the web callback context through intent extras when started and passes it to
 * DouyinAuthManager.init, which requests authorization and finishes this activity once a result
 * arrives.
 */
package com.belletec.sdk.douyin

import android.os.Bundle
import com.belletec.sdk.core.base.BaseOAuthActivity

class DouyinCallbackActivity : BaseOAuthActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val webJsName = intent.getStringExtra("webJsName")
        val webJsMethodName = intent.getStringExtra("webJsMethodName")
        val isBindAccount = intent.getBooleanExtra("isBindAccount", false)
        val callbackFlag = intent.getStringExtra("callbackFlag")

        DouyinAuthManager.init(this, webJsName, webJsMethodName, isBindAccount, callbackFlag)
    }

}
