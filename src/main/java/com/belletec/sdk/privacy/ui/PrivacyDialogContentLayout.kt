/*
 * A ScrollView that caps the dialog's height while keeping the header and buttons fully visible.
 * During measuring it finds the nested ScrollView tagged "privacy_body" and measures the content
 * at its natural height. It then shrinks only that body so the whole dialog fits within the
 * smaller of the parent's limit and maxContentHeight.
 */
package com.belletec.sdk.privacy.ui

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import kotlin.math.min

internal class PrivacyDialogContentLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ScrollView(context, attrs) {

    var maxContentHeight: Int = Int.MAX_VALUE
        set(value) {
            // Negative caps become 0, and a relayout is requested only when the stored value
            // actually changes.
            val normalized = value.coerceAtLeast(0)
            if (field != normalized) {
                field = normalized
                requestLayout()
            }
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val rootContent = getChildAt(0) as? ViewGroup
        // If there is no tagged body, the view measures like a plain ScrollView and no cap is
        // applied to a body.
        val body = rootContent?.findViewWithTag<ScrollView>("privacy_body")
            ?: return super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val availableHeight = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            Int.MAX_VALUE
        } else {
            MeasureSpec.getSize(heightMeasureSpec)
        }
        val effectiveHeight = min(availableHeight, maxContentHeight)
        val childWidth = getChildMeasureSpec(
            widthMeasureSpec,
            paddingLeft + paddingRight,
            rootContent.layoutParams.width
        )

        // The height clamped on the previous pass is reset first; otherwise the unconstrained
        // measure would report the old clamp instead of the body's natural height.
        body.layoutParams.height = LayoutParams.WRAP_CONTENT
        rootContent.measure(childWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        val chromeHeight = rootContent.measuredHeight - body.measuredHeight + paddingTop + paddingBottom
        val text = body.getChildAt(0) as? TextView
        val minVisibleBodyHeight = (text?.lineHeight ?: 1) +
            (text?.paddingTop ?: 0) +
            (text?.paddingBottom ?: 0)
        val bodyHeightBudget = effectiveHeight - chromeHeight
        // The body is clamped only if at least one text line plus its padding fits. For example, a
        // limit of 1000 with 300 of chrome and a 900 body gives a 700 budget, so the body becomes
        // 700.
        if (bodyHeightBudget >= minVisibleBodyHeight) {
            body.layoutParams.height = min(body.measuredHeight, bodyHeightBudget)
        }

        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(effectiveHeight, MeasureSpec.AT_MOST)
        )
    }
}
