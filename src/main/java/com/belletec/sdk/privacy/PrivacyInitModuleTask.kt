/*
 * Module initialization step that registers one PrivacyImpl with PrivacyCoreManager and loads the
 * recorded consent through PrivacyRecordManager. The config map is only logged.
 */
package com.belletec.sdk.privacy

import android.app.Activity
import com.belletec.sdk.core.base.BaseFunnyModule
import com.belletec.sdk.core.privacy.PrivacyCoreManager
import com.belletec.sdk.core.privacy.PrivacyRecordManager
import com.belletec.sdk.core.utils.Logger
import java.util.HashMap

class PrivacyInitModuleTask : BaseFunnyModule() {

    /**
     * Each task instance creates and registers its own implementation.
     */
    private val privacyImpl = PrivacyImpl()

    override fun init(activity: Activity, configJson: HashMap<String, Any>) {
        Logger.logInfo("PrivacyInitModuleTask=>init - configJson:$configJson")

        // 注册隐私协议实现类。
        PrivacyCoreManager.register(privacyImpl)
        // Loads the saved consent, versions and links (the defaults stay those the game set), and
        // checks for a newer agreement when consent is recorded.
        PrivacyRecordManager.init(
            activity,
            PrivacyRecordManager.defaultVersion,
            PrivacyRecordManager.defaultPrivacyUrl,
            PrivacyRecordManager.defaultTermsUrl,
            PrivacyRecordManager.defaultChildUrl
        )
    }
}
