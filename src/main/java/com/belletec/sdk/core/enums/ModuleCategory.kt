package com.belletec.sdk.core.enums

/**
 * Which part of the server config a module reads at start-up (AppConfigModel.getConfigByModule).
 */
enum class ModuleCategory {
    DEFAULT,
    AUTH_DOUYIN,
    COMPLIANCE
}
