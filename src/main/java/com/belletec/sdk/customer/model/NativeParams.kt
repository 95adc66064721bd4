/*
 * Holds an action name, an integer type and a link as one immutable value.
 */
package com.belletec.sdk.customer.model

data class NativeParams(
    val action: String,
    val type: Int,
    val link: String
)
