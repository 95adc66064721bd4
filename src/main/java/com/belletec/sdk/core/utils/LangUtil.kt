/*
 * Keeps the app's chosen language as one short code, held in a memory cache and saved in shared
 * preferences. Any incoming code is first normalized to a small set of short names. updateLang
 * saves the code, sets the cache and tells listeners only when the code actually changes.
 * getCurLang fills the cache lazily from the saved value, falling back to the device locale.
 * wrapContext and getFunnyString turn the current code into a Locale and load resources in that
 * language.
 */
package com.belletec.sdk.core.utils

import com.belletec.sdk.base.utils.SharePreference
import android.content.Context
import android.content.res.Configuration
import java.util.Locale

public object LangUtil {
    /**
     * Preference key for the normalized code; getCurLang reads it back the first time the cache is
     * empty.
     */
    public const val KEY_UNITY_SAVE_LANGUAGE: String = "key_unity_save_language"

    /**
     * Pairs a normalized code with the Locale built by languageStateFromCode; listeners and
     * wrapContext receive this pair.
     */
    public data class LanguageState(
        val code: String,
        val locale: Locale
    )

    /**
     * Apart from the device-default fallback, normalizeLang only ever returns one of these
     * shortName values.
     */
    public enum class MappedCountryShortName(val shortName: String) {
        CHINESE_SIMPLIFIED("zh"),
        CHINESE_TRADITIONAL("zh-TW"),
        ENGLISH("en"),
        INDONESIAN("id"),
        VIETNAMESE("vi"),
        THAI("th"),
        RUSSIAN("ru")
    }

    /**
     * Guarded by locking on the set itself; because it is a Set, adding the same lambda instance
     * twice registers it once.
     */
    private val languageListeners = mutableSetOf<(LanguageState) -> Unit>()
    /**
     * Null or empty means not loaded yet, so the next getCurLang call reads the preference again.
     */
    private var sCurCustomLang: String? = null

    /**
     * The code is saved before the cache changes; the cache is set before listeners run, so a
     * listener that calls getCurLang sees the new code. Example: "zh_CN" becomes "zh-cn", then
     * "zh", which is what gets saved.
     */
    internal fun updateLang(lang: String, context: Context) {
        val mappedLang = normalizeLang(lang)
        SharePreference(context).saveData(KEY_UNITY_SAVE_LANGUAGE, mappedLang)
        updateCurrentLang(mappedLang)
    }

    public fun addLanguageChangeListener(listener: (LanguageState) -> Unit) {
        synchronized(languageListeners) {
            languageListeners.add(listener)
        }
    }

    public fun removeLanguageChangeListener(listener: (LanguageState) -> Unit) {
        synchronized(languageListeners) {
            languageListeners.remove(listener)
        }
    }

    /**
     * Goes through getCurLang, so the first call may read shared preferences.
     */
    public fun getCurrentLanguageState(context: Context): LanguageState {
        return languageStateFromCode(getCurLang(context))
    }

    /**
     * Works on a copy of the configuration, so the passed context keeps its own locale; only the
     * returned context loads resources in the chosen language.
     */
    public fun wrapContext(context: Context): Context {
        val languageState = getCurrentLanguageState(context)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(languageState.locale)
        return context.createConfigurationContext(configuration)
    }

    @JvmOverloads
    public fun getCurLang(context: Context, withCountry: Boolean = false): String {
        // The device default is built only to serve as the fallback for the preference read; with
        // withCountry it looks like "en-US". Chinese always keeps its region, so a "zh-TW" or
        // "zh-HK" device is not taken for Simplified "zh". Normalizing then collapses it, e.g.
        // "en-US" to "en" and "zh-HK" to "zh-TW".
        if (sCurCustomLang.isNullOrEmpty()) {
            val currentLanguage = getCurrentLanguage(context)
            val defaultLang = StringBuffer()
            if (currentLanguage == null) {
                defaultLang.append(Locale.getDefault().language)
            } else {
                defaultLang.append(currentLanguage.language)
            }
            if (withCountry || defaultLang.toString() == MappedCountryShortName.CHINESE_SIMPLIFIED.shortName) {
                defaultLang.append("-")
                if (currentLanguage != null) {
                    defaultLang.append(currentLanguage.country)
                } else {
                    defaultLang.append(Locale.getDefault().country)
                }
            }
            sCurCustomLang = SharePreference(context).getStrData(KEY_UNITY_SAVE_LANGUAGE, defaultLang.toString())
            sCurCustomLang = normalizeLang(sCurCustomLang)
        }
        // The `!!` cannot fail, because normalizeLang always returns a non-null String.
        return sCurCustomLang!!
    }

