package com.belletec.sdk.core.manager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.belletec.sdk.core.utils.Logger
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 图片下载管理器
 * 提供图片下载功能，支持下载到文件和转换为Bitmap两种方式
 */
object ImageDownloadManager {

    private const val TAG = "ImageDownloadManager"
    /**
     * Directory under context.cacheDir used by downloadImageToFile, cleanupCache, clearAllCache
     * and getCacheSize. The share methods write to their own cacheDirName instead.
     */
    private const val CACHE_DIR_NAME = "funny_sdk_image_cache"
    /**
     * Serves two roles: it is the total-size cap that cleanupCache enforces on the image cache
     * directory, and it is the default maxDownloadBytes that downloadImageToCache passes to
     * HttpManager.
     */
    private const val MAX_CACHE_SIZE = 50 * 1024 * 1024L // 50MB

    /**
     * 下载图片到本地文件
     *
     * @param context 上下文
     * @param imageUrl 图片URL
     * @param fileName 文件名（可选，如果不提供则使用URL的哈希值）
     * @param listener 完成回调
     */
    fun downloadImageToFile(
        context: Context,
        imageUrl: String,
        fileName: String? = null,
        listener: ImageDownloadListener
    ) {
        // Each call starts a new coroutine on the IO dispatcher and returns at once. The result
        // arrives only through the listener, which is always called on the main dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                Logger.logInfo("$TAG=>downloadImageToFile - 开始下载图片: $imageUrl")

                val cacheDir = getCacheDir(context)
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs()
                }

                // Pruning runs before the new file is written. After this download the directory
                // can therefore exceed MAX_CACHE_SIZE by up to the new file's size.
                cleanupCache(cacheDir)

                // A generated name embeds the current time in milliseconds. The existence check
                // below can only find an earlier file when the caller passes the same fileName
                // explicitly.
                val targetFileName = fileName ?: generateFileName(imageUrl)
                val targetFile = File(cacheDir, targetFileName)

                // A hit skips the network and reports the existing path. Existence alone decides
                // this, because the file length is not checked here.
                if (targetFile.exists()) {
                    Logger.logInfo("$TAG=>downloadImageToFile - 图片已缓存: ${targetFile.absolutePath}")
                    withContext(Dispatchers.Main) {
                        listener.onSuccess(targetFile.absolutePath)
                    }
                    return@launch
                }

                val url = URL(imageUrl)
                val connection = url.openConnection() as HttpURLConnection
                // Both timeouts are in milliseconds. Connecting and each read can each wait up to
                // 10 seconds before an exception moves the flow to the catch block, which reports
                // code -1.
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                connection.requestMethod = "GET"
                connection.doInput = true
                connection.connect()

                // Only status 200 counts as success. Any other status, including other 2xx codes,
                // goes to onFailure with the status itself as the error code.
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    val inputStream = connection.inputStream
                    val outputStream = FileOutputStream(targetFile)

                    val buffer = ByteArray(4096)
                    var bytesRead: Int
                    var totalBytes = 0L

                    // Copies in 4 KB chunks until read returns -1 at end of stream. totalBytes is
                    // summed only for the log line.
                    var completed = false
                    try {
                        inputStream.use { input ->
                            outputStream.use { output ->
                                while (input.read(buffer).also { bytesRead = it } != -1) {
                                    output.write(buffer, 0, bytesRead)
                                    totalBytes += bytesRead
                                }
                            }
                        }
                        completed = true
                    } finally {
                        connection.disconnect()
                        if (!completed) targetFile.delete()
                    }

                    Logger.logInfo("$TAG=>downloadImageToFile - 图片下载完成: ${targetFile.absolutePath}, 大小: ${totalBytes}字节")

