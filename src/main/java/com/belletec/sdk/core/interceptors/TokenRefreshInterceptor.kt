/*
 * Detects responses that mean the access token is no longer accepted, refreshes the token once,
 * and replays the request. intercept sends the request and classifies the reply with
 * isTokenInvalidResponse. If a refresh is allowed, handleTokenRefresh marks it in progress, calls
 * refreshToken to block on the refresh call, and retries with the new bearer token. The fields
 * isRefreshing, consecutiveRefreshAttempts and lastRefreshTime are shared by every call through
 * this instance. They are read and written under refreshLock, so only one thread refreshes at a
 * time and repeated failures or a recent refresh stop further attempts.
 */
package com.belletec.sdk.core.interceptors

import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.login.request.PostRefreshInnerTokenRequest
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.model.login.InnerToken
import com.belletec.sdk.core.model.login.LoginResultModel
import com.belletec.sdk.core.network.IRequestBuilder
import com.belletec.sdk.core.network.RequestHttpManager
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.Logger

import java.io.IOException
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * Interceptor that handles token refresh when receiving a 401 response
 * This interceptor automatically refreshes the access token using the inner token
 * and retries the original request with the new token
 */
class TokenRefreshInterceptor : Interceptor {
    
    // Thread safety control
    @Volatile
    private var isRefreshing = false
    /**
     * Monitor that guards the refresh flags and counters; onFailure in refreshToken also takes it
     * from the HTTP callback thread.
     */
    private val refreshLock = Any()
    
    // 标记是否已经在当前请求中刷新过token
    private var hasRefreshedForThisRequest = false
    
    // 最大连续刷新尝试次数
    private val MAX_REFRESH_ATTEMPTS = 2
    
    // 冷却时间（毫秒）
    private val REFRESH_COOLDOWN_MS = 5000L  // 5秒冷却时间
    
    // 最后一次刷新时间
    private var lastRefreshTime = 0L
    
    // 连续刷新尝试计数
    private var consecutiveRefreshAttempts = 0

    // The inner token those attempts were made with; a new login brings another and starts the
    // count again.
    private var attemptsInnerToken: InnerToken? = null
    
    // 最大错误体预览字节数
    private val MAX_ERROR_BODY_PEEK_BYTES = 1024 * 1024L  // 1 MB
    
    // 无效 token 的错误码
    private val INVALID_ACCESS_TOKEN_CODE = 31008
    
    /**
     * Always returns exactly one response. That is the first reply when no refresh happens, the
     * retried reply after a successful refresh, or a synthetic 401 when the refresh fails.
     */
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        
        // 重置请求级别的刷新标记
        hasRefreshedForThisRequest = false
        
        // Execute the original request
        val response = chain.proceed(originalRequest)
        
        // Check if response indicates invalid token
        if (isTokenInvalidResponse(response)) {
            Logger.logInfo("TokenRefreshInterceptor=>intercept - Received invalid token response, httpCode:${response.code}")
            
            // 检查是否应该进行刷新
            val currentTime = System.currentTimeMillis()
            val shouldRefresh: Boolean
            
            // The decision is a snapshot taken under the lock, but another thread can start
            // refreshing before handleTokenRefresh runs; handleTokenRefresh checks isRefreshing
            // again for that reason.
            synchronized(refreshLock) {
                if (AccountManager.getCurrentInnerToken().let { it != null && it != attemptsInnerToken }) {
                    consecutiveRefreshAttempts = 0
                }
                // 检查多种条件以决定是否值得刷新：
                // 1. 是否已经在刷新中
                // 2. 是否在这个请求中已经刷新过
                // 3. 连续刷新尝试次数是否超过最大值
                // 4. 距离上次刷新是否在冷却时间内
                shouldRefresh = !isRefreshing && 
                              !hasRefreshedForThisRequest && 
                              consecutiveRefreshAttempts < MAX_REFRESH_ATTEMPTS &&
                              (currentTime - lastRefreshTime) > REFRESH_COOLDOWN_MS
            }
            
            // Cooldown example: a refresh at t=1000 ms and a new 401 at t=4000 ms gives 3000, not
            // above 5000, so the refresh is skipped. Because lastRefreshTime starts at 0, the
            // first refresh is never held back by the cooldown.
            if (shouldRefresh) {
                return handleTokenRefresh(chain, originalRequest, response)
            } else {
                // When no refresh is attempted, the original response is passed on untouched,
                // including a 400 that carried the invalid-token code.
                Logger.logInfo("TokenRefreshInterceptor=>intercept - Skipping refresh (refreshed: $hasRefreshedForThisRequest, in progress: $isRefreshing, attempts: $consecutiveRefreshAttempts, cooldown: ${currentTime - lastRefreshTime}ms)")
            }
        }
        
