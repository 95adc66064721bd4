/*
 * Loads the SDK common config as a ConfigSettingModel from one of two sources: a JSON file in the
 * app assets, or Base64 text in the application manifest meta-data. Both readers log each stage
 * and turn any exception into a null result instead of throwing.
 */
package com.belletec.sdk.core.manager

import android.content.Context
import com.belletec.sdk.core.model.config.ConfigSettingModel
import com.belletec.sdk.core.utils.Base64Util
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.core.utils.ParcelManifestUtil

object AssetsManager {
    private const val TAG = "AssetsManager"

    fun readAssetsConfig(context: Context): ConfigSettingModel? {
        // This stays null if reading or parsing throws.
        var configSettingModel: ConfigSettingModel? = null
        try {
            // A missing asset does not throw at this point, because readAssetsFile catches the
            // error itself.
            val configStr = readAssetsFile(context, "belletec_sdk_common_config.json")
            Logger.logDebug("$TAG=>readAssetsConfig - configStr:$configStr")
            configSettingModel = JSONTool.fromJson(configStr, ConfigSettingModel::class.java)
            Logger.logDebug("$TAG=>readAssetsConfig - configSettingModel:${configSettingModel}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return configSettingModel
    }

    fun readManifestConfig(context: Context): ConfigSettingModel? {
        var commonConfig: ConfigSettingModel? = null
        try {
            // The meta-data value is Base64 text, and it is decoded before JSON parsing.
            val metaData = ParcelManifestUtil.getApplicationMetaData(context, "belletec_sdk_common_config")
            Logger.logDebug("$TAG=>readManifestConfig - metaData:$metaData")
            val configStr = Base64Util.decode(metaData)
            Logger.logDebug("$TAG=>readManifestConfig - configStr:$configStr")
            // Any decode or parse exception is caught below, so the caller only sees null.
            commonConfig = JSONTool.fromJson<ConfigSettingModel>(configStr, ConfigSettingModel::class.java)
            Logger.logDebug("$TAG=>readManifestConfig - configSettingModel:${commonConfig}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return commonConfig
    }

    fun readAssetsFile(context: Context, fileName: String): String {
        return try {
            // use closes the reader even when readText throws.
            context.assets.open(fileName).bufferedReader().use { bufferReader ->
                bufferReader.readText()
            }
        } catch (e: Exception) {
            // Any failure, such as a missing asset, gives an empty string instead of an exception.
            e.printStackTrace()
            ""
        }
    }
}
