/*
 * Shows the SDK's shared dialogs on a plain AppCompat host and drives them as a user would. Each
 * test fetches the newest dialog through ShadowDialog, clicks its buttons and checks the listener
 * calls. It also checks whether the dialog or its screen closed. The main looper is idled after a
 * show or click, so posted work runs before asserting.
 */
package com.belletec.sdk.core.ui

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belletec.sdk.core.R
import com.belletec.sdk.core.ui.activity.FunnyLoginLimitActivity
import com.belletec.sdk.core.ui.dialog.FunnyCooldownTipsManager
import com.belletec.sdk.core.ui.dialog.FunnyLoginLimitManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SharedDialogsTest {
    /**
     * JUnit makes a new test instance per test, so every test gets its own host activity.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun loadingDialogShowsItsSpinner() {
        LoadingDialog.getLoadingDialog(host).show()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertNotNull(dialog.findViewById(R.id.funny_sdk_core_pb_loading))
    }

    @Test
    fun loginLimitActivityShowsTheMessageAndSwitchClosesIt() {
        var switched = false
        FunnyLoginLimitActivity.start(host, "banned until tomorrow", object : FunnyLoginLimitDialog.IOnClickListener {
            override fun onSwitchAccount() { switched = true }
            override fun onCustomer() {}
        })
        // start() only records the intent on the host. The limit screen is then built from that
        // intent by hand.
        val intent = shadowOf(host).nextStartedActivity
        val limit = Robolectric.buildActivity(FunnyLoginLimitActivity::class.java, intent).setup().get()
        // Idling lets the screen finish showing its dialog before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("banned until tomorrow", dialog.findViewById<TextView>(R.id.tv_limit_summary).text.toString())
        dialog.findViewById<TextView>(R.id.btn_limit_switch).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(switched)
        // One switch click both calls the listener and finishes the limit screen.
        assertTrue(limit.isFinishing)
    }

    @Test
    fun coolDownNoticeWithoutMessageShowsTheDefaultAlertAndSwitchClosesIt() {
        var switched = false
        // An empty message makes the dialog fall back to the default cooldown alert from the
        // resource module.
        FunnyCooldownTipsManager.show(host, "", object : FunnyCooldownTipsDialog.IOnClickListener {
            override fun onReactivated() {}
            override fun onSwitchAccount() { switched = true }
        })
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(host.getString(com.belletec.sdk.resource.R.string.funny_login_cooldown_alert),
            dialog.findViewById<TextView>(R.id.tv_cooldown_summary).text.toString())
        dialog.findViewById<TextView>(R.id.btn_cooldown_switch).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(switched)
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun loginLimitDialogClosesWhenItsScreenFinishes() {
        // The controller is kept so the screen's lifecycle can be driven to destroy below.
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        FunnyLoginLimitManager.show(screen.get(), "banned until tomorrow", object : FunnyLoginLimitDialog.IOnClickListener {
            override fun onSwitchAccount() {}
            override fun onCustomer() {}
        })
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        screen.get().finish()
        // Finishing and destroying the owning screen must dismiss its dialog, without any button
        // being pressed.
        screen.pause().stop().destroy()
        assertFalse(dialog.isShowing)
    }
}
