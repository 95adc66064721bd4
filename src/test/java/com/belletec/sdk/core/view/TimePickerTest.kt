/*
 * Drives a date-only time picker shown as a dialog in a Robolectric activity. The test sets a
 * date, shows the picker and presses its submit button. It then checks that the listener got the
 * same year, month and day, and that the dialog is gone. The listener writes into a local
 * variable, so the test relies on it running within performClick.
 */
package com.belletec.sdk.core.view

import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.belletec.sdk.core.R
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.view.pickview.builder.TimePickerBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TimePickerTest {
    @Test
    fun confirmHandsTheShownDateToTheListener() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        GlobalManager.updateActivity(activity)
        var chosen: Date? = null
        // Of the six column flags only the first three are on, and the test compares only year,
        // month and day.
        val picker = TimePickerBuilder(activity) { date, _ -> chosen = date }
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .isDialog(true)
            .build()
        // Calendar.getInstance keeps the current time of day; that does not matter because only
        // the date fields are compared. Months are zero-based, so FEBRUARY is 1.
        picker.setDate(Calendar.getInstance().apply { set(2021, Calendar.FEBRUARY, 3) })
        picker.show()
        assertTrue(picker.dialog!!.isShowing)
        // The button is looked up in the dialog, not the activity, because with isDialog(true) the
        // picker's views live in that dialog.
        picker.dialog!!.findViewById<Button>(R.id.btnSubmit).performClick()
        val c = Calendar.getInstance().apply { time = chosen!! }
        assertEquals(listOf(2021, Calendar.FEBRUARY, 3), listOf(c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH]))
        // Confirming also dismisses the dialog.
        assertTrue(!picker.dialog!!.isShowing)
    }
}
