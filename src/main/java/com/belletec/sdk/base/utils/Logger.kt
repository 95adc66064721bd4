package com.belletec.sdk.base.utils

import android.util.Log

object Logger {
    /**
     * Fallback tag for calls whose tag is blank; setLogTag can replace it at run time for all
     * later calls.
     */
    private var TAG = "[ FunnySdkLog ]"

    var enable: Boolean = true        // 直接在代码里开关 sdk log


    /**
     * true开log
     * false关log
     * */
    fun enableDebug(enable: Boolean) {
        this.enable = enable
    }

    fun enableLogFlag(): Boolean {
        return enable
    }


    /**
     * Runs three separate stack lookups, one per field, each on its own Throwable; a failed lookup
     * shows as an empty name or as line -1.
     */
    private fun getStackTrace(msg: String): String  =
        "(${getStackFileName()}:${getStackMethodName()}:${getStackLineNumber()})  thread id ${getStackThreadId()}:$msg"

    private fun getStackFileName(): String {
        return try {
            // The first frame whose class is not Logger is the caller, however many Logger
            // methods lie between. A stack with no such frame falls back to "".
            Throwable().stackTrace.first { it.className != Logger::class.java.name }.fileName
        }catch (ex: Exception){
            ""
        }

    }

    private fun getStackMethodName(): String {
        return try {
            Throwable().stackTrace.first { it.className != Logger::class.java.name }.methodName
        }catch (ex: Exception){
            ""
        }

    }

    private fun getStackLineNumber(): Int {
        return try {
            Throwable().stackTrace.first { it.className != Logger::class.java.name }.lineNumber
        }catch (ex: Exception){
            -1
        }
    }

    private fun getStackThreadId(): Long {
        return try {
            Thread.currentThread().id
        }catch (ex: Exception){
            0
        }
    }


    fun logError(message: String) {
        logError(message, "")
    }

    /**
     * The one-argument overloads pass an empty tag; a tag of only spaces is also blank and falls
     * back to TAG.
     */
    fun logError(message: String, tag: String) {
        if (!enable) return
        if (tag.isNotBlank()) {
            Log.e(tag, getStackTrace(message))
        } else {
            Log.e(TAG, getStackTrace(message))
        }
    }

    fun logInfo(message: String) {
        logInfo(message, "")
    }

    fun logInfo(message: String, tag: String) {
        if (!enable) return
        if (tag.isNotBlank()) {
            Log.i(tag, getStackTrace(message))
        } else {
            Log.i(TAG, getStackTrace(message))
        }
    }

    fun logDebug(message: String) {
        logDebug(message, "")
    }

    fun logDebug(message: String, tag: String) {
        if (!enable) return
        if (tag.isNotBlank()) {
            Log.d(tag, getStackTrace(message))
        } else {
            Log.d(TAG, getStackTrace(message))
        }
    }

    fun logVerbose(message: String) {
        logVerbose(message, "")
    }

    fun logVerbose(message: String, tag: String) {
        if (!enable) return
        if (tag.isNotBlank()) {
            Log.v(tag, getStackTrace(message))
        } else {
            Log.v(TAG, getStackTrace(message))
        }
    }

    /**
     * The call logWarn(message) binds to the explicit one-argument overload below, since Kotlin
     * prefers a function that needs no default values; both end here.
     */
    fun logWarn(message: String, tag: String = "") {
        if (!enable) return
        if (tag.isNotBlank()) {
            Log.w(tag, getStackTrace(message))
        } else {
            Log.w(TAG, getStackTrace(message))
        }
    }
    fun logWarn(message: String) {
        logWarn(message, "")
    }

    @Deprecated("该方法线程不安全，多个线程同时更改TAG时，如果同时在输出日志，可能会导致TAG混乱")
    fun setLogTag(tag: String) {
        // An empty tag is ignored and keeps the current one; any other value, spaces included,
        // becomes the tag for later calls whose own tag is blank.
        if (tag.isNotEmpty()) {
            TAG = tag
        }
    }

}
