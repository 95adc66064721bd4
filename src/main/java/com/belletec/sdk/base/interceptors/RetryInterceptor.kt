/*
 * Re-sends failed /v1/pay requests with a freshly signed nonce and timestamp. intercept makes the
 * first call unchanged. For paths under /v1/pay it then loops up to MAX_RETRY_COUNT times,
 * re-proceeding only on 400 or 5xx. modifyRequest rebuilds the request with new signature headers
 * for each attempt. Other paths get the first response as is.
 */
package com.belletec.sdk.base.interceptors

import android.os.SystemClock
import com.belletec.sdk.base.manager.BaseGlobalManager
import com.belletec.sdk.base.utils.EncryptUtil
import com.belletec.sdk.base.utils.Logger
import java.io.IOException
import java.nio.charset.Charset
import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

class RetryInterceptor: Interceptor {

    companion object {
        /**
         * Counts retries after the first call, so one call sends at most three requests.
         */
        private const val MAX_RETRY_COUNT = 2
    }
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var response: Response
        val oriRequest = chain.request()
        response = chain.proceed(oriRequest.newBuilder().build())

        if (oriRequest.url().encodedPath().startsWith("/v1/pay")) {
            var retryCount = 0
            var lastError: Exception? = null
            try {
                while (retryCount < MAX_RETRY_COUNT) {
                    Logger.logInfo("RetryInterceptor=>intercept retry cnt: ${retryCount}")
                    try {
                        // A success ends the loop and that response is returned.
                        if (response.isSuccessful) {
                            break
                        } else {
                            // Only 400 and 5xx are retried. For example, 500, then 500, then 200
                            // uses both retries and returns the 200; a third 500 would be returned
                            // as the final response.
                            if (response.code() == 400 || response.code() >= 500) {
                                // The failed response is closed before its replacement is fetched,
                                // so its connection is released.
                                response.close()
                                response = chain.proceed(modifyRequest(oriRequest).build())
                                // A completed retry clears any earlier exception, so that
                                // exception is not thrown at the end.
                                lastError = null
                                retryCount++
                                continue
                            } else {
                                // Other failures such as 404 are not re-sent; the loop just counts
                                // out and returns the same response.
                                retryCount++
                                continue
                            }
                        }
                    } catch (e: Exception) {
                        Logger.logInfo("RetryInterceptor=>intercept retry cnt: ${retryCount}")
                        // Kept so it can be thrown after the loop unless a later retry completes.
                        lastError = e
                        modifyRequest(oriRequest)
                        retryCount++
                    }
                }
            } catch (e: Exception) {
                // Errors are logged and swallowed; a retry that failed with an exception is
                // rethrown below instead of returning the closed response.
                Logger.logInfo("RetryInterceptor=>intercept error: ${e.message}")
            }
            lastError?.let { throw it }
        }
        return response
    }

    /**
     * Builds a copy of the request whose sign, nonce and timestamp headers hold values computed
     * over the current body. A missing or empty body leaves the copy's headers unchanged.
     */
    private fun modifyRequest(originRequest: Request): Request.Builder {
        val builder: Request.Builder = originRequest.newBuilder()
        originRequest.body()?.let {
            val buffer = Buffer()
            it.writeTo(buffer)
            val charset = Charset.forName("UTF-8")
            val content = buffer.readString(charset)
            if (!content.isNullOrEmpty()) {
                val nonce = UUID.randomUUID().toString()
                val timestamp = (BaseGlobalManager.getNtpDate(SystemClock.elapsedRealtime()).time / 1000).toString()
                val signContent = timestamp + nonce + content
                val sign = EncryptUtil.digestBySHA256(signContent)
                // Removing first keeps exactly one value per header, because addHeader appends
                // instead of replacing.
                builder.removeHeader("sign")
                builder.removeHeader("nonce")
                builder.removeHeader("timestamp")
                builder.addHeader("sign", sign)
                builder.addHeader("nonce", nonce)
                builder.addHeader("timestamp", timestamp)
            }
        }
        return builder
    }
}
