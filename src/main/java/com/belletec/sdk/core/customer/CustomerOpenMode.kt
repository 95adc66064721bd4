/*
 * The two ways the customer-service page can be shown.
 */
package com.belletec.sdk.core.customer

enum class CustomerOpenMode {
    ACTIVITY,
    DIALOG
}
