/*
 * Lays out only its first child, centred. The child is shown either at its own measured size or
 * capped at a reference height read from the referenceHeight attribute. When the reference-height
 * measurement is taller than the available height, the child is re-measured wider and scaled down
 * uniformly around its centre so it fits, and this layout reports the full available size.
 * onMeasure sets the child's scale and pivot, and onLayout then centres the child using its
 * unscaled measured size.
 */
package com.belletec.sdk.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.belletec.sdk.resource.R

/**
 * 将 child 尽量按参考高度（referenceHeight）进行展示；若按参考高度展示后高度超过父容器高度，
 * 则等比缩小以适应屏幕（父容器尺寸），避免切割。若未设置 referenceHeight（<=0），则直接按 child 本身测量尺寸展示。
 */
class ScaleFitLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * 参考高度（像素）：按此高度展示；超出父容器可视高度则缩小
     */
    private var referenceHeight: Float = 0f

    init {
        // FrameLayout -> ViewGroup 的默认背景为透明，这里只解析自定义属性
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.ScaleFitLayout)
            referenceHeight = ta.getDimension(R.styleable.ScaleFitLayout_referenceHeight, 0f)
            ta.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val child = getChildAt(0)
        if (child == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        // A gone child makes this layout take no space.
        if (child.visibility == GONE) {
            setMeasuredDimension(0, 0)
            return
        }

        // Both sizes are read from the specs without checking their mode.
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec)
        val maxHeight = MeasureSpec.getSize(heightMeasureSpec)

        // 如果未设置参考高度，则完全依据 child 本身的测量尺寸展示
        if (referenceHeight <= 0f) {
            // 先按父容器约束测量一次，以获取 child 的建议宽高
            val widthSpecExact = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY)
            val heightSpecAtMost = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
            child.measure(widthSpecExact, heightSpecAtMost)

            child.scaleX = 1f
            child.scaleY = 1f

            val wantedWidth = child.measuredWidth
            val wantedHeight = child.measuredHeight

            val width = resolveSize(wantedWidth, widthMeasureSpec)
            val height = resolveSize(wantedHeight, heightMeasureSpec)
            setMeasuredDimension(width, height)

        } else {

            val refH = referenceHeight.toInt()

            // 先按 child 希望的参考高度测量（宽度按父容器宽度精确测量）
            val widthSpecForScaleCalc = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY)
            val heightSpecForScaleCalc = MeasureSpec.makeMeasureSpec(refH, MeasureSpec.AT_MOST)
            child.measure(widthSpecForScaleCalc, heightSpecForScaleCalc)

            val childMeasuredWidth = child.measuredWidth
            val childMeasuredHeight = child.measuredHeight

            // 如果按参考高度后超过父容器高度，则等比缩小以适配父容器
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED &&
                childMeasuredHeight > maxHeight && childMeasuredHeight > 0) {
                // Example: an available area of 1080x600 and a child measured at 1080x800 give
                // scale 0.75. compensatedWidth is ceil(1080 / 0.75) = 1440, so the child is
                // re-measured 1440 wide. If its height stays 800, onLayout places it at left -180
                // and top -100, and scaled about its centre it covers exactly 0..1080 by 0..600.
                val scale = maxHeight.toFloat() / childMeasuredHeight.toFloat()
                // 根据缩放比例补偿缩放后的宽度，避免缩小后宽度不足导致布局拥挤/裁剪
                val compensatedWidth = Math.ceil((maxWidth / scale).toDouble()).toInt()
                // Re-measuring only when the compensated width is larger lets the scaled child
                // span the full available width instead of leaving gaps at the sides.
                if (compensatedWidth > childMeasuredWidth) {
                    child.measure(
                        MeasureSpec.makeMeasureSpec(compensatedWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(refH, MeasureSpec.AT_MOST)
                    )
                }
                // The pivot is set after any re-measure, so it uses the final measured size.
                child.pivotX = child.measuredWidth / 2f
                child.pivotY = child.measuredHeight / 2f
                child.scaleX = scale
                child.scaleY = scale

                // 仍以父容器尺寸作为自身测量结果，保证可见区域正确
                setMeasuredDimension(maxWidth, maxHeight)
            } else {
                // 无需缩放，直接展示在参考高度
                child.scaleX = 1f
                child.scaleY = 1f
                setMeasuredDimension(childMeasuredWidth, childMeasuredHeight)
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val child = getChildAt(0) ?: return
        if (child.visibility == GONE) return

        // 居中布局
        val containerWidth = r - l
        val containerHeight = b - t
        // The child is centred by its unscaled measured size. With a scaled child these offsets
        // can be negative, and the centre pivot makes up for that.
        val childLeft = (containerWidth - child.measuredWidth) / 2
        val childTop = (containerHeight - child.measuredHeight) / 2
        child.layout(
            childLeft,
            childTop,
            childLeft + child.measuredWidth,
            childTop + child.measuredHeight
        )
    }
}
