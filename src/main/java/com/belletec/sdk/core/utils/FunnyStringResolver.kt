/*
 * Returns a localized string when a Context is available, otherwise the caller's fallback text
 * formatted with the same arguments.
 */
package com.belletec.sdk.core.utils

import android.content.Context
import androidx.annotation.StringRes
import java.util.Locale

object FunnyStringResolver {

    @JvmStatic
    fun get(
        context: Context?,
        @StringRes resourceId: Int,
        fallback: String,
        vararg formatArgs: Any
    ): String {
        if (context != null) {
            return LangUtil.getFunnyString(context, resourceId, *formatArgs)
        }

        return formatFallback(fallback, *formatArgs)
    }

    private fun formatFallback(fallback: String, vararg formatArgs: Any): String {
        // Without arguments the fallback is returned untouched, so a literal % survives; a bad
        // format falls back to the raw text, while "Lv %d" with 5 gives "Lv 5".
        if (formatArgs.isEmpty()) {
            return fallback
        }

        return try {
            String.format(Locale.ROOT, fallback, *formatArgs)
        } catch (ignored: Throwable) {
            fallback
        }
    }
}
