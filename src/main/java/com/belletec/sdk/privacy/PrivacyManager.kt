/*
 * Gives callers one entry point to the privacy flow, passing the user's choice and the policy
 * links straight to PrivacyRecordManager and building the dialog text from resources. Title and
 * content are read through a context localized by PrivacyLanguageManager for the chosen language.
 * Whether the policy is marked updated decides between the first-time strings and the update
 * strings. The Activity overloads only supply a default language and then forward to the Context
 * versions.
 */
package com.belletec.sdk.privacy

import android.app.Activity
import android.content.Context
import androidx.annotation.StringRes
import com.belletec.sdk.core.privacy.PrivacyLanguage
import com.belletec.sdk.core.privacy.PrivacyLanguageManager
import com.belletec.sdk.core.privacy.PrivacyRecordManager
import com.belletec.sdk.resource.R

object PrivacyManager {
    fun handleUserChoice(context: Context, isAgree: Boolean) {
        PrivacyRecordManager.handleUserChoice(context, isAgree)
    }

    fun getPrivacyUrl(): String = PrivacyRecordManager.getPrivacyUrl()

    fun getTermsUrl(): String = PrivacyRecordManager.getTermsUrl()

    fun getChildUrl(): String = PrivacyRecordManager.getChildUrl()

    /**
     * The Activity is cast to Context so the call resolves to the Context overload and does not
     * call itself; the default language is still computed from the activity.
     */
    fun getPrivacyTitle(
        activity: Activity,
        language: PrivacyLanguage = PrivacyLanguageManager.defaultLanguage(activity)
    ): String = getPrivacyTitle(activity as Context, language)

    fun getPrivacyTitle(
        context: Context,
        language: PrivacyLanguage = PrivacyLanguageManager.defaultLanguage(context)
    ): String {
        val localizedContext = PrivacyLanguageManager.localizedContext(context, language)
        // When isPrivacyUpdated() is true, the update title is returned instead of the first-time
        // title, so the same call covers both dialogs; getPrivacyContent makes the same choice for
        // the body text.
        return if (PrivacyRecordManager.isPrivacyUpdated) {
            localizedContext.getString(R.string.privacy_update_title)
        } else {
            localizedContext.getString(R.string.privacy_title)
        }
    }

    fun getPrivacyContent(
        activity: Activity,
        language: PrivacyLanguage = PrivacyLanguageManager.defaultLanguage(activity)
    ): String = getPrivacyContent(activity as Context, language)

    fun getPrivacyContent(
        context: Context,
        language: PrivacyLanguage = PrivacyLanguageManager.defaultLanguage(context)
    ): String {
        val localizedContext = PrivacyLanguageManager.localizedContext(context, language)
        return if (PrivacyRecordManager.isPrivacyUpdated) {
            localizedContext.getString(R.string.privacy_update_content)
        } else {
            localizedContext.getString(R.string.privacy_content)
        }
    }

    /**
     * Reads any string resource in the given language, using the same localized context as the
     * title and content.
     */
    fun getPrivacyString(context: Context, language: PrivacyLanguage, @StringRes resId: Int): String {
        return PrivacyLanguageManager.localizedContext(context, language).getString(resId)
    }

    fun shouldShowLanguageSwitch(): Boolean = PrivacyLanguageManager.shouldShowLanguageSwitch()
}
