/*
 * Adapts a media picker's outcome to a WebView file-chooser callback: each of the three result
 * methods calls onReceiveValue once on the stored callback, and does nothing when it is null.
 */
package com.belletec.sdk.customer

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.ValueCallback
import androidx.collection.ArrayMap
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.mediapicker.callback.IMediaPickResult

/**
 * 文件选择回调。取消或出错时向 `filePathCallback` 回传 null，避免其一直得不到结果。
 */
class FileChooserCallback(
    private val filePathCallback: ValueCallback<Array<Uri>>?
) : IMediaPickResult {

    override fun onResult(bitmapList: ArrayMap<Uri, Bitmap>) {
        // Only the map's Uri keys are passed on and the bitmaps are dropped; an empty map yields
        // an empty array rather than the null sent on cancel or error.
        val uris = arrayOfNulls<Uri>(bitmapList.size)
        var index = 0
        for (key in bitmapList.keys) {
            uris[index++] = key
        }
        filePathCallback?.onReceiveValue(uris.requireNoNulls())
    }

    override fun onCancel() {
        Logger.logDebug("CustomerWebViewDialog=>onShowFileChooser - User cancelled")
        filePathCallback?.onReceiveValue(null)
    }

    override fun onError(msg: String) {
        Logger.logDebug("CustomerWebViewDialog=>onShowFileChooser - msg：$msg")
        filePathCallback?.onReceiveValue(null)
    }
}
