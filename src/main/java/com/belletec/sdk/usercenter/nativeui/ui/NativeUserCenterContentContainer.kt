/*
 * Lets the first child alone decide the container's size. Every later child, such as an overlay,
 * is measured at exactly that size and laid out over it from the top-left corner.
 */
package com.belletec.sdk.usercenter.nativeui.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

internal class NativeUserCenterContentContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With zero or one child, plain FrameLayout measuring applies.
        if (childCount <= 1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val premeasuredChild = getChildAt(0)
        // Only the first child's margins are honoured; later children get exact specs with no
        // margin.
        measureChildWithMargins(premeasuredChild, widthMeasureSpec, 0, heightMeasureSpec, 0)
        val premeasuredWidth = premeasuredChild.measuredWidth
        val premeasuredHeight = premeasuredChild.measuredHeight
        val childWidthSpec = MeasureSpec.makeMeasureSpec(premeasuredWidth, MeasureSpec.EXACTLY)
        val childHeightSpec = MeasureSpec.makeMeasureSpec(premeasuredHeight, MeasureSpec.EXACTLY)
        for (index in 1 until childCount) {
            getChildAt(index).measure(childWidthSpec, childHeightSpec)
        }
        // The container's own padding is not added; it reports the first child's size as is.
        setMeasuredDimension(premeasuredWidth, premeasuredHeight)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        for (index in 0 until childCount) {
            // Every child fills the measured bounds at the origin, ignoring margins, padding and
            // gravity.
            getChildAt(index).layout(0, 0, measuredWidth, measuredHeight)
        }
    }
}
