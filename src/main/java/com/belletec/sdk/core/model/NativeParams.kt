/*
 * Immutable bundle of an action name, an integer type and a link.
 */
package com.belletec.sdk.core.model

data class NativeParams(
    val action: String,
    val type: Int,
    val link: String
)
