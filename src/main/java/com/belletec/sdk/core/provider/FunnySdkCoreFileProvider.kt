package com.belletec.sdk.core.provider

import androidx.core.content.FileProvider

/**
 * SDK 内部使用的 FileProvider。
 */
class FunnySdkCoreFileProvider : FileProvider()
