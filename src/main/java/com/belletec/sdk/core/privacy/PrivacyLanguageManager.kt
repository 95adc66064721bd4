/*
 * Chooses the language for the privacy agreement dialog, builds a Context whose resources resolve
 * in that language, and supplies fixed document titles for each language. Mainland builds always
 * use Simplified Chinese and hide the language switch, both decided by GlobalManager.isMainLand;
 * elsewhere the host's language sets the default.
 */
package com.belletec.sdk.core.privacy

import android.content.Context
import android.content.res.Configuration
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.utils.LangUtil

/**
 * 负责隐私协议弹窗的语言选择、静态兜底文案与本地化上下文构建。
 */
object PrivacyLanguageManager {

    /**
     * 是否展示语言切换入口。大陆不展示语言切换。
     */
    fun shouldShowLanguageSwitch(): Boolean = !GlobalManager.isMainLand

    /**
     * 返回当前地区的默认语言。大陆默认中文，其他地区按宿主语言初始化。
     */
    fun defaultLanguage(context: Context): PrivacyLanguage {
        if (GlobalManager.isMainLand) {
            return PrivacyLanguage.SIMPLIFIED_CHINESE
        }
        // Outside the mainland, the host's current language code is mapped to a PrivacyLanguage,
        // and fromLangCode decides how an unknown code maps.
        return PrivacyLanguage.fromLangCode(LangUtil.getCurLang(context))
    }

    /**
     * 为隐私弹窗构造独立的本地化 Context。
     */
    fun localizedContext(context: Context, language: PrivacyLanguage): Context {
        // The configuration is copied so the caller's resources keep their locale; only the
        // returned Context sees the new one.
        val config = Configuration(context.resources.configuration)
        config.setLocale(language.locale)
        return context.createConfigurationContext(config)
    }

    /**
     * 返回协议管理页中的法务文档标题。
     */
    fun linkTitles(language: PrivacyLanguage): PrivacyAgreementLinkTitles {
        return when (language) {
            PrivacyLanguage.ENGLISH -> PrivacyAgreementLinkTitles(
                privacy = "Privacy Policy",
                terms = "User Service Agreement",
                child = "Children’s Privacy Protection Guidelines"
            )
            PrivacyLanguage.TRADITIONAL_CHINESE -> PrivacyAgreementLinkTitles(
                privacy = "《隱私權政策》",
                terms = "《使用者服務協議》",
                child = "《兒童隱私保護指引》"
            )
            PrivacyLanguage.SIMPLIFIED_CHINESE -> PrivacyAgreementLinkTitles(
                privacy = "《隐私政策》",
                terms = "《用户服务协议》",
                child = "《儿童隐私保护指引》"
            )
        }
    }
}
