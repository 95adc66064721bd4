/*
 * Hosts the same native user center flow as the activity, but in a full-screen, transparent,
 * non-cancelable dialog over a caller's activity. The controller renders into the content view,
 * and its effects open agreements or the deletion browser, or dismiss the dialog. A normal dismiss
 * closes the session once and calls onCompleted; dismissForConfigurationRestore only detaches,
 * leaving the session to be resumed by a later host.
 */
package com.belletec.sdk.usercenter.nativeui.ui

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.belletec.sdk.core.ui.CommonWebViewActivity
import com.belletec.sdk.usercenter.nativeui.controller.NativeUserCenterEffect

internal class NativeUserCenterDialog(
    private val activity: Activity,
    private val flow: NativeUserCenterFlow,
    private val onCompleted: () -> Unit = {}
) : Dialog(activity) {

    private var contentView: NativeUserCenterContentView? = null
    // Makes closeOnce and onCompleted run at most once across repeated dismiss calls.
    private var completed = false
    // Once set, a later dismiss will not complete the session.
    private var dismissingForRestore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val content = NativeUserCenterContentView(activity, NativeUserCenterHostActions(flow.controller))
        contentView = content
        setContentView(content.root)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Cancel and outside touch are off, so the back key is the only way the user closes the
        // dialog, and it goes through the controller.
        setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                flow.controller.back()
                true
            } else {
                false
            }
        }
        // openOnce runs only when there is no earlier session state to resume.
        if (!flow.session.resumeAfterRestore()) {
            flow.session.openOnce()
        }
        flow.controller.attach(content::render, ::handleEffect)
        flow.startOnce()
        NativeUserCenterForegroundMonitor.attach(activity, flow.id) {
            flow.controller.onReturnedToForeground()
        }
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, after the window exists: no frame, no dimming, full screen, and the
        // content resizes for the soft keyboard.
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    override fun dismiss() {
        // Completion runs before detaching, while the flow's controller is still attached.
        if (!dismissingForRestore) {
            complete()
        }
        detachView()
        super.dismiss()
    }

    // Skips complete(), so closeOnce and onCompleted do not run for a restore.
    fun dismissForConfigurationRestore() {
        dismissingForRestore = true
        detachView()
        super.dismiss()
    }

    private fun handleEffect(effect: NativeUserCenterEffect) {
        when (effect) {
            is NativeUserCenterEffect.OpenAgreement -> {
                CommonWebViewActivity.start(activity, effect.url, true)
            }
            is NativeUserCenterEffect.OpenDeletionBrowser -> {
                if (NativeUserCenterExternalBrowser.open(activity, effect.url)) {
                    flow.controller.onDeletionBrowserLaunched()
                } else {
                    flow.controller.onDeletionBrowserOpenFailed()
                }
            }
            // Close goes through dismiss, so it completes the session like any other normal close.
            NativeUserCenterEffect.Close -> dismiss()
        }
    }

    private fun complete() {
        if (completed) return
        completed = true
        flow.session.closeOnce()
        onCompleted()
    }

    private fun detachView() {
        contentView?.detach()
        NativeUserCenterForegroundMonitor.detach(flow.id)
        flow.controller.detach()
        contentView = null
    }
}
