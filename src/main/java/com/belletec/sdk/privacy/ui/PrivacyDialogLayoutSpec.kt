/*
 * Computes the dialog size rules in pixels from the free area and the display density. It also
 * turns the dialog step to and from a string so it can be saved and restored.
 */
package com.belletec.sdk.privacy.ui

internal object PrivacyDialogLayoutSpec {
    fun dialogWidth(availableWidthPx: Int, isLandscape: Boolean, density: Float): Int {
        val available = availableWidthPx.coerceAtLeast(0)
        val targetWidthPx = available * 0.88f
        val maxWidthDp = if (isLandscape) 600 else 420
        // Width is 88% of the free width, capped at 420dp (600dp in landscape). For example,
        // 1000px at density 2 gives min(880, 840) = 840.
        return minOf(targetWidthPx.toInt(), dp(maxWidthDp, density))
    }

    fun maxDialogHeight(availableHeightPx: Int, isLandscape: Boolean, density: Float): Int {
        val available = availableHeightPx.coerceAtLeast(0)
        val targetHeightPx = available * if (isLandscape) 0.8f else 0.8f
        val maxHeightDp = if (isLandscape) 400 else 560
        return minOf(targetHeightPx.toInt(), dp(maxHeightDp, density))
    }

    private fun dp(value: Int, density: Float): Int {
        val safeDensity = density.takeIf { it.isFinite() && it > 0f } ?: 1f
        // Density is treated as 1 when it is zero, negative or not finite, and the result is
        // rounded to the nearest pixel.
        return (value * safeDensity + 0.5f).toInt()
    }

    fun saveDialogStep(step: PrivacyDialogStep): String = step.name

    @JvmOverloads
    fun restoreDialogStep(savedStep: String?, intentStep: String? = null): PrivacyDialogStep {
        return parseDialogStep(savedStep)
            ?: parseDialogStep(intentStep)
            ?: PrivacyDialogStep.PRIVACY
    }

    private fun parseDialogStep(value: String?): PrivacyDialogStep? {
        return PrivacyDialogStep.entries.firstOrNull { it.name == value }
    }
}
