/*
 * OkHttp interceptor that signs request bodies on /v1/pay paths and collects the Trace-Id header
 * of every response. The signature is a SHA-256 digest of timestamp, nonce and body, sent as three
 * headers. Trace ids pile up in a list shared by all instances until getTraceIds drains them.
 */
package com.belletec.sdk.core.interceptors

import android.os.SystemClock
import android.text.TextUtils
import com.belletec.sdk.base.utils.EncryptUtil
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.core.manager.GlobalManager
import java.nio.charset.Charset
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

class HeaderInterceptor : Interceptor {

    companion object{
        /**
         * Shared by every instance; both accessors synchronize on the companion object.
         */
        private var traceIds: MutableList<String> = CopyOnWriteArrayList()

        @Synchronized
        fun updateTraceIds(traceId:String?){
            // Null or empty ids, such as a response with no Trace-Id header, are not stored.
            if(traceId.isNullOrEmpty()){
                return
            }
            traceIds.add(traceId)
        }

        @Synchronized
        fun getTraceIds():String{
            if(traceIds.size == 0){
                return ""
            }
            val result = traceIds.joinToString(",")
            traceIds.clear()
            return result
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val start = System.currentTimeMillis()
        val originRequest = chain.request()
        val requestBuilder = originRequest.newBuilder()
        val path = originRequest.url.encodedPath
        if(path.startsWith("/v1/pay")){
            val reqBody = originRequest.body
            reqBody?.let {
                val buffer = Buffer()
                // Copies the body into a buffer so its text can be read for signing while the
                // original body is still sent.
                it.writeTo(buffer)
                val charset = Charset.forName("UTF-8")
                val reqBodyString = buffer.readString(charset)
                if (!TextUtils.isEmpty(reqBodyString)) {
                    val nonce = UUID.randomUUID().toString()
                    val timestamp =
                        (GlobalManager.getNtpDate(SystemClock.elapsedRealtime()).time / 1000).toString()
                    // Order is timestamp, then nonce, then body; e.g. "1700000000" + nonce +
                    // "{...}" is what gets hashed.
                    val raw = timestamp + nonce + reqBodyString
                    val sign = EncryptUtil.digestBySHA256(raw)
                    requestBuilder.addHeader("sign", sign)
                    requestBuilder.addHeader("nonce", nonce)
                    requestBuilder.addHeader("timestamp", timestamp)
                }
            }
        }
        // Requests outside /v1/pay, or with a null or empty body, are sent without signing
        // headers.
        val response =chain.proceed(requestBuilder.build())
        val traceId = response.header("Trace-Id")
        updateTraceIds(traceId)
        val end = System.currentTimeMillis()
        Logger.logDebug("Interceptor=>intercept traceId=$traceId")
        Logger.logDebug("Interceptor=>intercept url=${originRequest.url}, diffTime=${end - start}")
        return response
    }
}
