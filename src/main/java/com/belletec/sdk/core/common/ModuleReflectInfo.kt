/*
 * Lists the modules moduleInitReflection can start. Each has a name for logs, the manifest
 * meta-data key that names its classes, and the tag that prefixes its log lines.
 */
package com.belletec.sdk.core.common

/**
 * description ： 初始化模块信息
 */
enum class ModuleReflectInfo(val moduleName: String, val metaDataKey: String, val moduleTag: String) {
    /**
     * For Privacy, log lines read PrivacyCoreManager.moduleInitReflection=>init.
     */
    Privacy("Privacy", "com.belletec.sdk.privacy.module.init", "PrivacyCoreManager"),
    Pay("Pay", "com.belletec.sdk.pay.module.init", "PayCoreManager"),
    Operations("Operations", "com.belletec.sdk.operations.module.init", "OperationsCoreManager"),
    Compliance("Compliance", "com.belletec.sdk.compliance.module.init", "ComplianceCoreManager"),
    UserCenter("UserCenter", "com.belletec.sdk.usercenter.module.init", "UserCenterCoreManager"),
    Customer("Customer", "com.belletec.sdk.customer.module.init", "CustomerCoreManager"),
    Login("Login", "com.belletec.sdk.login.module.init", "LoginBridgeManager"),
    GooglePlayGames("GooglePlayGames", "com.belletec.sdk.googleplaygames.module.init", "GooglePlayGamesCoreManager"),}
