/*
 * Keeps the last server config model in memory and hands out its auth and pay item lists.
 * setServerConfig also pushes the auth list to GuestSettingManager. getPayItemList filters pay
 * items by the GlobalManager.isMainLand region flag.
 */
package com.belletec.sdk.core.manager

import com.belletec.sdk.core.login.GuestSettingManager
import com.belletec.sdk.core.model.config.AppAuthItemModel
import com.belletec.sdk.core.model.config.AppPayItemModel
import com.belletec.sdk.core.model.config.GlobalConfigModel

object AppConfigManager {

    /**
     * This is null until setServerConfig runs, and until then both getters return new empty lists.
     */
    private var mConfigModel: GlobalConfigModel? = null

    fun setServerConfig(configModel: GlobalConfigModel) {
        // The model is stored first, so the getAuthItemList call that follows reads the new
        // config.
        this.mConfigModel = configModel
        /**同步更新 GuestSettingManager 的配置数据*/
        GuestSettingManager.updateConfig(getAuthItemList())
    }

    fun getAuthItemList(): MutableList<AppAuthItemModel> {
        return mConfigModel?.appAuthItemList?.toMutableList() ?: mutableListOf()
    }

    fun getPayItemList(): MutableList<AppPayItemModel> {
        val payItemList = mConfigModel?.appPayItemList?.toMutableList() ?: mutableListOf()
        /**
         *  按是否为大陆地区移除对应类别的支付项
         * */
        if (GlobalManager.isMainLand) {
            if (payItemList.isNotEmpty()) {
                // Mainland removes categories 1 and 2, so items with categories [1,2,3,5] leave
                // [3,5].
                payItemList.removeAll { it.category == 2 || it.category == 1 }
            }
        } else {
            if (payItemList.isNotEmpty()) {
                // Elsewhere removes categories 1, 3 and 4, so [1,2,3,5] leaves [2,5]. Category 1
                // is dropped in both regions.
                payItemList.removeAll { it.category == 3 || it.category == 4 || it.category == 1 }
            }
        }
        return payItemList
    }
}
