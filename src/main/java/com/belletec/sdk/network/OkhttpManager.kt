/*
 * One OkHttp client with its interceptors, global headers and timeouts. Requests go to url + path
 * (the base URL given to initOkHttp when url is empty) and answer through HttpCallback or
 * HttpBytesCallback on OkHttp's worker threads.
 */
package com.belletec.sdk.network

import com.belletec.sdk.network.utils.Logger
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Settings are plain fields. Each setter that changes how the client is built sets client to null,
 * so the next request builds a new client from the current interceptors, DNS choice and timeout.
 * Calls already enqueued keep the client they started on.
 */
class OkhttpManager {
    private val interceptors = mutableListOf<Interceptor>()
    private val globalHeaders = ConcurrentHashMap<String, String>()
    private var client: OkHttpClient? = null
    private var baseUrl = ""
    private var enableLog = false
    private var enableIpConnect = false
    /**
     * In seconds, and used for the connect, read and write timeouts alike, so 15 allows 15 s for
     * each phase.
     */
    private var connectTimeOut = 15

    fun addInterceptor(interceptor: Interceptor) {
        interceptors.add(interceptor)
        client = null
    }

    fun initOkHttp(baseUrl: String, enableLog: Boolean) {
        this.baseUrl = baseUrl
        this.enableLog = enableLog
        client = null
    }

    /**
     * Only send reads enableLog, and it does so on every request, so the client needs no rebuild
     * here.
     */
    fun updateEnableLog(enableLog: Boolean) {
        this.enableLog = enableLog
    }

    fun setEnableIpConnect(enableIpConnect: Boolean) {
        this.enableIpConnect = enableIpConnect
        client = null
    }

    fun setConnectTimeOut(timeOut: Int) {
        connectTimeOut = timeOut
        client = null
    }

    /**
     * Applied by newRequest to each later request rather than built into the client. A key given
     * again replaces its old value, and nothing ever removes a key.
     */
    fun setHeader(headers: Map<String, String>) {
        globalHeaders.putAll(headers)
    }

    /**
     * Synchronized so that two threads asking at the same moment build and store a single client.
     */
    @Synchronized
    private fun client(): OkHttpClient {
        client?.let { return it }
        val builder = OkHttpClient.Builder()
            .connectTimeout(connectTimeOut.toLong(), TimeUnit.SECONDS)
            .readTimeout(connectTimeOut.toLong(), TimeUnit.SECONDS)
            .writeTimeout(connectTimeOut.toLong(), TimeUnit.SECONDS)
        interceptors.forEach { builder.addInterceptor(it) }
        // With IP connect on, host lookup goes through DnsUtil with Constants.dnsIpFlag instead of
        // OkHttp's default system DNS.
        if (enableIpConnect) builder.dns(DnsUtil.getInstance(Constants.dnsIpFlag))
        return builder.build().also { client = it }
    }

    private fun fullUrl(url: String, path: String): String {
        val base = url.ifEmpty { baseUrl }
        if (path.isEmpty()) return base
        return base.trimEnd('/') + "/" + path.trimStart('/')
    }

    private fun newRequest(url: String, path: String, params: Map<String, Any>, headers: Map<String, String>?): Request.Builder {
        // toHttpUrl throws IllegalArgumentException for an unparsable URL, on the caller's thread
        // and before any callback runs.
        val httpUrl = fullUrl(url, path).toHttpUrl().newBuilder()
        // Values are sent through toString, and addQueryParameter percent-encodes them.
        params.forEach { (k, v) -> httpUrl.addQueryParameter(k, v.toString()) }
        val builder = Request.Builder().url(httpUrl.build())
        globalHeaders.forEach { (k, v) -> builder.header(k, v) }
        // header() replaces any earlier value, so a per-call header overrides a global header with
        // the same name.
        headers?.forEach { (k, v) -> builder.header(k, v) }
        return builder
    }

    private fun send(request: Request, callback: HttpCallback) {
        if (enableLog) Logger.logInfo("OkhttpManager=>${request.method} ${request.url}")
        client().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Transport failures carry no HTTP code, so they report -1 with the exception's
                // message.
                callback.onFailure(-1, e.message ?: e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response once the callback returns. Non-2xx codes also arrive
                // here, with their body read in full as text.
                response.use {
                    val headerMap = HashMap<String, Any>()
                    // Names are lowercased, and a repeated header keeps only the last value that
                    // header() returns.
                    it.headers.names().forEach { name -> headerMap[name.lowercase()] = it.header(name) ?: "" }
                    callback.onResponse(it.code, it.body?.string() ?: "", headerMap)
                }
            }
        })
    }

    fun get(url: String, path: String, params: HashMap<String, Any>, callback: HttpCallback) =
        get(url, path, params, null, callback)

    fun get(url: String, path: String, params: HashMap<String, Any>, headers: HashMap<String, String>?, callback: HttpCallback) {
        send(newRequest(url, path, params, headers).get().build(), callback)
    }

    fun delete(url: String, path: String, params: HashMap<String, Any>, headers: HashMap<String, String>?, callback: HttpCallback) {
        send(newRequest(url, path, params, headers).delete().build(), callback)
    }

    /**
     * Sends the parameters as a JSON object, the text RequestBuilder signs.
     */
    fun post(url: String, path: String, params: HashMap<String, Any>, headers: HashMap<String, String>?, callback: HttpCallback) {
        // Gson turns the map into a JSON object, so post sends no query parameters.
        postJson(url, path, com.google.gson.Gson().toJson(params), headers, callback)
    }

    fun postJson(url: String, path: String, jsonBody: String, headers: HashMap<String, String>?, callback: HttpCallback) {
        val body = jsonBody.toRequestBody("application/json; charset=utf-8".toMediaType())
        send(newRequest(url, path, emptyMap(), headers).post(body).build(), callback)
    }

    /**
     * The path is empty, so the URL is used as given, or baseUrl when the URL is empty.
     */
    fun downloadBytes(url: String, headers: HashMap<String, String>?, maxBytes: Long, callback: HttpBytesCallback) {
        client().newCall(newRequest(url, "", emptyMap(), headers).get().build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onFailure(-1, e.message ?: e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    // contentLength is -1 when the size is unknown, which passes this check. The
                    // second check below then catches the body after it is read: with maxBytes
                    // 1000, a chunked 1500-byte body fails only once all of it has been read.
                    val length = it.body?.contentLength() ?: -1
                    if (length > maxBytes) {
                        callback.onFailure(it.code, "content too large: $length")
                        return
                    }
                    val bytes = it.body?.bytes() ?: ByteArray(0)
                    if (bytes.size > maxBytes) {
                        callback.onFailure(it.code, "content too large: ${bytes.size}")
                        return
                    }
                    val headerMap = HashMap<String, Any>()
                    it.headers.names().forEach { name -> headerMap[name.lowercase()] = it.header(name) ?: "" }
                    callback.onResponse(it.code, bytes, headerMap)
                }
            }
        })
    }
}