                    withContext(Dispatchers.Main) {
                        listener.onSuccess(targetFile.absolutePath)
                    }
                } else {
                    val errorMessage = "HTTP错误: ${connection.responseCode}"
                    Logger.logError("$TAG=>downloadImageToFile - $errorMessage")
                    withContext(Dispatchers.Main) {
                        listener.onFailure(connection.responseCode, errorMessage)
                    }
                }

            } catch (e: Exception) {
                Logger.logError("$TAG=>downloadImageToFile - 下载失败: ${e.message}")
                withContext(Dispatchers.Main) {
                    listener.onFailure(-1, e.message ?: "未知错误")
                }
            }
        }
    }

    /**
     * 下载图片到Bitmap
     *
     * @param imageUrl 图片URL
     * @param listener 完成回调
     */
    fun downloadImageToBitmap(
        imageUrl: String,
        listener: ImageBitmapDownloadListener
    ) {
        // Performs the same fetch as downloadImageToFile, but nothing touches disk and no cache is
        // consulted. The body is decoded straight into memory at full resolution.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                Logger.logInfo("$TAG=>downloadImageToBitmap - 开始下载图片: $imageUrl")

                val url = URL(imageUrl)
                val connection = url.openConnection() as HttpURLConnection
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                connection.requestMethod = "GET"
                connection.doInput = true
                connection.connect()

                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    val inputStream = connection.inputStream
                    // decodeStream returns null instead of throwing when the bytes are not a
                    // supported image. That is why the null branch below reports -1 with a decode
                    // error message.
                    val bitmap = BitmapFactory.decodeStream(inputStream)
                    inputStream.close()
                    connection.disconnect()

                    if (bitmap != null) {
                        Logger.logInfo("$TAG=>downloadImageToBitmap - 图片下载成功, 尺寸: ${bitmap.width}x${bitmap.height}")

                        withContext(Dispatchers.Main) {
                            listener.onSuccess(bitmap)
                        }
                    } else {
                        val errorMessage = "无法解码图片"
                        Logger.logError("$TAG=>downloadImageToBitmap - $errorMessage")
                        withContext(Dispatchers.Main) {
                            listener.onFailure(-1, errorMessage)
                        }
                    }
                } else {
                    val errorMessage = "HTTP错误: ${connection.responseCode}"
                    Logger.logError("$TAG=>downloadImageToBitmap - $errorMessage")
                    withContext(Dispatchers.Main) {
                        listener.onFailure(connection.responseCode, errorMessage)
                    }
                }

            } catch (e: Exception) {
                Logger.logError("$TAG=>downloadImageToBitmap - 下载失败: ${e.message}")
                withContext(Dispatchers.Main) {
                    listener.onFailure(-1, e.message ?: "未知错误")
                }
            }
        }
    }

    /**
     * 下载图片到缓存目录（供分享等功能使用）
     * 如果图片超过平台限制，会自动压缩
     *
     * @param context 上下文
     * @param imageUrl 图片URL
     * @param cacheDirName 缓存目录名（相对于context.cacheDir）
     * @param maxBytes 最大文件大小（字节），用于检查下载文件大小
     * @param cacheTtlMillis 缓存生存时间（毫秒）
     * @param maxDownloadBytes 最大下载大小（字节）
     * @return 缓存文件路径，失败返回 null
     */
    suspend fun downloadImageToCache(
        context: Context,
        imageUrl: String,
        cacheDirName: String = "funny_sdk_share",
        maxBytes: Long = 10 * 1024 * 1024L,
        cacheTtlMillis: Long = 24 * 60 * 60 * 1000L,
        maxDownloadBytes: Long = MAX_CACHE_SIZE
    ): String? {
        // Unlike the listener-based methods, this suspends the caller and returns the final path
        // or null. Every exception inside is caught and turned into null.
        return withContext(Dispatchers.IO) {
            try {
                val cacheDir = File(context.cacheDir, cacheDirName)
                if (!cacheDir.exists()) cacheDir.mkdirs()

                // toHexString renders the 32-bit hash as unsigned, so a negative hash gives eight
                // hex digits and no minus sign. This keeps names of the form
                // share_<hex>_<millis>.<ext>, which findValidShareCache and cleanupShareCache
                // match by prefix.
                val urlHash = Integer.toHexString(imageUrl.hashCode())

                // 先检查是否已有有效缓存
                val existingCache = findValidShareCache(cacheDir, urlHash, cacheTtlMillis)
                // A cached original is stored exactly as downloaded, so it can exceed maxBytes. It
                // therefore goes through the same limit check as a fresh download before its path
                // is returned.
                if (existingCache != null) {
                    Logger.logInfo("$TAG=>downloadImageToCache - using cached: ${existingCache.absolutePath}")
                    // 缓存文件也需要检查大小，确保不超过 maxBytes
                    val ensuredPath = ensureImageWithinLimit(context, existingCache.absolutePath, cacheDirName, maxBytes)
                    return@withContext ensuredPath
                }

                // 下载新图片
                val ext = getFileExtension(imageUrl)
                // The timestamp suffix makes every download a new file. Older copies for the same
                // URL are removed afterwards by cleanupShareCache.
                val cacheFile = File(cacheDir, "share_${urlHash}_${System.currentTimeMillis()}.${ext}")
                Logger.logInfo("$TAG=>downloadImageToCache - downloading by HttpManager: $imageUrl")

                val headers = hashMapOf("User-Agent" to "FunnySDK/3.0.3")
                // The byte cap is handed to HttpManager. A null or empty result is treated as a
                // failed download and yields null.
                val bytes = com.belletec.sdk.core.manager.HttpManager
                    .downloadBytes(imageUrl, headers, maxDownloadBytes)

                if (bytes == null || bytes.isEmpty()) {
                    Logger.logError("$TAG=>downloadImageToCache - downloaded bytes is empty")
                    return@withContext null
                }

                FileOutputStream(cacheFile).use { output ->
                    output.write(bytes)
                }

                // Guards against a write that left nothing on disk. The empty file is removed and
                // the method returns null.
                if (!cacheFile.exists() || cacheFile.length() == 0L) {
                    Logger.logError("$TAG=>downloadImageToCache - downloaded file is empty or missing")
                    cacheFile.delete()
                    return@withContext null
                }

                // 检查下载后的文件大小，如果超过 maxBytes 则压缩
                val finalPath = ensureImageWithinLimit(context, cacheFile.absolutePath, cacheDirName, maxBytes)
                    ?: cacheFile.absolutePath

                // When compression produced a new file, finalFile is that share_compressed_ copy.
                // The downloaded original is then deleted by the cleanup below, because it matches
                // the share_<hash>_ prefix and is not the kept file.
                val finalFile = File(finalPath)
                // Cleanup runs only after a successful save. It removes expired files of any URL
                // in cacheDir, as well as every other copy for this URL.
                cleanupShareCache(cacheDir, urlHash, finalFile, cacheTtlMillis)

                Logger.logInfo("$TAG=>downloadImageToCache - saved to: ${finalFile.absolutePath} (${finalFile.length()/1024}KB)")
                finalFile.absolutePath
            } catch (e: Exception) {
                Logger.logError("$TAG=>downloadImageToCache - error: ${e.message}")
                null
            }
        }
    }

    /**
     * 确保图片文件不超过指定大小限制
     * 如果超过，尝试降低质量重新压缩
     *
     * @param context 上下文
     * @param imagePath 原始图片路径
     * @param cacheDirName 缓存目录名
     * @param maxBytes 最大文件大小（字节）
     * @return 处理后的图片路径，如果处理失败则返回原始路径
     */
    suspend fun ensureImageWithinLimit(
        context: Context,
        imagePath: String,
        cacheDirName: String = "funny_sdk_share",
        maxBytes: Long = 10 * 1024 * 1024L
    ): String? {
        // Moves the blocking file and bitmap work onto the IO dispatcher and returns whatever the
        // sync version produces.
        return withContext(Dispatchers.IO) {
            ensureImageWithinLimitSync(context, imagePath, cacheDirName, maxBytes)
        }
    }

    /**
     * 确保图片文件不超过指定大小限制（同步版本，必须在 IO 线程调用）
     * 如果超过 maxBytes，以平台传入的 maxBytes 为准压缩
     *
     * @param context 上下文
     * @param imagePath 原始图片路径
     * @param cacheDirName 缓存目录名
     * @param maxBytes 最大文件大小（字节）
     * @return 处理后的图片路径，如果处理失败则返回原始路径
     */
    fun ensureImageWithinLimitSync(
        context: Context,
        imagePath: String,
        cacheDirName: String = "funny_sdk_share",
        maxBytes: Long = 10 * 1024 * 1024L
    ): String? {
        // Every failure path here falls back to imagePath. In practice the result is the original
        // path whenever no smaller file is produced, even though the return type is nullable.
        try {
            val sourceFile = File(imagePath)
            if (!sourceFile.exists() || !sourceFile.canRead()) {
                Logger.logError("$TAG=>ensureImageWithinLimitSync - source file not accessible: $imagePath")
                return imagePath
            }

            // 如果文件已经在限制内，直接返回
            if (sourceFile.length() <= maxBytes) {
                // Example: with the default 10 MB limit, an 8 MB file is returned untouched and is
                // never decoded.
                return imagePath
            }

            Logger.logInfo("$TAG=>ensureImageWithinLimitSync - image too large: ${sourceFile.length() / 1024 / 1024}MB, compressing to platform limit: ${maxBytes / 1024 / 1024}MB")

            // 统一使用 compressImageToCache 处理超大图片
            // compressImageToCache 会以传入的 maxBytes 为准，若超过则进行压缩
            return compressImageToCache(context, sourceFile, cacheDirName, maxBytes) ?: imagePath
        } catch (e: Exception) {
            Logger.logError("$TAG=>ensureImageWithinLimitSync - error: ${e.message}")
        }

        return imagePath
    }

    /**
     * 压缩图片到指定大小
     * 使用更激进的压缩策略，确保文件不超过 maxBytes
     *
     * @param context 上下文
     * @param sourceFile 原始文件
     * @param cacheDirName 缓存目录名
     * @param maxBytes 最大文件大小（字节）
     * @return 压缩后的图片路径
     */
    private fun compressImageToCache(
        context: Context,
        sourceFile: File,
        cacheDirName: String,
        maxBytes: Long
    ): String? {
        // 首先只获取图片尺寸，不加载像素
        val boundsOptions = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
        // no pixels. For a file that cannot be decoded these sizes stay non-positive, and the next
        // check rejects them.
        BitmapFactory.decodeFile(sourceFile.absolutePath, boundsOptions)

        if (boundsOptions.outWidth <= 0 || boundsOptions.outHeight <= 0) {
            Logger.logError("$TAG=>compressImageToCache - invalid image dimensions: ${boundsOptions.outWidth}x${boundsOptions.outHeight}")
            return null
        }

        // 计算合适的缩放比例，以 maxBytes 为目标
        // 根据源文件大小与目标文件大小的比例，粗略估算需要的缩小倍数
        val sourceSize = sourceFile.length()
        // File size grows roughly with pixel count, so each side is divided by the square root of
        // the size ratio. Example: a 40 MB file against a 10 MB limit gives sqrt(4) = 2, so a
        // 4000x3000 image targets 2000x1500. The ratio is clamped at 1 so no side is ever
        // enlarged.
        val estimatedRatio = Math.sqrt(sourceSize.toDouble() / maxBytes.toDouble()).coerceAtLeast(1.0)
        val targetWidth3x = (boundsOptions.outWidth / estimatedRatio).toInt()
        val targetHeight3x = (boundsOptions.outHeight / estimatedRatio).toInt()

        // RGB_565 stores no alpha channel. The output is always JPEG, so transparency from a PNG
        // or WebP source is lost either way.
        val decodeOptions = BitmapFactory.Options().apply {
            // Example: for a 4000x3000 source with a 2000x1500 target, calculateInSampleSize
            // returns 2. The decoder then produces about 2000x1500 directly instead of loading
            // full resolution.
            inSampleSize = calculateInSampleSize(boundsOptions, targetWidth3x.coerceAtLeast(1), targetHeight3x.coerceAtLeast(1))
            inJustDecodeBounds = false
            // 使用 RGB_565 格式可以减半内存占用
            inPreferredConfig = Bitmap.Config.RGB_565
        }

        val bitmap = BitmapFactory.decodeFile(sourceFile.absolutePath, decodeOptions)
        if (bitmap == null) {
            Logger.logError("$TAG=>compressImageToCache - failed to decode bitmap")
            return null
        }

        // 循环压缩，直到满足大小要求或降到最低质量
        var currentBitmap = bitmap
        // The first pass steps the JPEG quality through 90, 80, and so on down to 30, then stops.
        // This is because the loop runs only while quality is above 30.
        var quality = 90
        var compressedBytes = compressBitmap(currentBitmap, quality)

        // 循环降低质量
        while (compressedBytes.size > maxBytes && quality > 30) {
            quality -= 10
            compressedBytes = compressBitmap(currentBitmap, quality)
        }

        // 如果降低质量还不够，缩小尺寸
        while (compressedBytes.size > maxBytes && currentBitmap.width > 64 && currentBitmap.height > 64) {
            val newWidth = (currentBitmap.width * 0.85f).toInt().coerceAtLeast(64)
            val newHeight = (currentBitmap.height * 0.85f).toInt().coerceAtLeast(64)
            val scaledBitmap = Bitmap.createScaledBitmap(currentBitmap, newWidth, newHeight, true)
            // The first decoded bitmap is kept until the end and freed there. Only intermediate
            // scaled copies are recycled as they are replaced.
            if (currentBitmap != bitmap) currentBitmap.recycle()
            currentBitmap = scaledBitmap

            // Each resized round restarts at quality 85 and steps 75, 65, 55, 45, 35, 25. This
            // inner loop can therefore end at 25, below the floor of the first pass.
            quality = 85
            compressedBytes = compressBitmap(currentBitmap, quality)
            while (compressedBytes.size > maxBytes && quality > 30) {
                quality -= 10
                compressedBytes = compressBitmap(currentBitmap, quality)
            }
        }

        // 保存压缩后的图片到缓存目录
        val cacheDir = File(context.cacheDir, cacheDirName)
        if (!cacheDir.exists()) cacheDir.mkdirs()

        // The name always ends in .jpg because compressBitmap encodes JPEG whatever the source
        // format. The millisecond prefix keeps repeated compressions of the same source from
        // overwriting each other.
        val compressedFile = File(cacheDir, "share_compressed_${System.currentTimeMillis()}_${sourceFile.nameWithoutExtension}.jpg")
        compressedFile.writeBytes(compressedBytes)

        // 回收Bitmap
        if (currentBitmap != bitmap) currentBitmap.recycle()
        // Both bitmaps are freed only after their bytes are on disk, and neither is used after
        // this point.
        bitmap.recycle()

        // A file that still exceeds maxBytes is returned anyway if it is non-empty, so callers
        // cannot assume the result fits the limit. Null comes back only for undecodable input or
        // an empty write.
        if (compressedFile.length() <= maxBytes && compressedFile.length() > 0) {
            Logger.logInfo("$TAG=>compressImageToCache - compressed: ${sourceFile.length()/1024}KB -> ${compressedFile.length()/1024}KB")
            return compressedFile.absolutePath
        }

        Logger.logError("$TAG=>compressImageToCache - compressed image still too large: ${compressedFile.length()/1024}KB")
        return if (compressedFile.length() > 0) compressedFile.absolutePath else null
    }

    /**
     * 压缩Bitmap为指定质量的字节数组
     */
    private fun compressBitmap(bitmap: Bitmap, quality: Int): ByteArray {
        val baos = ByteArrayOutputStream()
        // Encodes in memory so that each quality attempt can be measured without writing to disk.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
        val bytes = baos.toByteArray()
        baos.close()
        return bytes
    }

    /**
     * 计算BitmapFactory的inSampleSize
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        // Only powers of two are chosen. The value doubles while both halved dimensions, divided
        // by it, stay at or above the request. Example: 4000x3000 with 2000x1500 requested halves
        // to 2000x1500, passes once to reach 2, then 1000x750 fails, so the result is 2.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * 查找有效的分享缓存文件
     */
    private fun findValidShareCache(cacheDir: File, urlHash: String, cacheTtlMillis: Long): File? {
        // Matches only unmodified downloads named share_<hash>_. share_compressed_ outputs never
        // match, and zero-length files are ignored.
        val cacheFiles = cacheDir.listFiles { file ->
            file.name.startsWith("share_${urlHash}_") && file.length() > 0
        } ?: return null
        val now = System.currentTimeMillis()
        // The first listed file younger than the TTL wins. listFiles gives no order, so when
        // several fresh copies exist any one of them may be returned.
        return cacheFiles.firstOrNull { now - it.lastModified() < cacheTtlMillis }
    }

    /**
     * 清理分享缓存（保留当前文件，删除过期缓存和同URL的其他缓存）
     */
    private fun cleanupShareCache(cacheDir: File, currentUrlHash: String, keepFile: File, cacheTtlMillis: Long) {
        try {
            val cacheFiles = cacheDir.listFiles() ?: return
            val now = System.currentTimeMillis()
            for (file in cacheFiles) {
                // Compared by path. finalFile is built from an absolute path under the same
                // cacheDir, so it equals its own listing entry and is skipped.
                if (file == keepFile) continue
                // Expiry here uses strictly greater than, while findValidShareCache treats an age
                // below the TTL as valid. A file exactly at the TTL is therefore neither reused
                // nor deleted.
                val expired = now - file.lastModified() > cacheTtlMillis
                // 删除过期缓存或同一 URL 的旧缓存版本
                val sameUrl = file.name.startsWith("share_${currentUrlHash}_")
                if (expired || sameUrl) {
                    if (file.delete()) {
                        Logger.logInfo("$TAG=>cleanupShareCache - deleted cache: ${file.name}")
                    }
                }
            }
        } catch (e: Exception) {
            Logger.logError("$TAG=>cleanupShareCache - error: ${e.message}")
        }
    }

    /**
     * 获取缓存目录
     */
    private fun getCacheDir(context: Context): File {
        return File(context.cacheDir, CACHE_DIR_NAME)
    }

    /**
     * 根据URL生成文件名
     */
    private fun generateFileName(imageUrl: String): String {
        val timestamp = System.currentTimeMillis()
        // The decimal hash may be negative, so its minus sign is replaced with n. Example: a hash
        // of -42 gives image_n42_<millis>.jpg.
        return "image_${imageUrl.hashCode().toString().replace("-", "n")}_$timestamp.${getFileExtension(imageUrl)}"
    }

    /**
     * 获取文件扩展名
     */
    private fun getFileExtension(imageUrl: String): String {
        return try {
            val lowerUrl = imageUrl.lowercase()
            // Checks are substring matches anywhere in the lowercased URL, tried in this order. A
            // URL containing both .jpg and .png therefore yields jpg, and anything unrecognised
            // defaults to jpg.
            when {
                lowerUrl.contains(".jpg") || lowerUrl.contains(".jpeg") -> "jpg"
                lowerUrl.contains(".png") -> "png"
                lowerUrl.contains(".gif") -> "gif"
                lowerUrl.contains(".webp") -> "webp"
                lowerUrl.contains(".bmp") -> "bmp"
                else -> "jpg"
            }
        } catch (e: Exception) {
            "jpg"
        }
    }

    /**
     * 清理缓存，如果超过最大限制则删除最旧的文件
     */
    private fun cleanupCache(cacheDir: File) {
        if (!cacheDir.exists()) return

        // listFiles returns null when the path cannot be listed as a directory, and cleanup then
        // ends without deleting anything.
        val files = cacheDir.listFiles() ?: return
        if (files.isEmpty()) return

        var totalSize = 0L
        for (file in files) {
            totalSize += file.length()
        }

        if (totalSize > MAX_CACHE_SIZE) {
            Logger.logInfo("$TAG=>cleanupCache - 缓存大小超过限制: ${totalSize}字节, 开始清理")

            // Files are deleted oldest modification time first, until the total falls to 80% of
            // the cap. Example: a 60 MB total loses its oldest files until at most 40 MB remain.
            val sortedFiles = files.sortedBy { it.lastModified() }
            var deletedSize = 0L

            for (file in sortedFiles) {
                val fileSize = file.length()
                if (file.delete()) {
                    deletedSize += fileSize
                    Logger.logInfo("$TAG=>cleanupCache - 删除文件: ${file.name}, 大小: ${fileSize}字节")
                }

                // This check follows every attempt, including failed deletes, whose size is not
                // added to deletedSize.
                if (totalSize - deletedSize <= MAX_CACHE_SIZE * 0.8) {
                    break
                }
            }

            Logger.logInfo("$TAG=>cleanupCache - 清理完成, 释放空间: ${deletedSize}字节")
        }
    }

    /**
     * 清除所有缓存
     *
     * @param context 上下文
     */
    fun clearAllCache(context: Context) {
        // Runs asynchronously with no callback, so a getCacheSize call made right after may still
        // count the old files. Only the image cache directory is cleared, not the share
        // directories.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val cacheDir = getCacheDir(context)
                if (cacheDir.exists() && cacheDir.isDirectory) {
                    val files = cacheDir.listFiles()
                    files?.forEach { it.delete() }
                    Logger.logInfo("$TAG=>clearAllCache - 所有缓存已清除")
                }
            } catch (e: Exception) {
                Logger.logError("$TAG=>clearAllCache - 清除缓存失败: ${e.message}")
            }
        }
    }

    /**
     * 获取缓存大小
     *
     * @param context 上下文
     * @return 缓存大小（字节）
     */
    fun getCacheSize(context: Context): Long {
        // Runs on the caller's thread and lists the directory synchronously. It returns 0 when the
        // directory has never been created.
        val cacheDir = getCacheDir(context)
        if (!cacheDir.exists()) return 0

        var totalSize = 0L
        val files = cacheDir.listFiles()
        files?.forEach { totalSize += it.length() }

        return totalSize
    }

    /**
     * 图片下载监听器（文件）
     */
    interface ImageDownloadListener {
        /**
         * Called on the main dispatcher with the absolute path of the cached or newly written
         * file.
         */
        fun onSuccess(filePath: String)
        /**
         * errorCode is the HTTP status for responses other than 200, and -1 when an exception was
         * thrown.
         */
        fun onFailure(errorCode: Int, errorMessage: String)
    }

    /**
     * 图片下载监听器（Bitmap）
     */
    interface ImageBitmapDownloadListener {
        /**
         * Called on the main dispatcher with the bitmap at its full decoded size.
         */
        fun onSuccess(bitmap: Bitmap)
        /**
         * errorCode -1 covers both thrown exceptions and bodies that could not be decoded; any
         * other code is an HTTP status.
         */
        fun onFailure(errorCode: Int, errorMessage: String)
    }
}
