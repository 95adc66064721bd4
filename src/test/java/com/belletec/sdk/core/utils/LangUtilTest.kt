/*
 * Checks under Robolectric that LangUtil turns a chosen language code into the form it keeps,
 * saves it in SharePreference, and tells its listeners, and that with nothing saved the device
 * locale picks the language. Each test undoes its change to LangUtil's global state in a finally
 * block, so later tests start clean.
 */
package com.belletec.sdk.core.utils

import com.belletec.sdk.base.utils.SharePreference
import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class LangUtilTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun chosenLanguageIsNormalizedSavedAndToldToListeners() {
        val seen = mutableListOf<String>()
        val listener: (LangUtil.LanguageState) -> Unit = { seen.add(it.code) }
        // The listener is registered before updateLang so that the one change lands in seen;
        // removing it in finally keeps it from hearing other tests' changes.
        LangUtil.addLanguageChangeListener(listener)
        try {
            // The underscore form "zh_HK" goes in and "zh-TW" is expected back from the getter,
            // the listener and the saved preference alike.
            LangUtil.updateLang("zh_HK", context)
            assertEquals("zh-TW", LangUtil.getCurLang(context))
            assertEquals(listOf("zh-TW"), seen)
            assertEquals("zh-TW", SharePreference(context).getStrData(LangUtil.KEY_UNITY_SAVE_LANGUAGE, ""))
        } finally {
            LangUtil.removeLanguageChangeListener(listener)
        }
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    fun traditionalChineseDeviceWithNoSavedLanguageGetsTraditionalChinese() {
        // Clearing LangUtil first leaves no saved language, so the zh-rTW device qualifier alone
        // decides; clearing it again afterwards spares later tests.
        LangUtil.resetLangForTest()
        try {
            assertEquals("zh-TW", LangUtil.getCurrentLanguageState(context).code)
        } finally {
            LangUtil.resetLangForTest()
        }
    }
}
