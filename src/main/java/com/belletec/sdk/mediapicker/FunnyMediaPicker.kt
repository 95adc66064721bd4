/*
 * Runs one media pick at a time from the camera, the system Photo Picker or the
 * ACTION_OPEN_DOCUMENT picker, and returns each chosen Uri with a thumbnail Bitmap made by
 * ImageProcessor. startPickMedia stores the caller's callback in pickResult, which doubles as the
 * busy flag, then either shows a camera/gallery dialog or launches directly. Camera and
 * document-picker results arrive only if the host activity forwards its onActivityResult here;
 * Photo Picker results come through startContractForResult callbacks. The result paths report
 * onResult, onError or onCancel and then clear pickResult. The proxy entry point parks the
 * callback in proxyPickResult until FunnyMediaPickerProxyActivity calls launchFromProxy.
 */
package com.belletec.sdk.mediapicker

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.collection.ArrayMap
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.belletec.sdk.mediapicker.callback.IMediaPickResult
import com.belletec.sdk.mediapicker.enum_.MediaType
import com.belletec.sdk.mediapicker.ext.startContractForResult
import com.belletec.sdk.mediapicker.util.ImageProcessor
import java.io.File

/**
 * 媒体选择器
 *
 * 基于Android Photo Picker和SAF适配多个Android版本
 */
object FunnyMediaPicker {


    private const val TAG = "FunnyMediaPicker"
    /**
     * Request codes that onActivityResult uses to tell document-picker results from camera
     * results; any other code is ignored there.
     */
    private const val REQUEST_IMAGE_PICK = 114514
    private const val REQUEST_IMAGE_CAPTURE = 1919810


    /**
     * Limit for the launch in progress, copied from the caller just before the camera or gallery
     * opens; onActivityResult also uses it to trim document-picker selections.
     */
    private var maxSelect: Int = 1
    /**
     * Callback of the pick in progress; while it is non-null, new calls to startPickMedia and
     * startPickMediaByProxy return without doing anything.
     */
    private var pickResult: IMediaPickResult? = null
    /**
     * Content Uri the camera writes to, kept from launchCamera until the capture result arrives.
     */
    private var captureResultPath: Uri? = null

    /**
     * Read by both gallery launchers to choose the picker's media filter.
     */
    internal var mediaType: MediaType = MediaType.ImageAndVideo


    /**
     * 启动媒体选择器
     *
     * @param context Android Activity
     * @param maxSelect 最大选择数量
     * @param pickResult 媒体选择结果
     * @param enableUi 是否启用自定义UI媒体选择，默认为true，弹出自定义UI,选中后跳转系统UI（相机或相册）
     * @param fromCamera 是否从相机选择，默认为false,仅当enableUi为false有效，若为true，则直接跳转系统相机UI进行拍摄
     */
    fun startPickMedia(
        context: ComponentActivity?,
        maxSelect: Int,
        pickResult: IMediaPickResult,
        enableUi: Boolean = true,
        fromCamera: Boolean = false
    ) {
        // Delegates with ImageAndVideo as the media type.
        startPickMedia(
            context,
            MediaType.ImageAndVideo,
            maxSelect,
            pickResult,
            enableUi,
            fromCamera
        )
    }

