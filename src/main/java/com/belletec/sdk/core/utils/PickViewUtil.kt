/*
 * Opens a bottom-anchored date picker dialog, pulls any scroll past the current moment back to
 * now, and preselects a date parsed from a dash-separated year-month-day string when one is given.
 */
package com.belletec.sdk.core.utils

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.core.R
import com.belletec.sdk.core.view.pickview.builder.TimePickerBuilder
import com.belletec.sdk.core.view.pickview.listener.OnTimeSelectListener
import java.util.Calendar

object PickViewUtil {

    fun showPickViewDialog(context: Context, dateStr: String, listener: OnTimeSelectListener) {
        // Runs on every scroll change rather than only on confirm, so a future date can never stay
        // selected; the final choice still reaches the caller through listener.
        val pvCustomTime = TimePickerBuilder(context, listener)
            .setTimeSelectChangeListener { date, v ->
                val calendar = Calendar.getInstance()
                if (date.after(calendar.time)) {
                    v.setDate(calendar)
                }
            }
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .isDialog(true)
            .setItemVisibleCount(8)
            .setLineSpacingMultiplier(2f)
            .isAlphaGradient(true)
            .build()
        val mDialog = pvCustomTime.dialog
        // The layout and window tweaks apply only when the builder produced a dialog.
        if (mDialog != null) {
            // Stretches the picker container to full width with no side margins and pins it to the
            // bottom edge.
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            pvCustomTime.dialogContainerLayout.layoutParams = params
            val dialogWindow = mDialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)
                dialogWindow.setGravity(Gravity.BOTTOM)
                // Dims the content behind the dialog to half strength.
                dialogWindow.setDimAmount(0.5f)
            }
        }

        if (!TextUtils.isEmpty(dateStr)) {
            val yyyyMMdd = dateStr.split("-")
            // With fewer than three parts the picker keeps its default date. For example,
            // "2001-07-15" gives year 2001, month index 6 and day 15.
            if (yyyyMMdd.size >= 3) {
                try {
                    val yearStr = yyyyMMdd[0].toInt()
                    val monthStr = yyyyMMdd[1].toInt()
                    val dayStr = yyyyMMdd[2].toInt()
                    val c = Calendar.getInstance()
                    // Calendar months are zero-based, hence the minus one; the time of day stays
                    // at the current time.
                    c[yearStr, monthStr - 1] = dayStr
                    //设置默认选中的时间
                    pvCustomTime.setDate(c)
                } catch (e: Exception) {
                    Logger.logWarn(e.toString())
                }
            }
        }
        pvCustomTime.show()
    }
}
