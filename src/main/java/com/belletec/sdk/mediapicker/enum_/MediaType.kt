/*
 * Three choices: images only, videos only, or both together.
 */
package com.belletec.sdk.mediapicker.enum_

enum class MediaType {
    ImageOnly,
    VideoOnly,
    ImageAndVideo
}
