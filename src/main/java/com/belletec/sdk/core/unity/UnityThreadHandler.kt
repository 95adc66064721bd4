/*
 * Binds a Handler to the looper of whichever thread calls init, then posts work to it so that
 * callbacks to Unity run on that thread. Until init succeeds, work runs directly on the caller's
 * thread. Every task goes through executeSafely, so an exception is logged and is not passed on to
 * the caller or the looper.
 */
package com.belletec.sdk.core.unity

import android.os.Handler
import android.os.Looper
import com.belletec.sdk.core.unity.callback.FunnySdkUnityCallBack
import com.belletec.sdk.core.utils.Logger

object UnityThreadHandler {

    private const val TAG = "UnityThreadHandler"
    private const val UNITY_THREAD_NAME = "UnityMain"

    /**
     * Volatile, so a handler set by init on one thread is seen by runOnUnityThread on other
     * threads.
     */
    @Volatile private var unityHandler: Handler? = null

    @Synchronized
    fun init(): Boolean {
        if (unityHandler != null) {
            Logger.logWarn("UnityThreadHandler 已经初始化过了", TAG)
            return true
        }

        // init must run on a thread whose Looper is already prepared. Otherwise it returns false
        // and leaves the handler unset.
        val looper = Looper.myLooper()
        if (looper == null) {
            Logger.logError("不能够在该线程初始化，因为该线程的 Looper 尚未准备好！")
            return false
        }

        val current = Thread.currentThread()
        Logger.logDebug("初始化 UnityThreadHandler 的线程为 $current", TAG)

        // The name check only logs a warning; the handler is still bound to the thread that called
        // init.
        if (current.name != UNITY_THREAD_NAME) {
            Logger.logWarn(
                "UnityThreadHandler 当前绑定线程名为 ${current.name}，与常见 Unity 线程名 $UNITY_THREAD_NAME 不一致，将继续使用当前线程 Looper",
                TAG
            )
        }

        unityHandler = Handler(looper)
        return true
    }

    fun runOnUnityThread(runnable: Runnable?) {
        if (runnable == null) {
            Logger.logError("UnityThreadHandler=>runOnUnityThread - runnable 为空")
            return
        }

        val handler = unityHandler
        if (handler == null) {
            Logger.logWarn(
                "UnityThreadHandler 未初始化，将直接在当前线程执行",
                TAG
            )
            executeSafely(runnable)
            return
        }

        // post returns false when the looper is quitting. The task is then dropped and only
        // logged.
        val posted = handler.post { executeSafely(runnable) }
        if (!posted) {
            Logger.logError("UnityThreadHandler=>runOnUnityThread - Unity Handler 拒绝任务投递")
        }
    }

    fun invokeSuccessHandler(
        funnySdkUnityCallBack: FunnySdkUnityCallBack?,
        message: String?
    ) {
        // A null message is turned into an empty string before it is posted.
        val safeMessage = message ?: ""
        runOnUnityThread {
            funnySdkUnityCallBack?.InvokeSuccessHandler(safeMessage)
        }
    }


    fun invokeFailureHandler(
        funnySdkUnityCallBack: FunnySdkUnityCallBack?,
        code: Int,
        message: String?
    ) {
        val safeMessage = message ?: ""
        runOnUnityThread {
            funnySdkUnityCallBack?.InvokeFailureHandler(code, safeMessage)
        }
    }

    private fun executeSafely(runnable: Runnable) {
        try {
            runnable.run()
        } catch (e: Exception) {
            Logger.logError("UnityThreadHandler=>executeSafely - Unity callback execution failed: ${e.message}")
        }
    }
}
