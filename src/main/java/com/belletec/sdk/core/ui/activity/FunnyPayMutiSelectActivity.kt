/*
 * Shows the payment multi-select dialog inside an activity of its own and keeps the order
 * available when the activity is re-created or receives a new intent. start stores the order and
 * listener in companion fields and also writes the order as Gson JSON into the intent.
 * restoreOrReload prefers the order held in memory and falls back to parsing the extra. It then
 * writes the resolved order back into the intent and opens PayMutiSelectDialog. If neither source
 * gives an order, or start has not set the listener in this process, it logs an error and
 * finishes.
 */
package com.belletec.sdk.core.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.ui.dialog.PayMutiSelectDialog
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.Logger

/**
 * should not be called directly
 */
/** @suppress */
internal class FunnyPayMutiSelectActivity : AppCompatActivity() {
    private val gson by lazy { Gson() }

    companion object {
        private const val TAG = "FunnyPayMutiSelectActivity"
        private const val KEY_ORDER_JSON = "funny_pay_order_json"
        private lateinit var mListener: PayMutiSelectDialog.IOnPayClickListener
        private lateinit var mOrder: FunnyIAPOrder

        fun start(activity: Activity, order: FunnyIAPOrder, listener: PayMutiSelectDialog.IOnPayClickListener) {
            this.mListener = listener
            this.mOrder = order
            val intent = Intent(activity, FunnyPayMutiSelectActivity::class.java)
            intent.putExtra(KEY_ORDER_JSON, Gson().toJson(order))
            activity.startActivity(intent)
        }

        fun isOrderInitialized(): Boolean {
            return ::mOrder.isInitialized
        }

        fun getOrder(): FunnyIAPOrder {
            return mOrder
        }

        fun getListener(): PayMutiSelectDialog.IOnPayClickListener {
            return mListener
        }

        private fun isListenerInitialized(): Boolean {
            return ::mListener.isInitialized
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LangUtil.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        restoreOrReload()
    }

    private fun restoreOrReload() {
        val resolvedOrder = resolveOrder(intent)
        if (resolvedOrder != null && isListenerInitialized()) {
            syncIntentState(resolvedOrder)
            // getListener reads a lateinit field, so the dialog opens only when start has set
            // the listener in this process; otherwise the activity finishes.
            PayMutiSelectDialog.start(this, resolvedOrder, getListener())
        } else {
            Logger.logError("$TAG=>restoreOrReload - failed to resolve order, finishing")
            finish()
        }
    }

    private fun resolveOrder(sourceIntent: Intent?): FunnyIAPOrder? {
        // The in-memory order takes priority over the JSON extra whenever start has run in this
        // process.
        if (isOrderInitialized()) {
            return getOrder()
        }
        val orderJson = sourceIntent?.getStringExtra(KEY_ORDER_JSON)
        if (orderJson == null) {
            return null
        }
        // JSON that cannot be parsed is logged and treated as a missing order, so the activity
        // finishes instead of crashing.
        return try {
            gson.fromJson(orderJson, FunnyIAPOrder::class.java)
        } catch (e: Exception) {
            Logger.logError("$TAG=>resolveOrder - failed to deserialize order: ${e.message}")
            null
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The intent is replaced first so that resolveOrder and syncIntentState read the new
        // intent's extra.
        setIntent(intent)
        restoreOrReload()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The order JSON in the intent is refreshed before the base class saves state.
        syncIntentState()
        super.onSaveInstanceState(outState)
    }

    private fun syncIntentState(resolvedOrder: FunnyIAPOrder? = null) {
        val currentIntent = intent ?: return
        // An explicitly passed order wins, then the companion order. If neither exists, the
        // existing extra is left unchanged.
        val stateOrder = resolvedOrder ?: if (isOrderInitialized()) getOrder() else null
        if (stateOrder != null) {
            currentIntent.putExtra(KEY_ORDER_JSON, gson.toJson(stateOrder))
        }
        setIntent(currentIntent)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
}
