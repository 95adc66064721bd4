/*
 * OkHttp interceptor that retries failed requests on /v1/pay paths, re-signing each retry with a
 * new nonce and timestamp. Every request is first sent once; other paths return that first
 * response untouched. For pay paths a loop of at most MAX_RETRY_COUNT rounds resends on status 400
 * or 5xx, and an exception thrown by the last resend is rethrown to the caller.
 */
package com.belletec.sdk.core.interceptors

import android.os.SystemClock
import android.text.TextUtils
import com.belletec.sdk.base.utils.EncryptUtil
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.core.manager.GlobalManager
import java.nio.charset.Charset
import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

class RetryInterceptor : Interceptor {
    companion object {
        /**
         * Bounds the loop rounds, so a pay request reaches chain.proceed at most three times: the
         * first send and two retries.
         */
        private const val MAX_RETRY_COUNT = 2
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originReq = chain.request()
        // A plain copy of the request is sent first; the retry path rebuilds from originReq, not
        // from this copy.
        val newNq = originReq.newBuilder().build()
        var response = chain.proceed(newNq)
        val path = originReq.url.encodedPath
        if (path.startsWith("/v1/pay")) {
            var retryCount = 0
            var lastError: Exception? = null
            try {
                while (retryCount < MAX_RETRY_COUNT) {
                    Logger.logInfo("RetryInterceptor=>intercept retry cnt: $retryCount")
                    try {
                        if (response.isSuccessful) {
                            break
                        } else {
                            // Only 400 and 5xx are resent; e.g. a 404 makes no new call and simply
                            // uses up the rounds, after which the 404 response is returned.
                            if (response.code == 400 || response.code >= 500) {
                                // The failed response is closed before it is replaced so its
                                // connection is released.
                                response.close()
                                val modifyReq = modifyRequest(originReq)
                                val retryReq = modifyReq.build()
                                response = chain.proceed(retryReq)
                                // Cleared after each resend that returns, so an earlier exception
                                // is not rethrown once a later attempt produced a response.
                                lastError = null
                            }
                        }
                    } catch (e: Exception) {
                        Logger.logInfo("RetryInterceptor=>intercept retry cnt: $retryCount")
                        lastError = e
                        modifyRequest(originReq)
                    }
                    retryCount++
                }
            } catch (e: Exception) {
                Logger.logInfo("RetryInterceptor=>intercept error: ${e.message}")
            }
            // If the last attempt threw, the caller gets that exception instead of a response.
            lastError?.let { throw it }
        }
        return response
    }

    /**
     * Uses the same signing scheme as HeaderInterceptor, but first removes any existing sign,
     * nonce and timestamp headers so that each is sent only once.
     */
    private fun modifyRequest(originRequest: Request): Request.Builder {
        val requestBuilder = originRequest.newBuilder()
        val reqBody = originRequest.body
        reqBody?.let {
            val buffer = Buffer()
            it.writeTo(buffer)
            val charset = Charset.forName("UTF-8")
            val reqBodyString = buffer.readString(charset)
            if (!TextUtils.isEmpty(reqBodyString)) {
                val nonce = UUID.randomUUID().toString()
                val timestamp =
                    (GlobalManager.getNtpDate(SystemClock.elapsedRealtime()).time / 1000).toString()
                val raw = timestamp + nonce + reqBodyString
                val sign = EncryptUtil.digestBySHA256(raw)
                requestBuilder.removeHeader("sign")
                requestBuilder.removeHeader("nonce")
                requestBuilder.removeHeader("timestamp")
                requestBuilder.addHeader("sign", sign)
                requestBuilder.addHeader("nonce", nonce)
                requestBuilder.addHeader("timestamp", timestamp)
            }
        }
        return requestBuilder
    }
}
