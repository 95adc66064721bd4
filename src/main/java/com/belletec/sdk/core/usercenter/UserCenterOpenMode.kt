/*
 * Lists the two ways the user center can be shown.
 */
package com.belletec.sdk.core.usercenter

enum class UserCenterOpenMode {
    ACTIVITY,
    DIALOG
}
