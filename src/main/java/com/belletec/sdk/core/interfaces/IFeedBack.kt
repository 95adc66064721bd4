/*
 * Supplies token value, URL and web config strings for feedback.
 */
package com.belletec.sdk.core.interfaces

interface IFeedBack {
    fun GetCurrentTokenValue(): String
    fun GetUrl(): String
    fun GetWebConfig(): String
}
