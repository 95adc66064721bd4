/*
 * The server addresses and analytics keys of the build. The service addresses follow
 * InternalConfiguration, so one setting (setServiceApiBaseUrl) points every client at the same
 * server; the analytics keys come from the manifest meta-data.
 */
package com.belletec.sdk.base.config

import com.belletec.sdk.base.manager.BaseGlobalManager
import com.belletec.sdk.base.utils.ParcelManifestUtil
import com.belletec.sdk.core.config.InternalConfiguration
import com.belletec.sdk.core.config.ServiceApiConfig

object EnvConfig {
    private const val DB_ACCESS_KEY_ID = "com.belletec.funnysdk.DBAccessKeyId"
    private const val DB_ACCESS_SECRET = "com.belletec.funnysdk.DBAccessSecret"
    private const val DB_END_POINT = "com.belletec.funnysdk.DBEndPoint"

    fun getServerBaseUrl(): String = InternalConfiguration.getServiceApiBaseUrl()

    fun getSandBoxUrl(): String = getServerBaseUrl()

    val userCenterUrl: String get() = ServiceApiConfig.getUserCenterUrl()

    val webFeedbackUrl: String get() = getServerBaseUrl().trimEnd('/') + "/feedback"

    val dBAccessKeyId: String get() = meta(DB_ACCESS_KEY_ID)

    val dBAccessSecret: String get() = meta(DB_ACCESS_SECRET)

    val dBEndPoint: String get() = meta(DB_END_POINT)

    private fun meta(key: String): String =
        try { ParcelManifestUtil.getApplicationMetaData(BaseGlobalManager.getActivity(), key) } catch (e: Exception) { "" }
}
