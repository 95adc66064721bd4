/*
 * Delivers work and result callbacks onto one thread, captured by init, which must be named
 * UnityMain and already have a Looper. init stores a Handler bound to that thread's Looper and
 * sets a volatile flag. runOnUnityThread posts runnables to that Handler. The two invoke methods
 * wrap the callback in a UnityCallback and send a Message whose what selects the method that the
 * shared Handler.Callback runs. Until init succeeds, every entry point does its work directly on
 * the caller's thread, and caught exceptions are logged and reported as a catch_crash event
 * instead of being thrown.
 */
package com.belletec.sdk.base.unity

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.belletec.sdk.base.event.BaseTrackManager
import com.belletec.sdk.base.unity.callback.FunnySdkUnityCallBack
import com.belletec.sdk.base.utils.Logger
import org.json.JSONObject

object UnityThreadHandler {
    private const val TAG = "UnityThreadHandler"
    private const val UNITY_THREAD_NAME = "UnityMain"

    /**
     * Only key 0 is ever written or read; it holds the Handler created during init.
     */
    private val handlerMap = HashMap<Int, Handler>()
    /**
     * Volatile so that a flag set on the init thread is seen by callers on other threads, which
     * read it through checkInit.
     */
    @Volatile
    private var isInitialized = false

    private const val SUCCESS = 1001
    private const val FAILED = 1002

    /**
     * Runs on the init thread for each sent message; msg.obj must be a UnityCallback, otherwise
     * the cast throws and the error is reported rather than propagated.
     */
    private val callback = Handler.Callback { msg ->
        try {
            when (msg.what) {
                SUCCESS -> {
                    val callback = msg.obj as UnityCallback
                    callback.invokeSuccessHandler()
                }
                FAILED -> {
                    val callback = msg.obj as UnityCallback
                    callback.invokeFailureHandler()
                }
                else -> {}
            }
        } catch (e: Exception) {
            Logger.logWarn("UnityThreadHandler=>Handler.Callback - error: ${e.message}")
            reportEvent(e.message ?: "")
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        false
    }

    /**
     * 初始化
     * 注意：必须在 UnityMain 线程调用
     */
    fun init(): Boolean {
        // Repeat calls return true without replacing the stored Handler, so the first successful
        // thread remains the target.
        if (isInitialized) {
            Logger.logWarn("UnityThreadHandler 已经初始化过了", TAG)
            return true
        }

        // Handler(callback) binds to the current thread's Looper, so without one there would be no
        // queue to post to.
        if (Looper.myLooper() == null) {
            Logger.logError("不能够在该线程初始化，因为该线程的Looper尚未准备好！")
            return false
        }

        val thread = Thread.currentThread()
        Logger.logDebug("初始化 UnityThreadHandler 的线程为 $thread", TAG)

        if (thread.name != UNITY_THREAD_NAME) {
            Logger.logError("UnityThreadHandler 初始化线程必须是 UnityMain 线程")
            return false
        }

        handlerMap[0] = Handler(callback)
        isInitialized = true

        return true
    }

    /**
     * Run a Runnable in the main thread of Unity
     */
    fun runOnUnityThread(runnable: Runnable) {
        try {
            if (!checkInit()) {
                Logger.logWarn("UnityThreadHandler 未初始化，将直接在当前线程执行", TAG)
                runnable.run()
            } else {
                // Only the posting happens inside this try; an exception thrown later by the
                // runnable on the target thread is not caught here.
                handlerMap[0]?.post(runnable)
            }
        } catch (e: Exception) {
            Logger.logWarn("UnityThreadHandler=>runOnUnityThread - error: ${e.message}")
            reportEvent(e.message ?: "")
        }
    }

    /**
     * success callback
     */
    fun invokeSuccessHandler(funnySdkUnityCallBack: FunnySdkUnityCallBack?, message: String) {
        try {
            if (!checkInit()) {
                Logger.logWarn("UnityThreadHandler 未初始化，将使用直接回调", TAG)
                funnySdkUnityCallBack?.InvokeSuccessHandler(message)
                return
            }

            // The code field is filled with SUCCESS, but UnityCallback.invokeSuccessHandler never
            // reads it and passes only the message.
            val callback = UnityCallback(
                funnySdkUnityCallBack,
                SUCCESS,
                message,
            )
            val msg = Message()
            msg.what = SUCCESS
            msg.obj = callback

            handlerMap[0]?.sendMessage(msg)
        } catch (e: Exception) {
            Logger.logWarn("UnityThreadHandler=>invokeSuccessHandler - error: ${e.message}")
            reportEvent(e.message ?: "")
        }
    }

    /**
     * failed callback
     */
    fun invokeFailureHandler(
        funnySdkUnityCallBack: FunnySdkUnityCallBack?,
        code: Int,
        message: String,
    ) {
        try {
            if (!checkInit()) {
                Logger.logWarn("UnityThreadHandler 未初始化，将使用直接回调", TAG)
                funnySdkUnityCallBack?.InvokeFailureHandler(code, message)
                return
            }

            val callback = UnityCallback(
                funnySdkUnityCallBack,
                code,
                message,
            )
            val msg = Message()
            // Dispatch is chosen by what rather than by code, so the caller's code reaches
            // InvokeFailureHandler unchanged.
            msg.what = FAILED
            msg.obj = callback

            handlerMap[0]?.sendMessage(msg)
        } catch (e: Exception) {
            Logger.logWarn("UnityThreadHandler=>invokeFailureHandler - error: ${e.message}")
            reportEvent(e.message ?: "")
        }
    }

    /**
     * 检查是否初始化
     */
    private fun checkInit(): Boolean {
        if (!isInitialized) {
            Logger.logWarn("UnityThreadHandler 未初始化", TAG)
            return false
        }

        return true
    }

    /**
     * 上报事件
     */
    private fun reportEvent(reason: String) {
        // Errors while reporting are only logged, so a failing report cannot throw out of the
        // catch blocks that call this.
        try {
            val json = JSONObject()
            json.put("crash_reason", reason)
            BaseTrackManager.reportEventCore("catch_crash", json.toString())
        } catch (e: Exception) {
            Logger.logWarn("UnityThreadHandler=>reportEvent - error: ${e.message}")
        }
    }

    /**
     * Carries a possibly null callback, with its code and message, until the handler thread runs
     * it; a null callback makes both methods do nothing.
     */
    private class UnityCallback(
        private val funnySdkUnityCallBack: FunnySdkUnityCallBack? = null,

        private val code: Int = 0,
        private val message: String = "",
    ) {
        /**
         * 成功回调
         */
        fun invokeSuccessHandler() {
            this.funnySdkUnityCallBack?.InvokeSuccessHandler(message)
        }

        /**
         * 失败回调
         */
        fun invokeFailureHandler() {
            this.funnySdkUnityCallBack?.InvokeFailureHandler(code, message)
        }
    }
}
