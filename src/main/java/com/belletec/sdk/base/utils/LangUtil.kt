/*
 * Resolves the SDK language code and loads string resources in that language. getCurLang computes
 * the code once and caches it in sCurCustomLang. The source is the language saved by updateLang if
 * there is one, otherwise the app's current locale, and the result is normalized by
 * mapShortCountryCode to a short code such as "zh" or "zh-TW". updateLang saves the raw value and
 * replaces the cache. getFunnyString builds a configuration context for the cached code and reads
 * the resource through it.
 */
package com.belletec.sdk.base.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.LocaleList
import androidx.annotation.StringRes

import java.util.Locale

object LangUtil {
    /**
     * 语言枚举 转 短域名语言
     */
    enum class MappedCountryShortName(val shortName: String) {
        // 简体中文（中国）
        CHINESE_SIMPLIFIED("zh"),

        // 国语
        CHINESE_TRADITIONAL("zh-TW"),
        ENGLISH("en"),
        INDONESIAN("id"),
        VIETNAMESE("vi"),
        THAI("th"),
        RUSSIAN("ru");
    }

    /**
     * 获取指定语言资源字符串
     * @param context
     * @param formatArgs 格式化参数
     * @param resourceId 字符ref id
     */
    fun getFunnyString(context: Context, @StringRes resourceId: Int, vararg formatArgs: Any): String {
        val con = context.applicationContext
        val funnyLang = getCurLang(con)
        // "zh-TW" maps to Locale.TRADITIONAL_CHINESE; any other code, such as "zh" or "en",
        // becomes a language-only Locale.
        val locale = when (funnyLang) {
            MappedCountryShortName.CHINESE_TRADITIONAL.shortName -> {
                Locale.TRADITIONAL_CHINESE
            }
            else -> {
                Locale(funnyLang)
            }
        }
        // Copying the configuration leaves the application's own resources in their current
        // locale.
        var config = Configuration(con.resources.configuration)
        config.setLocale(locale)
        val newContext = con.createConfigurationContext(config)
        return if (formatArgs.isNotEmpty()) {
            newContext.resources.getString(resourceId, *formatArgs)
        } else {
            newContext.resources.getString(resourceId)
        }
    }

    fun getFunnyString(context: Context, @StringRes resourceId: Int): String =
        getFunnyString(context, resourceId, *emptyArray<Any>())

    /**
     * 更新SDK公用语言 将unity传过来的语言存储起来
     */
    const val KEY_UNITY_SAVE_LANGUAGE = "key_unity_save_language"

    private var sCurCustomLang: String? = null
    fun updateLang(lang: String, activity: Activity) {
        SharePreference(activity).saveData(KEY_UNITY_SAVE_LANGUAGE, lang)
        // The preference keeps the raw value, such as "zh-HK", while the cache keeps the mapped
        // value, such as "zh-TW".
        sCurCustomLang = mapShortCountryCode(lang)
    }

    /**
     * 获取当前使用的语言
     */
    @OptIn(ExperimentalStdlibApi::class)
    fun getCurLang(context: Context, withCountry: Boolean = false): String {
        // The cache is filled on the first call. Later calls, including those with withCountry set
        // to true, return the cached value unchanged.
        if (sCurCustomLang.isNullOrEmpty()) {
            val locale = getCurrentLanguage(context)
            val language: String
            val buffer = StringBuffer()
            if (locale == null) {
                buffer.append(Locale.getDefault().language)
            } else {
                buffer.append(locale.language)
            }
            // Simplified Chinese always gets the country appended. For example, locale zh_CN
            // builds "zh-CN", which is mapped back to "zh", and zh_TW builds "zh-TW". Locale en_US
            // without withCountry builds "en".
            if (withCountry || buffer.toString() == MappedCountryShortName.CHINESE_SIMPLIFIED.shortName) {
                buffer.append("-")
                if (locale != null) buffer.append(locale.country)
                else buffer.append(Locale.getDefault().country)
            }
            language = buffer.toString()
            // A language saved by updateLang takes precedence; the value built from the locale is
            // only the default.
            sCurCustomLang = SharePreference(
                context
            ).getStrData(KEY_UNITY_SAVE_LANGUAGE, language)
            // Values already equal to an enum short name are kept. Others are mapped; for example,
            // "zh-HK" becomes "zh-TW", and an unlisted value becomes the device default language.
            sCurCustomLang = if (MappedCountryShortName.values()
                    .firstOrNull { it.shortName == sCurCustomLang } != null
            ) {
                sCurCustomLang
            } else {
                mapShortCountryCode(sCurCustomLang)
            }
        }
        // Both branches above assign a non-null string, so this assertion holds after the block
        // runs.
        return sCurCustomLang!!
    }

    fun getCurLang(context: Context) = getCurLang(context, false)

    /**
     * 获取应用程序当前语言
     *
     * @param context 当前上下文
     */
    fun getCurrentLanguage(context: Context): Locale? {
        var currentLanguage: Locale? = null
        val resources: Resources? = context.resources
        if (resources != null) {
            val config: Configuration? = resources.configuration
            if (config != null) {
                val locales: LocaleList? = config.locales
                if (locales != null) {
                    // The first entry of the locale list is the primary locale.
                    currentLanguage = locales.get(0)
                }
            }
        }
        return currentLanguage
    }

    /**
     * Maps full language-country tags to short names. Any other input, including null or an
     * already short code, becomes the device default language, which may not be in the enum.
     */
    private fun mapShortCountryCode(lang: String?): String {
        return when (lang) {
            "zh-CN" -> MappedCountryShortName.CHINESE_SIMPLIFIED.shortName
            "zh-TW" -> MappedCountryShortName.CHINESE_TRADITIONAL.shortName
            "en-US" -> MappedCountryShortName.ENGLISH.shortName
            "id-ID" -> MappedCountryShortName.INDONESIAN.shortName
            "vi-VN" -> MappedCountryShortName.VIETNAMESE.shortName
            "th-TH" -> MappedCountryShortName.THAI.shortName
            "ru-RU" -> MappedCountryShortName.RUSSIAN.shortName
            "zh-HK" -> MappedCountryShortName.CHINESE_TRADITIONAL.shortName//zh-HK   繁体字中文（香港） 使用繁体中文
            else -> Locale.getDefault().language
        }
    }
}
