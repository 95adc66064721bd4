/*
 * Turns app-private files into content Uris that other apps can open, through a FileProvider whose
 * authority is built from the package name. Callers get a Uri from getUriForFile, getShareableUri
 * or copyFileToPrivateDirAndGetUri, and may then grant read access to named packages. Temporary
 * files live in a cache subfolder that createTempFile fills and cleanupTempFiles empties in the
 * background.
 */
package com.belletec.sdk.core.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * FileProvider 工具类
 * 用于获取文件的 Uri 地址，用于在不同应用间共享文件
 */
object FileProviderUtil {
    private const val TAG = "FileProviderUtil"

    /**
     * 获取文件的 Uri
     * @param context 上下文
     * @param file 要共享的文件
     * @return 文件的 Content Uri
     */
    fun getUriForFile(context: Context, file: File): Uri {
        Logger.logInfo("$TAG=>getUriForFile - 获取文件URI: ${file.absolutePath}")
        
        // The authority must match the provider declared in the manifest, and the file must lie
        // under one of its configured paths; otherwise FileProvider throws, and the exception is
        // logged and rethrown to the caller.
        return try {
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.funnysdk.core.fileprovider",
                file
            )
        } catch (e: Exception) {
            Logger.logError("$TAG=>getUriForFile - 获取URI失败: ${e.message}")
            throw e
        }
    }

    fun grantUriReadPermission(
        context: Context,
        uri: Uri,
        packageNames: List<String>,
        logTag: String = TAG
    ) {
        // Each package is granted separately, so a failing grant is logged and skipped without
        // stopping the rest; an empty list grants nothing.
        packageNames.forEach { packageName ->
            try {
                context.grantUriPermission(
                    packageName,
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
                Logger.logInfo("$logTag=>grantUriReadPermission - granted read permission to $packageName: $uri")
            } catch (e: Exception) {
                Logger.logError("$logTag=>grantUriReadPermission - failed for $packageName: ${e.message}")
            }
        }
    }

    /**
     * 检查文件是否存在且可读
     * @param file 要检查的文件
     * @return 文件是否可用
     */
    fun isFileReadable(file: File): Boolean {
        return file.exists() && file.canRead()
    }

    /**
     * 确保目录存在
     * @param file 文件对象
     * @return 目录是否创建成功或已存在
     */
    fun ensureDirectoryExists(file: File): Boolean {
        val parentDir = file.parentFile
        // A file with no parent, such as a bare relative name, or one whose parent exists counts
        // as success; only a missing parent triggers mkdirs, whose result is returned.
        return if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs()
        } else {
            true
        }
    }

    /**
     * 创建临时文件
     * @param context 上下文
     * @param prefix 文件名前缀
     * @param suffix 文件名后缀
     * @return 临时文件
     */
    fun createTempFile(context: Context, prefix: String = "temp_", suffix: String = ".jpg"): File {
        val tempDir = File(context.cacheDir, "funny_sdk_temp")
        if (!tempDir.exists()) {
            tempDir.mkdirs()
        }
        // Produces a unique name from the prefix, a generated number and the suffix, e.g.
        // temp_123.jpg; the prefix must be at least three characters, and the call throws if the
        // folder could not be made.
        return File.createTempFile(prefix, suffix, tempDir)
    }

    /**
     * 清理临时文件
     * @param context 上下文
     */
    fun cleanupTempFiles(context: Context) {
        // Returns at once; deletion runs on the IO dispatcher and its failures are only logged.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val tempDir = File(context.cacheDir, "funny_sdk_temp")
                if (tempDir.exists() && tempDir.isDirectory) {
                    tempDir.listFiles()?.forEach { file ->
                        if (file.name.startsWith("temp_")) {
                            file.delete()
                        }
                    }
                    Logger.logInfo("$TAG=>cleanupTempFiles - 临时文件已清理")
                }
            } catch (e: Exception) {
                Logger.logError("$TAG=>cleanupTempFiles - 清理临时文件失败: ${e.message}")
            }
        }
    }

    /**
     * 获取可共享的文件Uri
     * @param context 上下文
     * @param filePath 文件路径
     * @return 可共享的文件Uri，文件不存在、不可读或失败时返回null
     */
    fun getShareableUri(context: Context, filePath: String): Uri? {
        // Unlike getUriForFile, this never throws: a missing or unreadable file or a provider
        // error all give null.
        return try {
            val file = File(filePath)
            if (!file.exists()) {
                Logger.logError("$TAG=>getShareableUri - 文件不存在: $filePath")
                return null
            }
            if (!file.canRead()) {
                Logger.logError("$TAG=>getShareableUri - 文件不可读: $filePath")
                return null
            }
            getUriForFile(context, file)
        } catch (e: Exception) {
            Logger.logError("$TAG=>getShareableUri - 获取可分享URI失败: ${e.message}")
            null
        }
    }

    /**
     * 复制文件到外部应用可访问的私有目录
     * @param context 上下文
     * @param sourceFile 源文件
     * @param targetFileName 目标文件名
     * @return 新文件的Uri，失败时返回null
     */
    fun copyFileToPrivateDirAndGetUri(
        context: Context, 
        sourceFile: File, 
        targetFileName: String
    ): Uri? {
        return try {
            val privateDir = File(context.filesDir, "funny_sdk_share")
            if (!privateDir.exists()) {
                privateDir.mkdirs()
            }
            val targetFile = File(privateDir, targetFileName)
            // A file of the same name in the share folder is replaced; a missing source or copy
            // error falls through to the catch and yields null.
            sourceFile.copyTo(targetFile, overwrite = true)
            getUriForFile(context, targetFile)
        } catch (e: Exception) {
            Logger.logError("$TAG=>copyFileToPrivateDirAndGetUri - 复制文件失败: ${e.message}")
            null
        }
    }
}
