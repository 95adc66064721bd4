/*
 * Lists backend environments by numeric code and name; Develop uses -99 and "other".
 */
package com.belletec.sdk.core.model

enum class ServiceEnvironment(
    var code: Int = 0,
    var envName: String = "release"
) {
    Release(0, "release"),
    Internal(1, "internal"),
    Invitation(2, "invitation"),
    Preview(3, "preview"),
    Develop(-99, "other")
}