        return response
    }
    
    /**
     * 检查响应是否表明token无效
     */
    private fun isTokenInvalidResponse(response: Response): Boolean {
        // 检查401状态码
        if (response.code == 401) {
            // Any 401 counts as an invalid token, whatever its body says.
            return true
        }
        
        // 检查400状态码和特定的错误信息
        if (response.code == 400) {
            try {
                // peekBody copies at most 1 MB without consuming the original body, so the caller
                // can still read the response when it is returned unchanged.
                val responseBody = response.peekBody(MAX_ERROR_BODY_PEEK_BYTES).string()
                val serviceError = JSONTool.fromJson(responseBody, BaseServiceError::class.java)
                // Only a 400 whose JSON error code equals 31008 qualifies; a null parse result or
                // a different code yields false.
                return serviceError?.code == INVALID_ACCESS_TOKEN_CODE
            } catch (e: Exception) {
                // 解析错误时返回false
                Logger.logInfo("TokenRefreshInterceptor=>isTokenInvalidResponse - Error parsing response body: ${e.message}")
            }
        }
        
        // Other status codes, and 400 bodies that fail to parse, are not treated as token
        // problems.
        return false
    }
    
    /**
     * 处理token刷新逻辑
     */
    private fun handleTokenRefresh(
        chain: Interceptor.Chain,
        originalRequest: Request,
        invalidResponse: Response
    ): Response {
        synchronized(refreshLock) {
            // 如果有其他线程已经开始刷新，直接返回原始401响应
            if (isRefreshing) {
                Logger.logInfo("TokenRefreshInterceptor=>intercept - Another thread started refresh, returning 401")
                // The losing thread does not wait for the running refresh; its caller receives the
                // original invalid response.
                return invalidResponse
            }
            
            // 标记开始刷新
            isRefreshing = true
            hasRefreshedForThisRequest = true
            // The counter rises on every attempt and is reset to 0 after a successful refresh or
            // when a new login has stored another inner token. Two failed refreshes in a row
            // therefore block later refreshes until one of those happens.
            consecutiveRefreshAttempts++
            attemptsInnerToken = AccountManager.getCurrentInnerToken()
            lastRefreshTime = System.currentTimeMillis()
        }
        
        try {
            // 首先安全地关闭原始响应
            try {
                // Reading the body to a string consumes and closes it, which OkHttp requires
                // before chain.proceed may be called again on the same chain.
                invalidResponse.body?.string()
            } catch (e: Exception) {
                Logger.logInfo("TokenRefreshInterceptor=>intercept - Error reading invalid token response body: ${e.message}")
            }
            
            // 执行token刷新
            Logger.logInfo("TokenRefreshInterceptor=>intercept - Attempting token refresh (attempt $consecutiveRefreshAttempts)")
            // Blocks this interceptor thread for up to 10 seconds while the refresh call
            // completes.
            val refreshSuccess = refreshToken()
            
            if (refreshSuccess) {
                Logger.logInfo("TokenRefreshInterceptor=>intercept - Token refresh successful, retrying original request")
                
                // 重置连续尝试计数
                synchronized(refreshLock) {
                    // A success clears the failure streak so future expirations can trigger
                    // refreshes again.
                    consecutiveRefreshAttempts = 0
                }
                
                // 使用新token重试原始请求
                val newRequest = originalRequest.newBuilder()
                    .removeHeader("Authorization")
                    .addHeader("Authorization", "Bearer ${AccountManager.getToken()}")
                    .build()
                
                // The retry drops every existing Authorization header and adds one built from the
                // token just stored. Its response is returned without checking it for another
                // invalid-token reply.
                return chain.proceed(newRequest)
            } else {
                // Refresh failure returns a new 401 rather than the already consumed original
                // response.
                Logger.logInfo("TokenRefreshInterceptor=>intercept - Token refresh failed")
                // 返回401响应
                return createUnauthorizedResponse(invalidResponse)
            }
        } catch (e: Exception) {
            // Any exception during the refresh path is turned into a 401 response instead of being
            // thrown to the caller.
            Logger.logInfo("TokenRefreshInterceptor=>intercept - Exception during token refresh: ${e.message}")
            e.printStackTrace()
            // 返回401响应而不是抛出异常
            return createUnauthorizedResponse(invalidResponse)
        } finally {
            // 标记刷新完成
            synchronized(refreshLock) {
                // Runs on every exit path, including the early returns above, so a failed refresh
                // cannot leave isRefreshing stuck at true.
                isRefreshing = false
            }
        }
    }
    
    /**
     * Refresh the access token using the inner token with latch
     * @return true if token refresh successful, false otherwise
     */
    private fun refreshToken(): Boolean {
        try {
            // Without a stored inner token there is nothing to refresh with, so the attempt fails
            // immediately.
            val innerToken = AccountManager.getCurrentInnerToken()
            
            if (innerToken == null) {
                Logger.logInfo("TokenRefreshInterceptor=>refreshToken - No login innerToken model available")
                return false
            }
            
            Logger.logInfo("TokenRefreshInterceptor=>refreshToken - Attempting to refresh token")
            
            // The latch turns the asynchronous request into a blocking call; each callback counts
            // it down once, and the result travels through the AtomicReference.
            val latch = CountDownLatch(1)
            val refreshSuccess = AtomicReference(false)
            
            try {
                val refreshRequest = PostRefreshInnerTokenRequest(innerToken)
                RequestHttpManager.request(refreshRequest as IRequestBuilder, object : IHttpListener {
                    override fun onFailure(
                        serviceError: BaseServiceError,
                        headers: HashMap<String, Any>
                    ) {
                        Logger.logInfo("TokenRefreshInterceptor=>refreshToken - Refresh failed: ${serviceError.code} - ${serviceError.message}, traceId:${serviceError.traceId}")
                        // 检查是否是无效 token 错误
                        if (serviceError.code == 401 || serviceError.code == INVALID_ACCESS_TOKEN_CODE) {
                            Logger.logInfo("TokenRefreshInterceptor=>refreshToken - Refresh token is invalid (${serviceError.code})")
                            // 重置当前 token
                            AccountManager.resetCurrentInnerToken()
                            
                            // 设置一个标志，防止短时间内重复尝试
                            synchronized(refreshLock) {
                                consecutiveRefreshAttempts = MAX_REFRESH_ATTEMPTS
                            }
                        }
                        // Other failure codes keep the inner token and the counter as they are, so
                        // a later 401 can try again once the cooldown has passed.
                        refreshSuccess.set(false)
                        latch.countDown()
                    }
                    
                    // The success body is first read as an InnerToken and then, as a fallback, as
                    // a LoginResultModel. Either must carry a non-empty access token to count as
                    // refreshed.
                    override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
                        Logger.logInfo("TokenRefreshInterceptor=>refreshToken - onResponse - code:${code}")
                        try {
                            // Parse the new token from response
                            val newInnerToken = JSONTool.fromJson(response, InnerToken::class.java)
                            Logger.logInfo("TokenRefreshInterceptor=>refreshToken - onResponse - innerToken parsed:${newInnerToken != null}")
                            
                            if (newInnerToken != null && newInnerToken.accessToken.isNotEmpty()) {
                                // Update the account manager with new tokens
                                AccountManager.updateLoginInnerToken(newInnerToken)
                                Logger.logInfo("TokenRefreshInterceptor=>refreshToken - Token refreshed successfully")
                                refreshSuccess.set(true)
                            } else {
                                // Try parsing as LoginResultModel if direct parsing fails
                                val loginResult = JSONTool.fromJson(response, LoginResultModel::class.java)
                                Logger.logInfo("TokenRefreshInterceptor=>refreshToken - onResponse - loginResult parsed:${loginResult != null}")
                                
                                if (loginResult != null && loginResult.accessToken.isNotEmpty()) {
                                    // With the fallback shape, the nested innerToken is stored,
                                    // while the emptiness check reads loginResult.accessToken.
                                    AccountManager.updateLoginInnerToken(loginResult.innerToken)
                                    Logger.logInfo("TokenRefreshInterceptor=>refreshToken - Token refreshed successfully via LoginResultModel")
                                    refreshSuccess.set(true)
                                } else {
                                    Logger.logInfo("TokenRefreshInterceptor=>refreshToken - Empty access token in response or parsing failed")
                                    refreshSuccess.set(false)
                                    // When neither shape yields a token, the stored inner token is
                                    // cleared, so later refreshes fail fast at the null check.
                                    AccountManager.resetCurrentInnerToken()
                                }
                            }
                        } catch (e: Exception) {
                            Logger.logInfo("TokenRefreshInterceptor=>refreshToken - Error parsing refresh response: ${e.message}")
                            e.printStackTrace()
                            // A parse exception leaves the stored token untouched, unlike the
                            // empty-token case above.
                            refreshSuccess.set(false)
                        }
                        // The countdown sits outside the try so the waiting thread is released
                        // even when parsing throws.
                        latch.countDown()
                    }
                })
                
                // 等待请求完成，最多等待10秒
                if (!latch.await(10, TimeUnit.SECONDS)) {
                    Logger.logInfo("TokenRefreshInterceptor=>refreshToken - Refresh request timeout")
                    return false
                }
                
                return refreshSuccess.get()
            } catch (e: Exception) {
                Logger.logInfo("TokenRefreshInterceptor=>refreshToken - Exception during token refresh: ${e.message}")
                e.printStackTrace()
                return false
            }
        } catch (e: Exception) {
            // Both catch levels map any exception to false, so handleTokenRefresh only sees
            // success or failure.
            Logger.logInfo("TokenRefreshInterceptor=>refreshToken - Outer exception during token refresh: ${e.message}")
            e.printStackTrace()
            return false
        }
    }
    
    /**
     * Create a 401 response with the original headers but a new empty body
     */
    private fun createUnauthorizedResponse(originalResponse: Response): Response {
        // The response keeps the original headers and request but always gets code 401, even when
        // the trigger was a 400 carrying 31008. It also gets an empty body with no media type.
        return try {
            // 创建一个新的响应，避免关闭问题
            val newBody = "".toResponseBody(null)
            originalResponse.newBuilder()
                .code(401)
                .message("Unauthorized")
                .body(newBody)
                .build()
        } catch (e: Exception) {
            Logger.logInfo("TokenRefreshInterceptor=>createUnauthorizedResponse - Error creating new response: ${e.message}")
            // If building the response throws, the original response object is returned as it is.
            originalResponse
        }
    }
}
