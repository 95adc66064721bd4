/*
 * Holds private JS bridge callback method names, visible only inside this file.
 */
package com.belletec.sdk.core.web

// JS 桥接回调中使用的方法名
private const val JS_BIND_COMPLETED_NAME = "bindCompleted"

private const val JS_BIND_NAME = "bind"

private const val JS_UNBIND_NAME = "unbind"
