/*
 * Holds a bind outcome with webJsMethodName and webJsName, all of them non-null strings.
 */
package com.belletec.sdk.core.model

data class BindResult(
    var type: String,
    var result: String,
    var error: String,
    var webJsMethodName: String,
    var webJsName: String
)
