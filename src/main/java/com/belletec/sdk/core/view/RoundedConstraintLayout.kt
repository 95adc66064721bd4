/*
 * Rounds the corners of the layout's drawn content. After the children draw, it draws an
 * inverse-filled rounded rectangle with a CLEAR-mode paint, erasing the pixels outside the rounded
 * shape. onSizeChanged captures the size and radius, and dispatchDraw uses them on each draw. On a
 * configuration change the path, paint and rect are rebuilt and the paint is set up again.
 */
package com.belletec.sdk.core.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.belletec.sdk.core.R

class RoundedConstraintLayout : ConstraintLayout {
    private var path = Path()
    private var paint = Paint()
    private var rectF = RectF()
    private var measureWidth = 0
    private var measureHeight = 0
    private var radius = 0

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialize()
    }

    private fun initialize() {
        // Clears the ViewGroup's no-draw flag so the view's own drawing pass is not skipped.
        setWillNotDraw(false)
        createPorterDuffClearPaint()
    }

    override fun onSizeChanged(newWidth: Int, newHeight: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight)
        measureWidth = newWidth
        measureHeight = newHeight
        // The radius is read here, so it is zero until the first size change and is re-read on
        // every later one.
        radius = context.resources.getDimension(R.dimen.funny_dp13).toInt()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        path = Path()
        paint = Paint()
        rectF = RectF()
        createPorterDuffClearPaint()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        path.reset()
        // Inverse filling covers everything outside the rounded rect, so only the corner areas get
        // erased.
        path.fillType = Path.FillType.INVERSE_WINDING
        // The rect is offset by scrollY so the mask stays over the visible area when content is
        // scrolled.
        rectF[0f, scrollY.toFloat(), measureWidth.toFloat()] = (scrollY + measureHeight).toFloat()
        path.addRoundRect(rectF, radius.toFloat(), radius.toFloat(), Path.Direction.CW)
        canvas.drawPath(path, paint)
    }

    private fun createPorterDuffClearPaint() {
        paint.color = Color.TRANSPARENT
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        // CLEAR mode erases what lies beneath the shape instead of painting a color over it.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
}
