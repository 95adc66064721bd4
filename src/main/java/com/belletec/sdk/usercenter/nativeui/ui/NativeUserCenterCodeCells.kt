/*
 * Sizes each child as a square code cell. The size is the dimension resource, shrunk when the
 * measured width cannot fit every cell plus its margins. Child layout params are rewritten before
 * LinearLayout measures them.
 */
package com.belletec.sdk.usercenter.nativeui.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.belletec.sdk.usercenter.R

internal class NativeUserCenterCodeCells @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (childCount > 0) {
            val targetCellSize = resources.getDimensionPixelSize(R.dimen.user_center_native_code_cell_size)
            var horizontalMargins = 0
            for (index in 0 until childCount) {
                // Assumes every child carries LinearLayout margin params; other param types throw
                // here.
                val params = getChildAt(index).layoutParams as LayoutParams
                horizontalMargins += params.leftMargin + params.rightMargin
            }
            // Example: width 300, padding 10 and 10, four cells with 4 px margins on each side (32
            // total) leave 248, so 62 per cell; a target of 48 stays 48, but a target of 72
            // shrinks to 62.
            val cellSize = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                targetCellSize
            } else {
                val width = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight - horizontalMargins
                // coerceAtLeast keeps an overfull row from producing a negative size.
                minOf(targetCellSize, (width / childCount).coerceAtLeast(0))
            }
            for (index in 0 until childCount) {
                val child = getChildAt(index)
                val params = child.layoutParams
                // Params change only when the size differs, so a steady layout does not force
                // children to relayout on every pass.
                if (params.width != cellSize || params.height != cellSize) {
                    params.width = cellSize
                    params.height = cellSize
                    child.forceLayout()
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
