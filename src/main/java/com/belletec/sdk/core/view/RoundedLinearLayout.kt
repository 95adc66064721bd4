/*
 * Gives a LinearLayout rounded corners by erasing pixels after the children are drawn.
 * dispatchDraw builds an inverse-filled rounded rectangle from the size stored in onSizeChanged.
 * It paints that shape with a CLEAR transfer mode, so everything outside the rounded shape becomes
 * transparent.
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
import android.widget.LinearLayout

import com.belletec.sdk.resource.R

class RoundedLinearLayout : LinearLayout {
    private var paint: Paint
    private var rectF: RectF
    private var path: Path
    private var measureWidth = 0
    private var measureHeight = 0
    private var radius = 0

    /**
     * Every constructor creates paint, path and rectF before init(), because init configures that
     * paint.
     */
    constructor(context: Context) : super(context) {
        paint = Paint()
        path = Path()
        rectF = RectF()
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        paint = Paint()
        path = Path()
        rectF = RectF()
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        paint = Paint()
        path = Path()
        rectF = RectF()
        init()
    }

    private fun init() {
        //允许自身绘制
        setWillNotDraw(false)
        //创建透明画笔
        createPorterDuffClearPaint()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        measureWidth = w
        measureHeight = h
        // The corner radius is read from the funny_dp13 dimension here, so the radius and bounds
        // stay zero until the first size change.
        radius = context.resources.getDimension(R.dimen.funny_dp13).toInt()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Freshly created objects start with default settings, so the clear paint has to be
        // configured again.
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
        //创建反向裁切区域路径 例子：在Path外圈形成一个矩形，在将该Path从Canvas中剪出(Canvas中间就会形成一个小矩形)，取反后在这个区域显示出内容
        path.fillType = Path.FillType.INVERSE_WINDING
        // This is the operator form of set(left, top, right, bottom). Top follows scrollY so the
        // rounded shape stays over the visible area; for example, scrollY 40 and height 200 give
        // 0, 40, width, 240.
        rectF[0f, scrollY.toFloat(), measureWidth.toFloat()] = (scrollY + measureHeight).toFloat()
        path.addRoundRect(rectF, radius.toFloat(), radius.toFloat(), Path.Direction.CW)
        canvas.drawPath(path, paint)
    }

    private fun createPorterDuffClearPaint() {
        paint.color = Color.TRANSPARENT //画笔为透明。
        paint.style = Paint.Style.FILL //设置画笔模式为填充
        paint.isAntiAlias = true //设置抗锯齿
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) //设置图像合成模式
    }
}
