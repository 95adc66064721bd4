/*
 * The audience for a share request; FRIEND is every request type's default.
 */
package com.belletec.sdk.core.share.model

enum class ShareScene {
    FRIEND,
    TIMELINE
}
