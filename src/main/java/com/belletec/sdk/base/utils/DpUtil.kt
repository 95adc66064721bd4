/*
 * Converts between dp and pixels using the display density, and reads the full physical screen
 * size in pixels.
 */
package com.belletec.sdk.base.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

object DpUtil {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    fun dp2px(context: Context, dipValue: Float): Int {
        val scale: Float
        try {
            scale = context.resources.displayMetrics.density
        } catch (e: Exception) {
            // Without a readable density, the value is returned as-is, truncated toward zero.
            return dipValue.toInt()
        }

        // Adding 0.5 before truncating rounds positive results to the nearest pixel; for example,
        // 10dp at density 2.75 gives 27.5 + 0.5, which is 28.
        return (dipValue * scale + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    fun px2dp(context: Context, px: Float): Int {
        val scale: Float
        try {
            scale = context.resources.displayMetrics.density
        } catch (e: Exception) {
            return px.toInt()
        }

        // For example, 100px at density 3.0 gives 33.33 + 0.5, truncated to 33.
        return (px / scale + 0.5f).toInt()
    }

    fun px2dp(context: Context, px: Int): Int {
        return px2dp(context, px.toFloat())
    }

    /**
     * 获取手机的宽度 （px）
     */
    fun getPhoneWidthPixels(context: Context): Int {
        var w_screen = 0
        val wm = context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        val dm: DisplayMetrics = DisplayMetrics()
        // getRealMetrics includes the system bars. If the WindowManager or display is null, the
        // metrics stay at 0 and 0 is returned.
        wm?.defaultDisplay?.getRealMetrics(dm)
        w_screen = dm.widthPixels
        return w_screen
    }

    /**
     * 获取手机的高度 （px）
     */
    fun getPhoneHeightPixels(context: Context): Int {
        var h_screen = 0
        val wm = context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        val outMetrics = DisplayMetrics()
        // Same as the width method, including the result of 0 when no display is available.
        wm?.defaultDisplay?.getRealMetrics(outMetrics)
        h_screen = outMetrics.heightPixels
        return h_screen
    }
}