    /**
     * 启动媒体选择器
     *
     * @param context Android Activity
     * @param mediaType 媒体类型，可选择图片，视频或图片和视频两种格式
     * @param maxSelect 最大选择数量
     * @param pickResult 媒体选择结果
     * @param enableUi 是否启用自定义UI媒体选择，默认为true，弹出自定义UI,选中后跳转系统UI（相机或相册）
     * @param fromCamera 是否从相机选择，默认为false,仅当enableUi为false有效，若为true，则直接跳转系统相机UI进行拍摄
     */
    fun startPickMedia(
        context: ComponentActivity?,
        mediaType: MediaType,
        maxSelect: Int,
        pickResult: IMediaPickResult,
        enableUi: Boolean = true,
        fromCamera: Boolean = false
    ) {
        // A second request while one is pending is dropped silently, and its callback is never
        // invoked.
        if (this.pickResult != null) return

        if (context == null) return

        // Zero or negative limits are rejected before pickResult is set, so they leave the picker
        // free.
        if (maxSelect < 1) {
            Log.e(TAG, "maxSelect must be greater than 0")
            return
        }


        // Set before the dialog shows so that the cancel paths below have a callback to notify.
        this.pickResult = pickResult

        if (enableUi) {
            val itemList: MutableList<CharSequence> = ArrayList()

            // Item order fixes the positions handled below: 0 opens the camera, 1 the gallery.
            itemList.add(context.getString(R.string.funny_media_picker_camera).toString())

            itemList.add(context.getString(R.string.funny_media_picker_gallery).toString())

            val bottomSheetDialog = AlertDialog.Builder(context)
            bottomSheetDialog.setTitle(R.string.funny_media_picker_category)
            bottomSheetDialog.setItems(itemList.toTypedArray()) { di, position ->


                this.maxSelect = maxSelect
                this.mediaType = mediaType

                when (position) {
                    0 -> {
                        launchCamera(context)
                    }

                    1 -> {

                        launchGallery(context)
                    }
                }
                // Dismissing does not fire the cancel listener, so choosing an item reports no
                // cancel.
                di.dismiss()
            }

            val sheet = bottomSheetDialog.create()
            sheet.show()
            // The host being destroyed while the sheet shows also cancels the pick.
            context.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY && sheet.isShowing) {
                    sheet.dismiss()
                    this.pickResult?.onCancel()
                    this.pickResult = null
                }
            })
            // A back press or a touch outside cancels the sheet and ends the pick with onCancel,
            // which unlocks the picker.
            sheet.setOnCancelListener {
                this.pickResult?.onCancel()
                this.pickResult = null
            }
        } else {

            // Without the dialog, the limit and type are stored at once and the launch is
            // immediate.
            this.maxSelect = maxSelect
            this.mediaType = mediaType

            // fromCamera is read only on this branch, so it has no effect when enableUi is true.
            if (fromCamera) {
                launchCamera(context)
                return
            }
            launchGallery(context)

        }


    }

    /** The caller's result of a pick that the proxy activity hosts, until the proxy starts it. */
    private var proxyPickResult: IMediaPickResult? = null
    /**
     * Intent extra keys that carry the startPickMedia arguments to the proxy activity.
     */
    private const val EXTRA_MAX_SELECT = "funny_media_picker_max_select"
    private const val EXTRA_ENABLE_UI = "funny_media_picker_enable_ui"
    private const val EXTRA_FROM_CAMERA = "funny_media_picker_from_camera"

    /**
     * 通过代理 Activity 启动媒体选择器：for a host whose results don't reach [onActivityResult] (a
     * dialog's activity, such as the game's). [FunnyMediaPickerProxyActivity] hosts the pick and
     * closes when it ends; the arguments are those of [startPickMedia].
     */
    fun startPickMediaByProxy(
        context: Activity,
        maxSelect: Int,
        pickResult: IMediaPickResult,
        enableUi: Boolean = true,
        fromCamera: Boolean = false
    ) {
        // Refuses while either a direct or a proxied pick is pending. The callback waits in
        // proxyPickResult, and only the plain arguments travel as extras.
        if (this.pickResult != null || proxyPickResult != null) return
        proxyPickResult = pickResult
        context.startActivity(
            Intent(context, FunnyMediaPickerProxyActivity::class.java)
                .putExtra(EXTRA_MAX_SELECT, maxSelect)
                .putExtra(EXTRA_ENABLE_UI, enableUi)
                .putExtra(EXTRA_FROM_CAMERA, fromCamera)
        )
    }

    /**
     * The proxy activity, created, runs the pick that [startPickMediaByProxy] asked for, and
     * finishes as the caller gets the outcome. Without a pending pick it just finishes.
     */
    internal fun launchFromProxy(proxy: ComponentActivity, intent: Intent) {
        // Taking the callback and clearing it at once means a later creation of the proxy finds
        // none and just finishes.
        val result = proxyPickResult
        proxyPickResult = null
        // A missing extra counts as 1. A value below 1 reports onError and closes the proxy.
        val maxSelect = intent.getIntExtra(EXTRA_MAX_SELECT, 1)
        if (result == null || maxSelect < 1) {
            result?.onError("maxSelect must be greater than 0")
            proxy.finish()
            return
        }
        // This goes through the overload without a media type, so proxied picks use ImageAndVideo.
        // Each wrapped callback finishes the proxy before it forwards the outcome.
        startPickMedia(proxy, maxSelect, object : IMediaPickResult {
            override fun onResult(bitmapList: ArrayMap<Uri, Bitmap>) {
                proxy.finish()
                result.onResult(bitmapList)
            }

            override fun onError(msg: String) {
                proxy.finish()
                result.onError(msg)
            }

            override fun onCancel() {
                proxy.finish()
                result.onCancel()
            }
        }, intent.getBooleanExtra(EXTRA_ENABLE_UI, true), intent.getBooleanExtra(EXTRA_FROM_CAMERA, false))
    }

    /**
     * 启动相机
     */
    private fun launchCamera(context: Activity) {
        // Devices without any camera get onError at once, and the lock is released.
        if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            try {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                // getExternalFilesDir returns null when shared storage is unavailable, and that
                // ends the pick with onError.
                val outDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                if (outDir == null) {
                    Log.e(TAG, "outDir is null")
                    pickResult?.onError("outDir is null")
                    pickResult = null
                    return
                }

                if (!outDir.exists()) {
                    outDir.mkdirs()
                }

                // The millisecond timestamp gives each capture its own file name.
                val outFile = File(outDir, "IMG_${System.currentTimeMillis()}.png")

                // The authority must match a FileProvider declared as the package name plus
                // ".fileprovider"; otherwise getUriForFile throws, and the catch below reports
                // onError.
                captureResultPath = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    outFile
                )
                // The camera writes the full image to this Uri, so the capture branch of
                // onActivityResult reads captureResultPath rather than the result Intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, captureResultPath)

                // 设置为高画质
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                // The result reaches the host activity's onActivityResult, which must pass it on
                // to this object's onActivityResult.
                context.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE)

            } catch (e: Exception) {
                Log.e(TAG, "Camera is not available: ${e.message}")
                pickResult?.onError("Camera is not available: ${e.message}")
                pickResult = null
            }
        } else {
            Log.e(TAG, "Camera is not available, device do not support camera")
            pickResult?.onError("Camera is not available, device do not support camera")
            pickResult = null
        }
    }

    /**
     * Must be called from the host activity's onActivityResult. It completes document-picker and
     * camera launches, while Photo Picker results are handled in launchPhotoPicker's callbacks
     * instead.
     */
    fun onActivityResult(context: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_IMAGE_PICK -> {

                if (resultCode == Activity.RESULT_OK) {


                    // A single selection arrives as data, so data is checked before clipData.
                    if (data?.data != null) {
                        val pickMedia = data.data
                        onPickSingleResult(context, pickMedia)
                        return
                    }


                    if (data?.clipData != null) {
                        val clip = data.clipData!!
                        val list = arrayListOf<Uri>()
                        // The document picker is given no upper bound, so the list is trimmed
                        // here: with maxSelect 3 and 5 items chosen, only the first 3 are kept.
                        for (i in 0 until minOf(maxSelect, clip.itemCount)) {
                            list.add(clip.getItemAt(i).uri)
                        }
                        onPickMultiResult(context, list)
                        return

                    }
                    // OK with neither data nor clipData: nothing was picked, reported as a cancel
                    // so that the picker is not left locked.
                    pickResult?.onCancel()
                    pickResult = null

                } else {
                    // Any result code other than RESULT_OK, including the user backing out, counts
                    // as a cancel.
                    pickResult?.onCancel()
                    pickResult = null
                }
            }

            REQUEST_IMAGE_CAPTURE -> {
                if (resultCode == Activity.RESULT_OK) {

                    val res = ArrayMap<Uri, Bitmap>()

                    val path = captureResultPath
                    if (path != null) {
                        // The thumbnail flag is true for camera captures and false for picked
                        // media.
                        res[path] =
                            ImageProcessor.generateForThumbnail(context, path, true)

                        pickResult?.onResult(res)
                    } else {
                        pickResult?.onError("Capture result is not available")
                    }
                } else {
                    pickResult?.onCancel()
                }

                // Cleared for every capture outcome, after the callback has run.
                pickResult = null
            }
        }
    }

    /**
     * 启动图片选择器
     */
    private fun launchGallery(context: ComponentActivity) {
        // Falls back to the document picker when the Photo Picker isn't available on the device.
        if (PickVisualMedia.isPhotoPickerAvailable()) {
            launchPhotoPicker(context)
        } else {
            launchDocumentPicker(context)
        }
    }

    /**
     * 使用Android Photo Picker选择图片
     */
    private fun launchPhotoPicker(context: ComponentActivity) {

        // Maps the SDK's MediaType onto the Photo Picker's request types.
        val type by lazy {
            when (mediaType) {
                MediaType.ImageOnly -> {
                    PickVisualMedia.ImageOnly
                }

                MediaType.VideoOnly -> {
                    PickVisualMedia.VideoOnly
                }

                MediaType.ImageAndVideo -> {
                    PickVisualMedia.ImageAndVideo
                }
            }
        }


        when {
            // PickMultipleVisualMedia needs a limit above 1, so a limit of exactly 1 uses the
            // single-item contract.
            maxSelect == 1 -> {
                // The chosen Uri, or null when the picker is closed, goes to onPickSingleResult
                // from the callback rather than through a request code.
                context.startContractForResult(
                    ActivityResultContracts.PickVisualMedia(),
                    PickVisualMediaRequest.Builder().setMediaType(type).build()

                ) { pickMedia ->
                    onPickSingleResult(context, pickMedia)
                }

            }

            maxSelect > 1 -> {
                // maxSelect is passed to the picker as its selection limit, unlike the
                // document-picker path, whose results are trimmed in onActivityResult.
                context.startContractForResult(
                    ActivityResultContracts.PickMultipleVisualMedia(maxSelect),
                    PickVisualMediaRequest.Builder().setMediaType(type).build()
                ) { list ->
                    onPickMultiResult(context, list)
                }

            }

            else -> {
                Log.e(TAG, "Invalid maxSelect")
                pickResult?.onError("Invalid maxSelect")
                pickResult = null
            }
        }

    }


    /**
     * 使用Intent.ACTION_OPEN_DOCUMENT选择图片
     */
    private fun launchDocumentPicker(context: ComponentActivity) {
        // The result comes back through onActivityResult under REQUEST_IMAGE_PICK.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)

        when (mediaType) {
            MediaType.ImageOnly -> {
                intent.type = "image/*"
            }

            MediaType.VideoOnly -> {
                intent.type = "video/*"
            }

            MediaType.ImageAndVideo -> {
                // The wildcard type together with EXTRA_MIME_TYPES lets one picker offer both
                // images and videos.
                intent.type = "*/*"
                intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
            }
        }

        // Multiple selection is allowed for any limit above 1; the limit itself is applied later,
        // when the result is read.
        if (maxSelect == 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
        } else {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }

        context.startActivityForResult(intent, REQUEST_IMAGE_PICK)

    }

    /**
     * A null Uri, such as one from a dismissed Photo Picker, ends the pick as a cancel.
     */
    private fun onPickSingleResult(context: Activity, pickMedia: Uri?) {
        if (pickMedia != null) {

            val res = ArrayMap<Uri, Bitmap>()

            res[pickMedia] =
                ImageProcessor.generateForThumbnail(context, pickMedia, false)

            pickResult?.onResult(res)
        } else {
            pickResult?.onCancel()
        }
        // Clearing after the callback unlocks the picker for the next call.
        pickResult = null
    }

    /**
     * Builds one map entry per Uri, so duplicate Uris collapse into one entry; an empty list ends
     * the pick as a cancel.
     */
    private fun onPickMultiResult(context: Activity, list: List<Uri>) {
        if (list.isNotEmpty()) {

            val res = ArrayMap<Uri, Bitmap>()

            list.forEach { uri ->
                res[uri] = ImageProcessor.generateForThumbnail(context, uri, false)
            }

            pickResult?.onResult(res)
        } else {
            pickResult?.onCancel()
        }

        pickResult = null
    }

}
