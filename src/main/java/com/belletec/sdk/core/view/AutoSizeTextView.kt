/*
 * Rescales its text size once, by a screen-size factor, when it is first attached to a window.
 * Optionally it forces its minimum height to a fixed fraction of the measured width. The scale
 * factor is computed once and cached in a companion field that every instance shares, so all views
 * use the same rate.
 */
package com.belletec.sdk.core.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import com.belletec.sdk.core.R

class AutoSizeTextView : AppCompatTextView {

    /**
     * Guards against scaling again when the view is re-attached; without it each attach would
     * multiply the size again.
     */
    private var isTextSizeAdj = false
    private var isAutoMinHeight = false

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.FunnySdkCore_AutoSizeTextView)
            // This flag is read only from XML attributes, so views created in code keep it false.
            isAutoMinHeight = ta.getBoolean(R.styleable.FunnySdkCore_AutoSizeTextView_autoMinHeight, false)
            ta.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (isTextSizeAdj) return

        val context = context
        // textSize is in pixels, and the result is applied as pixels so no second density
        // conversion happens.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealSize(context, textSize))
        isTextSizeAdj = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isAutoMinHeight) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // For example, a width of 420 px gives a minimum height of 170 px. It is set before
            // super.onMeasure so this same pass uses it.
            minHeight = (width * 0.4047619f).toInt()
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    companion object {
        private const val MIN_MAX_SIZE_RATIO = 1.618f
        private const val MIN_VALUE_RATIO = 0.9f
        private const val STANDARD_WIDTH_SIZE = 320.0f

        /**
         * Zero means not yet computed; once set, it is not recomputed on rotation or configuration
         * change.
         */
        private var sTextSizeScaleRate = 0.0f

        fun getRealSize(context: Context, curTextSize: Float): Float {
            if (sTextSizeScaleRate == 0.0f) {
                // Takes the screen height in landscape and the width in portrait.
                val isLandscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                var curSize = (if (isLandscape) context.resources.displayMetrics.heightPixels
                else context.resources.displayMetrics.widthPixels).toFloat()
                // The measured size is capped at the funny_dp_460 dimension divided by 0.9.
                val maxSize = context.resources.getDimension(R.dimen.funny_dp_460) / MIN_VALUE_RATIO
                curSize = if (curSize >= maxSize) maxSize else curSize
                // For example, 1080 px at density 3 gives 1080 / 320 / 3 = 1.125 if the cap is not
                // reached, so a 42 px text becomes 47.25 px.
                sTextSizeScaleRate = (curSize / STANDARD_WIDTH_SIZE / context.resources.displayMetrics.density)
            }
            return curTextSize * sTextSizeScaleRate
        }
    }

}
