/*
 * Shows the cooldown tips dialog inside an activity of its own. start keeps the click listener in
 * a companion field and launches this activity with the message as an intent extra. onCreate reads
 * both and passes them to FunnyCooldownTipsDialog.start, after the base context has been wrapped
 * by LangUtil.wrapContext.
 */
package com.belletec.sdk.core.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.belletec.sdk.core.ui.FunnyCooldownTipsDialog
import com.belletec.sdk.core.utils.LangUtil

internal class FunnyCooldownTipsActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "FunnyCooldownTipsActivity"
        private const val KEY_COOLDOWN_MSG = "key_cooldown_msg"
        /**
         * This is a lateinit field, so start must run in this process before onCreate reads it, or
         * the read throws UninitializedPropertyAccessException.
         */
        private lateinit var listener: FunnyCooldownTipsDialog.IOnClickListener

        fun start(activity: Activity, msg: String, listener: FunnyCooldownTipsDialog.IOnClickListener) {
            this.listener = listener
            val intent = Intent(activity, FunnyCooldownTipsActivity::class.java)
            intent.putExtra(KEY_COOLDOWN_MSG, msg)
            activity.startActivity(intent)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LangUtil.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        val intent = intent
        // If the message extra is missing, an empty string is passed instead.
        FunnyCooldownTipsDialog.start(this, intent.getStringExtra(KEY_COOLDOWN_MSG) ?: "", listener)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
}
