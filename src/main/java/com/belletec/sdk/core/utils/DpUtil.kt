/*
 * Converts between dp and pixels using the display density, and reads the full screen size in
 * pixels.
 */
package com.belletec.sdk.core.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

object DpUtil {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    fun dp2px(context: Context, dipValue: Float): Int {
        // If the density cannot be read, the value is returned without scaling.
        var scale = 0f
        try {
            scale = context.resources.displayMetrics.density
        } catch (e: Exception) {
            return dipValue.toInt()
        }
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 plus 0.5, which is 28.
        return (dipValue * scale + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    fun px2dp(context: Context, px: Float): Int {
        var scale = 0f
        try {
            scale = context.resources.displayMetrics.density
        } catch (e: Exception) {
            return px.toInt()
        }
        // Rounds the same way in reverse: 28 px at density 2.75 gives 10.18 plus 0.5, which is 10.
        return (px / scale + 0.5f).toInt()
    }

    fun px2dp(context: Context, px: Int): Int {
        return px2dp(context, px.toFloat())
    }

    fun getPhoneWidthPixels(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        val outMetrics = DisplayMetrics()
        // getRealMetrics counts system bars; if no window manager is available, the metrics stay
        // at their default zeros.
        wm?.defaultDisplay?.getRealMetrics(outMetrics)
        return outMetrics.widthPixels
    }

    fun getPhoneHeightPixels(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        val outMetrics = DisplayMetrics()
        wm?.defaultDisplay?.getRealMetrics(outMetrics)
        return outMetrics.heightPixels
    }
}
