/*
 * Sizes the dialog panel before its children are measured. The width is the parent's width minus a
 * margin on each side, never below zero and never above the maximum width, and it is forced with
 * EXACTLY. The height is capped at the parent's height minus the same margin twice, except when
 * the parent leaves the height unspecified.
 */
package com.belletec.sdk.usercenter.nativeui.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.belletec.sdk.usercenter.R
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

/**
 * 原生用户中心弹层容器
 *
 * 将面板宽度约束在最大宽度以内，并在两侧及上下预留边距。
 */
internal class NativeUserCenterDialogPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val horizontalMargin = resources.getDimensionPixelSize(R.dimen.user_center_native_dialog_margin)
        val maxWidth = resources.getDimensionPixelSize(R.dimen.user_center_native_dialog_max_width)
        // Example: a parent width of 1000 and a margin of 24 give 952, which a maximum of 600 cuts
        // to 600. A parent width of 40 gives -8, which becomes 0.
        val availableWidth = View.MeasureSpec.getSize(widthMeasureSpec) - horizontalMargin * 2
        val targetWidth = availableWidth.coerceAtLeast(0).coerceAtMost(maxWidth)
        // An UNSPECIFIED height has no size to subtract from, so it is passed through unchanged.
        val constrainedHeight = if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec
        } else {
            // The vertical inset reuses the horizontal margin dimension. AT_MOST lets children be
            // shorter than the space left.
            val availableHeight = (View.MeasureSpec.getSize(heightMeasureSpec) - horizontalMargin * 2)
                .coerceAtLeast(0)
            View.MeasureSpec.makeMeasureSpec(availableHeight, View.MeasureSpec.AT_MOST)
        }
        super.onMeasure(
            View.MeasureSpec.makeMeasureSpec(targetWidth, View.MeasureSpec.EXACTLY),
            constrainedHeight,
        )
    }
}
