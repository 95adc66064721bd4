/*
 * A logger created per instance that writes only to Logcat. It uses the same file, method, line
 * and thread prefix as Logger. It has no enable switch and no diagnostics output, so every call is
 * logged.
 */
package com.belletec.sdk.core.utils

import android.util.Log

class LoggerBase {
    /**
     * Fixed fallback tag; there is no setter, so every instance uses this value.
     */
    private var TAG = "[ FunnySdkLog ]"

    /**
     * Builds the same "(file:method:line)  thread id N:message" text as Logger.
     */
    private fun getStackTrace(msg:String):String{
        return "(${getStackFileName()}:${getStackMethodName()}:${getStackLineNumber()})  thread id ${getStackThreadId()}:$msg"
    }

    // The first frame whose class is not LoggerBase is the caller, however many LoggerBase
    // methods lie between.
    private fun getStackFileName():String{
        return try  {
            Throwable().stackTrace.first { it.className != LoggerBase::class.java.name }.fileName
        } catch (exception:Exception) {
            ""
        }
    }

    private fun getStackMethodName():String{
        return try  {
            Throwable().stackTrace.first { it.className != LoggerBase::class.java.name }.methodName
        } catch (exception:Exception) {
            ""
        }
    }

    private fun getStackLineNumber():Int{
        return try  {
            // -1 when the frame is missing or cannot be read.
            Throwable().stackTrace.first { it.className != LoggerBase::class.java.name }.lineNumber
        } catch (exception:Exception) {
            -1
        }
    }

    private fun getStackThreadId():Long{
        return try  {
            Thread.currentThread().id
        } catch (exception:Exception) {
            0
        }
    }

    fun logError(message: String ,tag:String = ""){
        if (tag.isNotBlank()) {
            Log.e(tag, getStackTrace(message) )
        }else{
            Log.e(TAG, getStackTrace(message) )
        }
    }

    fun logInfo(message: String ,tag:String = ""){
        if (tag.isNotBlank()) {
            Log.i(tag, getStackTrace(message) )
        }else{
            Log.i(TAG, getStackTrace(message) )
        }
    }

    fun logDebug(message: String ,tag:String = ""){
        if (tag.isNotBlank()) {
            Log.d(tag, getStackTrace(message) )
        }else{
            Log.d(TAG, getStackTrace(message) )
        }
    }

    fun logVerbose(message: String ,tag:String = ""){
        if (tag.isNotBlank()) {
            Log.v(tag, getStackTrace(message) )
        }else{
            Log.v(TAG, getStackTrace(message) )
        }
    }

    /**
     * Logs unconditionally at warn priority; nothing here can turn the output off.
     */
    fun logWarn(message: String ,tag:String = ""){
        if (tag.isNotBlank()) {
            Log.w(tag, getStackTrace(message) )
        }else{
            Log.w(TAG, getStackTrace(message) )
        }
    }
}
