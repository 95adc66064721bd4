/*
 * Logs each request's method and URL and the response code and time, to the SDK log and to the
 * diagnostics sink.
 */
package com.belletec.sdk.core.interceptors

import com.belletec.sdk.core.okhttp.okhttp3.logging.NetworkDiagnosticsLogSink
import com.belletec.sdk.core.utils.Logger
import okhttp3.Interceptor
import okhttp3.Response

class HttpLoggerInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.currentTimeMillis()
        log("--> ${request.method} ${request.url}")
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            log("<-- HTTP FAILED ${request.url}: ${e.message}")
            throw e
        }
        log("<-- ${response.code} ${request.url} (${System.currentTimeMillis() - start}ms)")
        return response
    }

    private fun log(message: String) {
        Logger.logDebug("HttpLoggerInterceptor=>$message")
        NetworkDiagnosticsLogSink.log(message)
    }
}
