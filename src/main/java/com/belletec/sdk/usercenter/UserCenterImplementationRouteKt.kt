/*
 * Picks MAINLAND_NATIVE only when both nativeOnly and isMainland are true; every other combination
 * routes to H5.
 */
@file:JvmName("UserCenterImplementationRouteKt")

package com.belletec.sdk.usercenter

internal fun resolveUserCenterImplementationRoute(
    nativeOnly: Boolean,
    isMainland: Boolean,
): UserCenterImplementationRoute {
    return if (nativeOnly && isMainland) {
        UserCenterImplementationRoute.MAINLAND_NATIVE
    } else {
        UserCenterImplementationRoute.H5
    }
}
