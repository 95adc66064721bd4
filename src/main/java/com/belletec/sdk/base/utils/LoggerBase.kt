/*
 * Adds the same caller stamp as the Logger object, but as a class: each instance has its own TAG
 * and there is no enable switch, so every call reaches android.util.Log. A blank or omitted tag
 * argument selects TAG, and frames are skipped by the LoggerBase class name, so the reported site
 * is the first frame outside LoggerBase.
 */
package com.belletec.sdk.base.utils

import android.util.Log

/**
 * Log工具类
 */
class LoggerBase {
    /**
     * Nothing in this class assigns it, so every instance logs under this default tag.
     */
    private var TAG = "[ FunnySdkLog ]"

    /**
     * Builds "(file:method:line)  thread id N:message"; a failed lookup leaves an empty name or
     * line -1 in its slot.
     */
    private fun getStackTrace(msg: String): String  =
        "(${getStackFileName()}:${getStackMethodName()}:${getStackLineNumber()})  thread id ${getStackThreadId()}:$msg"

    private fun getStackFileName(): String {
        return try {
            // The first frame whose class is not LoggerBase is the caller, however many LoggerBase
            // methods lie between. A stack with no such frame falls back to "".
            Throwable().stackTrace.first { it.className != LoggerBase::class.java.name }.fileName
        }catch (ex: Exception){
            ""
        }

    }

    private fun getStackMethodName(): String {
        return try {
            Throwable().stackTrace.first { it.className != LoggerBase::class.java.name }.methodName
        }catch (ex: Exception){
            ""
        }

    }

    private fun getStackLineNumber(): Int {
        return try {
            Throwable().stackTrace.first { it.className != LoggerBase::class.java.name }.lineNumber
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


    /**
     * Omitting tag passes "", which is blank and selects TAG; the same rule holds in the four
     * methods below.
     */
    fun logError(message: String, tag: String = "") {
        if (tag.isNotBlank()) {
            Log.e(tag, getStackTrace(message))
        } else {
            Log.e(TAG, getStackTrace(message))
        }
    }

    fun logInfo(message: String, tag: String = "") {
        if (tag.isNotBlank()) {
            Log.i(tag, getStackTrace(message))
        } else {
            Log.i(TAG, getStackTrace(message))
        }
    }

    fun logDebug(message: String, tag: String = "") {
        if (tag.isNotBlank()) {
            Log.d(tag, getStackTrace(message))
        } else {
            Log.d(TAG, getStackTrace(message))
        }
    }

    fun logVerbose(message: String, tag: String = "") {
        if (tag.isNotBlank()) {
            Log.v(tag, getStackTrace(message))
        } else {
            Log.v(TAG, getStackTrace(message))
        }
    }

    fun logWarn(message: String, tag: String = "") {
        if (tag.isNotBlank()) {
            Log.w(tag, getStackTrace(message))
        } else {
            Log.w(TAG, getStackTrace(message))
        }
    }
}
