/*
 * Defines the three languages the privacy screen supports, each with a code, a locale and the
 * short and full labels used to pick it. The companion resolves a language from an exact code,
 * from the device locale, or from a code normalized by LangUtil. Each of these paths has its own
 * fallback.
 */
package com.belletec.sdk.core.privacy

import android.content.Context

import com.belletec.sdk.core.utils.LangUtil

import java.util.Locale

enum class PrivacyLanguage(
    val code: String,
    val locale: Locale,
    val buttonText: String,
    val optionText: String
) {
    ENGLISH("en", Locale.US, "En", "English"),
    SIMPLIFIED_CHINESE("zh_CN", Locale.SIMPLIFIED_CHINESE, "中", "简体中文"),
    TRADITIONAL_CHINESE("zh_TW", Locale.TRADITIONAL_CHINESE, "繁", "繁體中文");

    companion object {
        fun fromCode(code: String?): PrivacyLanguage {
            // Only an exact match counts: "zh_CN" gives SIMPLIFIED_CHINESE, and so do null,
            // "en_US" and every unknown code.
            return values().firstOrNull { it.code == code } ?: SIMPLIFIED_CHINESE
        }

        fun fromContext(context: Context): PrivacyLanguage {
            val locale = context.resources.configuration.locale
            val language = locale.language.lowercase(Locale.ROOT)
            // "zh" with country TW, HK or MO gives TRADITIONAL_CHINESE, while "zh" with CN or no
            // country gives SIMPLIFIED_CHINESE. Any language other than English or Chinese gives
            // ENGLISH.
            return when (language) {
                "en" -> ENGLISH
                "zh" -> {
                    val country = locale.country.uppercase(Locale.ROOT)
                    when (country) {
                        "TW", "HK", "MO" -> TRADITIONAL_CHINESE
                        else -> SIMPLIFIED_CHINESE
                    }
                }
                else -> ENGLISH
            }
        }

        internal fun fromLangCodeForTest(code: String?): PrivacyLanguage {
            // Exposes fromLangCode to tests within the module.
            return fromLangCode(code)
        }

        internal fun fromLangCode(code: String?): PrivacyLanguage {
            val shortName = LangUtil.normalizeLang(code)
            // Unlike fromCode, an unrecognized code falls back to ENGLISH here.
            return when (shortName) {
                LangUtil.MappedCountryShortName.ENGLISH.shortName -> ENGLISH
                LangUtil.MappedCountryShortName.CHINESE_TRADITIONAL.shortName -> TRADITIONAL_CHINESE
                LangUtil.MappedCountryShortName.CHINESE_SIMPLIFIED.shortName -> SIMPLIFIED_CHINESE
                else -> ENGLISH
            }
        }
    }
}
