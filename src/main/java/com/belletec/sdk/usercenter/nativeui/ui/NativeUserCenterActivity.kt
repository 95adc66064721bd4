/*
 * Runs a native user center flow in its own activity. It finds the flow by id in the registry,
 * taking the id from a restored-state bundle or from the intent. The flow's controller renders
 * into a content view and sends effects back, which this activity turns into agreement pages, an
 * external browser or closing. In onDestroy, the registry's task snapshot markers and the closing
 * flag decide whether the session is kept for a restore or ended.
 */
package com.belletec.sdk.usercenter.nativeui.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.belletec.sdk.core.interfaces.ISdkActivityStateProvider
import com.belletec.sdk.core.ui.CommonWebViewActivity
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.usercenter.nativeui.controller.NativeUserCenterEffect

internal class NativeUserCenterActivity : AppCompatActivity(), ISdkActivityStateProvider {

    /**
     * Set only once onCreate has found the flow and cleared in onDestroy; null makes capture,
     * resume and effect handling do nothing.
     */
    private var flow: NativeUserCenterFlow? = null
    private var contentView: NativeUserCenterContentView? = null
    /**
     * Set by closeFlow so that onDestroy neither prepares a restore nor reports container loss for
     * a close that was asked for.
     */
    private var closing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val restoredState = intent.getBundleExtra(RESTORED_STATE)
        // An id in the restored-state bundle wins over the intent extra, so a recreated activity
        // rejoins the flow it captured.
        val flowId = restoredState?.getString(EXTRA_FLOW_ID) ?: intent.getStringExtra(EXTRA_FLOW_ID)
        val nativeFlow = NativeUserCenterFlowRegistry.find(flowId)
        // An unknown or missing id finishes the activity before any view, controller or monitor is
        // attached.
        if (nativeFlow == null) {
            Logger.logError("$TAG=>onCreate - native flow missing")
            finish()
            return
        }
        flow = nativeFlow
        val content = NativeUserCenterContentView(this, NativeUserCenterHostActions(nativeFlow.controller))
        contentView = content
        setContentView(content.root)

        // A restored start resumes the session and clears the pending snapshot marker; a fresh
        // start calls openOnce only when resumeAfterRestore returns false.
        if (restoredState != null) {
            nativeFlow.session.resumeAfterRestore()
            NativeUserCenterFlowRegistry.markTaskSnapshotRestored(nativeFlow.id)
        } else if (!nativeFlow.session.resumeAfterRestore()) {
            nativeFlow.session.openOnce()
        }
        // Attaching before startOnce lets the first render and any early effects reach this view.
        nativeFlow.controller.attach(content::render, ::handleEffect)
        nativeFlow.startOnce()
        NativeUserCenterForegroundMonitor.attach(this, nativeFlow.id) {
            nativeFlow.controller.onReturnedToForeground()
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                nativeFlow.controller.back()
            }
        })
    }

    /**
     * Stores the flow id and marks a snapshot pending; onDestroy reads that marker to keep the
     * session instead of ending it.
     */
    override fun onCaptureState(outState: Bundle) {
        val nativeFlow = flow ?: return
        outState.putString(EXTRA_FLOW_ID, nativeFlow.id)
        NativeUserCenterFlowRegistry.markTaskSnapshotPending(nativeFlow.id)
    }

    override fun onRestoreState(state: Bundle) = Unit

    override fun onResume() {
        super.onResume()
        // Being visible again means no snapshot is pending any more, so a later finish ends the
        // session.
        flow?.let { NativeUserCenterFlowRegistry.markTaskSnapshotRestored(it.id) }
    }

    override fun onDestroy() {
        val nativeFlow = flow
        val content = contentView
        content?.detach()
        // With no flow the monitor is detached with an empty id.
        NativeUserCenterForegroundMonitor.detach(nativeFlow?.id.orEmpty())
        nativeFlow?.controller?.detach()
        // Pending restore (a config change or a marked snapshot) prepares the session for
        // re-attach; a plain finish ends it; any other destroy leaves it alone.
        if (nativeFlow != null && !closing) {
            val pendingRestore =
                isChangingConfigurations || NativeUserCenterFlowRegistry.isTaskSnapshotPending(nativeFlow.id)
            if (pendingRestore) {
                nativeFlow.session.beginConfigurationRestore()
            } else if (isFinishing) {
                nativeFlow.session.terminateForContainerLoss("native user center activity ended")
            }
        }
        contentView = null
        flow = null
        super.onDestroy()
    }

    private fun handleEffect(effect: NativeUserCenterEffect) {
        when (effect) {
            is NativeUserCenterEffect.OpenAgreement -> {
                CommonWebViewActivity.start(this, effect.url, true)
            }
            is NativeUserCenterEffect.OpenDeletionBrowser -> {
                // The flow is gone once onDestroy has run, so a late effect is dropped.
                val nativeFlow = flow ?: return
                if (NativeUserCenterExternalBrowser.open(this, effect.url)) {
                    nativeFlow.controller.onDeletionBrowserLaunched()
                } else {
                    nativeFlow.controller.onDeletionBrowserOpenFailed()
                }
            }
            NativeUserCenterEffect.Close -> closeFlow()
        }
    }

    private fun closeFlow() {
        val nativeFlow = flow ?: return
        // Guards against a second Close effect running closeOnce and finish twice.
        if (closing) return
        closing = true
        nativeFlow.session.closeOnce()
        finish()
    }

    internal companion object {
        private const val TAG = "NativeUserCenterActivity"
        private const val EXTRA_FLOW_ID = "funny_native_user_center_flow_id"
        private const val RESTORED_STATE = "com.belletec.sdk.extra.RESTORED_STATE"

        /**
         * Only the flow id travels in the intent; the flow itself stays in the registry.
         */
        internal fun createIntent(activity: Activity, flowId: String): Intent {
            return Intent(activity, NativeUserCenterActivity::class.java).apply {
                putExtra(EXTRA_FLOW_ID, flowId)
            }
        }
    }
}
