package com.belletec.sdk.core.manager.login

/**
 * 登录请求管理
 */
object LoginRequestManager