    /**
     * Takes the first entry of the configuration's locale list, the user's top-priority language;
     * returns null if resources, configuration or the list is missing.
     */
    public fun getCurrentLanguage(context: Context): Locale? {
        val resources = context.resources
        var locale: Locale? = null
        if (resources != null) {
            val configuration = resources.configuration
            if (configuration != null) {
                val locales = configuration.locales
                if (locales != null) {
                    locale = locales.get(0)
                }
            }
        }
        return locale
    }

    public fun normalizeLangForDisplay(lang: String?): String {
        return normalizeLang(lang)
    }

    internal fun normalizeLangForTest(lang: String?): String {
        return normalizeLang(lang)
    }

    internal fun updateLangForTest(lang: String) {
        updateCurrentLang(normalizeLang(lang))
    }

    internal fun resetLangForTest() {
        sCurCustomLang = null
    }

    internal fun clearLanguageChangeListenersForTest() {
        synchronized(languageListeners) {
            languageListeners.clear()
        }
    }

    /**
     * Underscores become hyphens and case is dropped, so "ZH_hk" and "zh-HK" both reach "zh-hk"
     * and map to "zh-TW". Null, "" or an unknown code such as "fr" becomes the device default
     * language.
     */
    internal fun normalizeLang(lang: String?): String {
        val cleanLang = (lang ?: "").replace("_", "-").lowercase()
        return when {
            cleanLang == "zh" || cleanLang == "zh-cn" -> MappedCountryShortName.CHINESE_SIMPLIFIED.shortName
            cleanLang == "zh-tw" || cleanLang == "zh-hk" || cleanLang == "zh-mo" ->
                MappedCountryShortName.CHINESE_TRADITIONAL.shortName
            // Any English region, e.g. "en-gb", maps to "en"; every other language accepts only
            // the one region listed for it.
            cleanLang == "en" || cleanLang.startsWith("en-") -> MappedCountryShortName.ENGLISH.shortName
            cleanLang == "id" || cleanLang == "id-id" -> MappedCountryShortName.INDONESIAN.shortName
            cleanLang == "vi" || cleanLang == "vi-vn" -> MappedCountryShortName.VIETNAMESE.shortName
            cleanLang == "th" || cleanLang == "th-th" -> MappedCountryShortName.THAI.shortName
            cleanLang == "ru" || cleanLang == "ru-ru" -> MappedCountryShortName.RUSSIAN.shortName
            else -> Locale.getDefault().language
        }
    }

    /**
     * Applying the same code again skips notification, though updateLang has already saved it.
     */
    private fun updateCurrentLang(mappedLang: String) {
        if (sCurCustomLang == mappedLang) {
            return
        }
        sCurCustomLang = mappedLang
        notifyLanguageChanged(languageStateFromCode(mappedLang))
    }

    private fun notifyLanguageChanged(languageState: LanguageState) {
        // Snapshot under the lock so listeners run without holding it
        val listeners = synchronized(languageListeners) {
            languageListeners.toList()
        }
        // Listeners run one after another on the calling thread.
        listeners.forEach { listener -> listener(languageState) }
    }

    /**
     * Traditional Chinese, simplified Chinese and English get fixed locales that include a region;
     * any other code becomes a language-only Locale, e.g. "vi" gives Locale("vi").
     */
    private fun languageStateFromCode(code: String): LanguageState {
        return when (code) {
            MappedCountryShortName.CHINESE_TRADITIONAL.shortName ->
                LanguageState(code, Locale.TRADITIONAL_CHINESE)
            MappedCountryShortName.CHINESE_SIMPLIFIED.shortName ->
                LanguageState(code, Locale.SIMPLIFIED_CHINESE)
            MappedCountryShortName.ENGLISH.shortName ->
                LanguageState(code, Locale.US)
            else -> LanguageState(code, Locale(code))
        }
    }

    @JvmOverloads
    public fun getFunnyString(context: Context, resourceId: Int, vararg formatArgs: Any = arrayOf()): String {
        // Uses the application context, and every call builds a new configuration context.
        val wrappedContext = wrapContext(context.applicationContext)
        // With no args the plain getString is used, so the text is returned unformatted and a
        // literal "%" in it stays as it is.
        return if (formatArgs.isNotEmpty()) {
            wrappedContext.resources.getString(resourceId, *formatArgs)
        } else {
            wrappedContext.resources.getString(resourceId)
        }
    }
}
