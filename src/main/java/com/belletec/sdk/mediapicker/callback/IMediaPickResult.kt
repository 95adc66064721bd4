/*
 * Callback reporting bitmaps keyed by source Uri, an error message, or cancellation.
 */
package com.belletec.sdk.mediapicker.callback

import android.graphics.Bitmap
import android.net.Uri

import androidx.collection.ArrayMap

interface IMediaPickResult {
    fun onResult(bitmapList: ArrayMap<Uri, Bitmap>)

    fun onError(msg: String)

    fun onCancel()
}
