/*
 * A WebView that gives its content rounded corners. After the normal WebView draw, it paints a
 * clearing paint over everything outside a rounded rectangle. The rectangle's size comes from
 * onSizeChanged and its corner radius from a dimension resource. onDraw shifts the rectangle by
 * the current scroll offset, so the corners stay fixed on screen while the content scrolls.
 */
package com.belletec.sdk.core.ui.webview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.belletec.sdk.core.R;

public class FunnyRoundWebView extends WebView
{
    private Context context;
    private int radius;
    private int width;
    private int height;

    private Path path = new Path();
    private Paint paint = new Paint();
    private RectF rectF = new RectF();

    public FunnyRoundWebView(Context context)
    {
        super(context);
        initialize(context);
    }

    public FunnyRoundWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public FunnyRoundWebView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context)
    {
        this.context = context;
        createPorterDuffClearPaint();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The drawing objects are rebuilt and the paint is set up again; the radius is only reread
        // on the next onSizeChanged.
        path = new Path();
        paint = new Paint();
        rectF = new RectF();
        createPorterDuffClearPaint();
    }

    private void createPorterDuffClearPaint()
    {
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // CLEAR mode erases whatever lies under the filled path, so the colour set above has no
        // effect on the result.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        width = newWidth;
        height = newHeight;
        // The radius is reread on every resize, so a configuration-specific dimension takes effect
        // at the next layout.
        radius = (int) context.getResources().getDimension(R.dimen.funny_sdk_main_webview_corner);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        path.reset();
        // Inverse fill covers the area outside the rounded rectangle, and that area is what gets
        // cleared.
        path.setFillType(Path.FillType.INVERSE_WINDING);
        // Offsetting by scroll keeps the mask on the visible viewport, e.g. scrollY 300 with
        // height 800 gives top 300 and bottom 1100.
        rectF.set(getScrollX(), getScrollY(), getScrollX() + width, getScrollY() + height);
        path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
        // 绘制回 Canvas 之中
        canvas.drawPath(path, paint);
    }
}
