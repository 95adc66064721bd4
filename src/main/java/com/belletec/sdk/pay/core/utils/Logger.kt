/*
 * Writes tagged Android log lines prefixed with the calling file, method, line number and thread
 * id, but only while logging is enabled here or by the base SDK's Logger flag. Each public log
 * method checks that flag first, so disabled calls skip the stack-trace work entirely.
 */
package com.belletec.sdk.pay.core.utils

import android.util.Log

object Logger {
    private const val TAG = "[ FunnySdkPayLog ]"
    /**
     * Local switch; logging still runs when the base SDK flag is set, even if this is false.
     */
    private var enable = false

    fun enableDebug(enable: Boolean) {
        Logger.enable = enable
    }

    private fun getStackTrace(message: String) = "(${getStackFileName()}:${getStackMethodName()}:${getStackLineNumber()})" +
            "  thread id ${getStackThreadId()}:$message"

    /**
     * The first frame whose class is not Logger is the caller, however many Logger methods lie
     * between.
     */
    private fun getStackFileName(): String = try {
        Throwable().stackTrace.first { it.className != Logger::class.java.name }.fileName
    } catch (e: Exception) {
        ""
    }

    private fun getStackMethodName(): String = try {
        Throwable().stackTrace.first { it.className != Logger::class.java.name }.methodName
    } catch (e: Exception) {
        ""
    }

    private fun getStackLineNumber() = try {
        // Gives -1 if the frame lookup throws, for instance when no frame outside Logger exists.
        Throwable().stackTrace.first { it.className != Logger::class.java.name }.lineNumber
    } catch (e: Exception) {
        -1
    }

    private fun getStackThreadId() = try {
        Thread.currentThread().id
    } catch (e: Exception) {
        0L
    }

    fun logError(message: String){
        if(!enableLog()){
            return
        }
        Log.e(TAG, getStackTrace(message))
    }

    fun logInfo(message: String){
        if(!enableLog()){
            return
        }
        Log.i(TAG, getStackTrace(message))
    }

    fun logDebug(message: String){
        if(!enableLog()){
            return
        }
        Log.d(TAG, getStackTrace(message))
    }

    fun logVerbose(message: String){
        if(!enableLog()){
            return
        }
        Log.v(TAG, getStackTrace(message))
    }

    fun logWarn(message: String){
        if(!enableLog()){
            return
        }
        Log.w(TAG, getStackTrace(message))
    }

    private fun enableLog() = com.belletec.sdk.base.utils.Logger.enableLogFlag() || enable
}
