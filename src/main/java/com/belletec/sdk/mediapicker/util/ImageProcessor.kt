/*
 * Builds small thumbnail bitmaps from content URIs, choosing the path by the MIME type the content
 * resolver reports. Images are decoded at full size and, if asked, turned upright by the EXIF
 * angle from readPictureDegree. Videos yield a frame from the start. Every result is stretched to
 * exactly width by height, without keeping the aspect ratio.
 */
package com.belletec.sdk.mediapicker.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import java.io.FileDescriptor
import java.io.IOException

object ImageProcessor {


    private const val TAG = "ImageCompressor"

    /**
     * Returns null for a null URI, an unknown type, a type other than image or video, or a video
     * with no frame at that time. Example: a 400 by 300 photo tagged as rotated 90 degrees becomes
     * 300 by 400, then 100 by 100 by default.
     */
    fun generateForThumbnail(
        context: Context,
        uri: Uri?,
        degreeFix: Boolean = false,
        width: Int = 100,
        height: Int = 100
    ): Bitmap? {
        if (uri == null) {
            return null
        }
        val mimeType = context.contentResolver.getType(uri)
        Log.d(TAG, "mimeType: $mimeType")
        if (mimeType != null && mimeType.startsWith("image/")) {
            // Decodes the whole image before scaling, so memory use follows the source size, not
            // the thumbnail size.
            val bitmap: Bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
            if (degreeFix) {
                val degree: Int = readPictureDegree(context, uri)
                if (degree != 0) {
                    val matrix = Matrix()
                    matrix.postRotate(degree.toFloat())
                    val bitmap2: Bitmap =
                        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
                    return Bitmap.createScaledBitmap(bitmap2, width, height, true)
                }
            }
            return generateForThumbnail(bitmap, width, height)
        } else if (mimeType != null && mimeType.startsWith("video/")) {
            val retriever = MediaMetadataRetriever()
            val bitmap = try {
                retriever.setDataSource(context, uri)
                // The time is in microseconds, so this asks for a frame at the very start of the
                // video.
                retriever.getFrameAtTime(1L)
            } finally {
                // Released in finally, so the retriever is freed on every path, including errors.
                retriever.release()
            }
            if (bitmap == null) {
                Log.e(TAG, "generateForThumbnail: bitmap is null")
                return null
            }
            return generateForThumbnail(bitmap, width, height)
        }
        return null
    }

    fun generateForThumbnail(
        image: Bitmap,
        width: Int = 100,
        height: Int = 100
    ): Bitmap {
        return Bitmap.createScaledBitmap(image, width, height, true)
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other value gives 0, as do a
     * missing tag, a mirrored orientation, or an IOException while opening or parsing.
     */
    fun readPictureDegree(context: Context, uri: Uri): Int {
        var degree = 0
        try {
            val parcelFileDescriptor = context.contentResolver.openFileDescriptor(uri, "r")
            val fileDescriptor: FileDescriptor? =
                parcelFileDescriptor?.fileDescriptor
            if (fileDescriptor == null) {
                Log.e(TAG, "readPictureDegree: file is null")
                return degree
            }
            val orientation = try {
                val exifInterface = ExifInterface(fileDescriptor)
                exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
            } finally {
                // Closes the descriptor as soon as the tag is read, even when ExifInterface
                // throws.
                parcelFileDescriptor?.close()
            }
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    degree = 90
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    degree = 180
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    degree = 270
                }
            }
        } catch (e: IOException) {
            Log.e(TAG, "readPictureDegree: $e")
        }
        return degree
    }
}
