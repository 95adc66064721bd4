/*
 * Signs request bodies for paths under /v1/pay and collects Trace-Id response headers. intercept
 * adds sign, nonce and timestamp headers before proceeding, then records the response's Trace-Id
 * in a companion list that getTraceIds drains. That list is shared by every instance and every
 * thread.
 */
package com.belletec.sdk.base.interceptors

import android.os.SystemClock
import com.belletec.sdk.base.manager.BaseGlobalManager
import com.belletec.sdk.base.utils.EncryptUtil
import com.belletec.sdk.base.utils.Logger
import java.nio.charset.Charset
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

class HeaderInterceptor: Interceptor {

    companion object {
        /**
         * Both methods lock this list, so the join-then-clear in getTraceIds is atomic and an id
         * added between those two steps is not lost.
         */
        private val traceIds: MutableList<String> = CopyOnWriteArrayList()
        fun updateTraceIds(traceId: String?) {
            // A null or empty header is dropped, so a response without Trace-Id adds nothing.
            if (traceId.isNullOrEmpty()) return
            synchronized(traceIds) { traceIds.add(traceId) }
        }

        /**
         * Returns the collected ids joined with commas and empties the list. With ids a and b
         * stored, the result is "a,b" and a second call gives "". The unlocked size check only
         * skips the lock when the list is already empty.
         */
        fun getTraceIds(): String {
            if (traceIds.size == 0) return ""
            return synchronized(traceIds) {
                val joinText = traceIds.joinToString(",")
                traceIds.clear()
                joinText
            }
        }
    }


    override fun intercept(chain: Interceptor.Chain): Response {
        val start = System.currentTimeMillis()
        val oriRequest = chain.request()
        val oriBuilder: Request.Builder = oriRequest.newBuilder()
        //增加签名
        if (oriRequest.url().encodedPath().startsWith("/v1/pay")) {
            oriRequest.body()?.let {
                val buffer = Buffer()
                // Writes the body into a buffer so it can be read as a UTF-8 string for the
                // signature.
                it.writeTo(buffer)
                val charset = Charset.forName("UTF-8")
                val content = buffer.readString(charset)
                if (!content.isNullOrEmpty()) {
                    val nonce = UUID.randomUUID().toString()
                    // Seconds taken from the NTP-corrected clock rather than from the device wall
                    // clock.
                    val timestamp = (BaseGlobalManager.getNtpDate(SystemClock.elapsedRealtime()).time / 1000).toString()
                    val signContent = timestamp + nonce + content
                    // SHA-256 over timestamp, nonce and body joined in that order; timestamp T,
                    // nonce N and body B hash "TNB".
                    val sign = EncryptUtil.digestBySHA256(signContent)
                    oriBuilder.addHeader("sign", sign)
                    oriBuilder.addHeader("nonce", nonce)
                    oriBuilder.addHeader("timestamp", timestamp)
                }
            }
        }

        val newResponse = chain.proceed(oriBuilder.build())
        val traceId = newResponse.header("Trace-Id")
        updateTraceIds(traceId)
        // The elapsed time covers the rest of the chain and the network call.
        val diffTime = System.currentTimeMillis() - start
        Logger.logDebug("Interceptor=>intercept url=${oriRequest.url()}, diffTime=$diffTime")
        return newResponse
    }
}
