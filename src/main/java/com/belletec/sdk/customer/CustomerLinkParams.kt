/*
 * Holds the base URL plus the nine fields that buildCustomerLink writes into the payload.
 */
package com.belletec.sdk.customer

data class CustomerLinkParams(
    val customerUrl: String,
    val token: String,
    val appId: String,
    val deviceId: String,
    val gameUid: String,
    val appName: String,
    val gameUserName: String,
    val channel: String,
    val language: String,
    val deviceModel: String,
)
