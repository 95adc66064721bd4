/*
 * Names the two user-center implementations a caller can be routed to.
 */
package com.belletec.sdk.usercenter

internal enum class UserCenterImplementationRoute {
    H5,
    MAINLAND_NATIVE,
}
