/*
 * Shows the login limit dialog inside an activity of its own. start keeps the click listener in a
 * companion field and passes the message as an intent extra. onCreate then forwards both to
 * FunnyLoginLimitDialog.start, with the base context wrapped through LangUtil.wrapContext.
 */
package com.belletec.sdk.core.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.belletec.sdk.core.ui.FunnyLoginLimitDialog
import com.belletec.sdk.core.utils.LangUtil

/**
 * should not be called directly
 */
/** @suppress */
internal class FunnyLoginLimitActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "FunnyLoginLimitDialog"
        private const val KEY_LIMIT_MSG = "limit_msg"
        /**
         * This is lateinit, so it must be set by start in the same process before onCreate runs,
         * or the read throws.
         */
        private lateinit var listener: FunnyLoginLimitDialog.IOnClickListener

        fun start(activity: Activity, msg: String, listener: FunnyLoginLimitDialog.IOnClickListener) {
            this.listener = listener
            val intent = Intent(activity, FunnyLoginLimitActivity::class.java)
            intent.putExtra(KEY_LIMIT_MSG, msg)
            activity.startActivity(intent)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LangUtil.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        val intent = intent
        // A missing limit message becomes an empty string rather than null.
        FunnyLoginLimitDialog.start(this, intent.getStringExtra(KEY_LIMIT_MSG) ?: "", listener)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
}
