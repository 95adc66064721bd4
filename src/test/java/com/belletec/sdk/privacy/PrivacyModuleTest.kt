/*
 * Drives the privacy module in two ways: through PrivacyPolicy.* calls on a GodotSdkHost, and
 * directly through PrivacyCoreManager. Each test then presses buttons on the PrivacyDialog or
 * PrivacyActivity and reads the choice back from the request's response, a listener or
 * GetAgreeValue. Because start clears the stored consent and sets the game's version to 0, every
 * test opens the popup as on a first start. Clicks run the main looper until idle, so step changes
 * and posted answers land before the asserts. agreementFetched also waits in real time, because
 * the agreement fetch finishes apart from the main looper.
 */
package com.belletec.sdk.privacy

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.belletec.example.ShadowGodotLib
import com.belletec.example.ShadowGodotPlugin
import com.belletec.sdk.bridge.godot.GodotSdkHost
import com.belletec.sdk.core.privacy.FunnyPrivacyListener
import com.belletec.sdk.core.privacy.PrivacyCoreManager
import com.belletec.sdk.core.privacy.PrivacyOpenMode
import com.belletec.sdk.core.privacy.PrivacyRecordManager
import com.belletec.sdk.privacy.ui.PrivacyActivity
import com.belletec.sdk.privacy.ui.PrivacyDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The privacy module as Global.Initialize starts it, through the Godot plugin's PrivacyPolicy
 * calls. Its own sandbox (instrumentedPackages) keeps the SDK's once-a-process start-up apart from
 * the other Godot tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGodotLib::class, ShadowGodotPlugin::class], instrumentedPackages = ["com.belletec.sdk.privacy"])
class PrivacyModuleTest {
    private lateinit var host: GodotSdkHost

    @Before
    fun start() {
        host = GodotSdkHost()
        // Consent and versions live in the SDK for the process: each test begins as a first start.
        PrivacyRecordManager.resetPrivacyStatus(RuntimeEnvironment.getApplication())
        // The shipped version 0 is lower than any positive server version, so a server agreement
        // of 2 counts as newer until SetVersion raises this.
        host.invoke("""{"method":"PrivacyPolicy.SetVersion","parameters":{"version":0}}""")
    }

    @After
    fun stop() = host.stop()

    /**
     * The first element of invoke's result is the call's immediate return, here "true" or "false"
     * as text.
     */
    private fun agreeValue() = host.invoke("""{"method":"PrivacyPolicy.GetAgreeValue"}""")[0]

    private fun openPopup(requestId: String): PrivacyDialog {
        // OpenPopup returns "{}" at once. The player's choice comes later as the response for
        // requestId.
        assertEquals("{}", host.invoke("""{"method":"PrivacyPolicy.OpenPopup","request_id":"$requestId"}""")[0])
        val dialog = ShadowDialog.getLatestDialog() as PrivacyDialog
        assertTrue(dialog.isShowing)
        return dialog
    }

    private fun click(dialog: PrivacyDialog, id: Int) {
        dialog.findViewById<View>(id).performClick()
        // Runs what the click posted to the main thread, such as a step change or the answer to
        // the game.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun visible(dialog: PrivacyDialog, id: Int) = dialog.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun agreeingOnThePopupComesBackToTheGameAndIsRecorded() {
        host.invoke("""{"method":"PrivacyPolicy.SetProtocolUrl","parameters":{"type":1,"url":"https://example.com/privacy"}}""")
        assertEquals("false", agreeValue())
        val dialog = openPopup("p1")
        assertTrue(host.output.contains("screen opened: " + PrivacyDialog::class.java.name))
        // The agreement in the game's language, its three documents linked; a link opens in the browser.
        val message = dialog.findViewById<TextView>(R.id.privacyTvMessage).text as Spanned
        // The message carries three clickable spans. The first covers "Privacy Policy" and opens
        // the URL set for type 1, with the game's language added as a query parameter.
        val links = message.getSpans(0, message.length, ClickableSpan::class.java)
        assertEquals(3, links.size)
        assertEquals("Privacy Policy", message.subSequence(message.getSpanStart(links[0]), message.getSpanEnd(links[0])).toString())
        links[0].onClick(dialog.findViewById(R.id.privacyTvMessage))
        val browser = shadowOf(host.godot.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://example.com/privacy?language=en", browser.dataString)

        click(dialog, R.id.privacyBtnAccept)
        val answer = host.answer("p1")
        assertEquals("true true", "${answer.getBoolean("success")} ${answer.get("payload")}")
        assertTrue(!dialog.isShowing)
        assertEquals("true", agreeValue())
        // Once agreed, the popup answers at once without a screen.
        val again = host.invoke("""{"method":"PrivacyPolicy.OpenPopup","request_id":"p2"}""")
        // Once consent is recorded, the same invoke returns both "{}" and the response with
        // payload true, and no new dialog shows.
        assertEquals("""[{}, [{"type":"response","request_id":"p2","success":true,"payload":true}]]""", again.toString())
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun refusingAsksAgainThenComesBackAsRefused() {
        val dialog = openPopup("r1")
        click(dialog, R.id.privacyBtnDecline)
        // Declining swaps the agreement card for the reconfirm card inside the same dialog instead
        // of closing it.
        assertTrue(visible(dialog, R.id.privacyReconfirmDialogCard) && !visible(dialog, R.id.privacyDialogCard))
        // Back to the agreement, then refused for good.
        click(dialog, R.id.privacyReconfirmBtnReturn)
        assertTrue(visible(dialog, R.id.privacyDialogCard) && !visible(dialog, R.id.privacyReconfirmDialogCard))
        click(dialog, R.id.privacyBtnDecline)
        click(dialog, R.id.privacyReconfirmBtnDecline)
        val answer = host.answer("r1")
        assertEquals("true false", "${answer.getBoolean("success")} ${answer.get("payload")}")
        assertEquals("false", agreeValue())
        // A refusal asks the server nothing.
        assertEquals(0, host.backend.count("GET", "v1/app/new_agreement"))
    }

    @Test
    fun aNewerAgreementOnTheServerAsksAgainOnTheNextStartUnlessTheGameShipsIt() {
        // Server agreement version 2 with its own privacy URL; after consent the SDK fetches this
        // and GetProtocolUrl type 1 returns it.
        host.app.agreementVersion = 2
        host.app.privacyUrl = "https://example.com/privacy-v2"
        click(openPopup("v1"), R.id.privacyBtnAccept)
        assertEquals(true, host.answer("v1").getBoolean("payload"))
        // After agreeing, the SDK fetches the server's agreement.
        agreementFetched(1)
        assertEquals("https://example.com/privacy-v2", host.invoke("""{"method":"PrivacyPolicy.GetProtocolUrl","parameters":{"type":1}}""")[0])
        // The next start: version 2 is newer than the one agreed to, so consent is asked again with the update text.
        PrivacyInitModuleTask().init(host.godot.activity, HashMap())
        assertEquals("false", agreeValue())
        val update = openPopup("v2")
        assertEquals(host.godot.activity.getString(com.belletec.sdk.resource.R.string.privacy_update_title),
            update.findViewById<TextView>(R.id.privacyTvTitle).text.toString())
        click(update, R.id.privacyBtnAccept)
        host.answer("v2")
        // Agreed to version 2: a start with the same server version keeps consent, and checks again.
        PrivacyInitModuleTask().init(host.godot.activity, HashMap())
        assertEquals("true", agreeValue())
        // The argument is the total number of fetches in this test, not the number added since the
        // last check.
        agreementFetched(3)
        // A game that ships version 2 itself is not asked again for the server's version 2.
        PrivacyRecordManager.resetPrivacyStatus(host.godot.activity)
        host.invoke("""{"method":"PrivacyPolicy.SetVersion","parameters":{"version":2}}""")
        click(openPopup("v3"), R.id.privacyBtnAccept)
        host.answer("v3")
        agreementFetched(4)
        PrivacyInitModuleTask().init(host.godot.activity, HashMap())
        assertEquals("true", agreeValue())
    }

    /** Waits until the stand-in has answered the SDK's agreement fetch this many times, and the SDK has kept it. */
    private fun agreementFetched(times: Int) {
        for (i in 0 until 100) {
            if (host.backend.count("GET", "v1/app/new_agreement") >= times) break
            Thread.sleep(50)
        }
        // Gives the SDK time to store what it fetched, then runs the main looper. The exact count
        // checked next fails on any extra fetch.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(times, host.backend.count("GET", "v1/app/new_agreement"))
    }

    @Test
    fun protocolLinksAndConsentSetByTheGameAreReadBack() {
        // Types 0, 1 and 2 each keep their own URL, and each is read back unchanged.
        for (type in 0..2) {
            host.invoke("""{"method":"PrivacyPolicy.SetProtocolUrl","parameters":{"type":$type,"url":"https://example.com/doc$type"}}""")
        }
        for (type in 0..2) {
            assertEquals("https://example.com/doc$type", host.invoke("""{"method":"PrivacyPolicy.GetProtocolUrl","parameters":{"type":$type}}""")[0])
        }
        // A type the SDK does not know, or none, gives no link.
        host.invoke("""{"method":"PrivacyPolicy.SetProtocolUrl","parameters":{"type":5,"url":"https://example.com/other"}}""")
        // An unknown type such as 5, or a missing type, yields an empty string even after a URL
        // was set for it.
        assertEquals("", host.invoke("""{"method":"PrivacyPolicy.GetProtocolUrl","parameters":{"type":5}}""")[0])
        assertEquals("", host.invoke("""{"method":"PrivacyPolicy.GetProtocolUrl","parameters":{}}""")[0])
        host.invoke("""{"method":"PrivacyPolicy.SetAgreeValue","parameters":{"value":true}}""")
        assertEquals("true", agreeValue())
        // A value that is not a boolean leaves consent as it was.
        host.invoke("""{"method":"PrivacyPolicy.SetAgreeValue","parameters":{"value":"maybe"}}""")
        assertEquals("true", agreeValue())
    }

    @Test
    fun theActivityFormReportsTheChoice() {
        val choices = ArrayList<Boolean>()
        // ACTIVITY mode starts PrivacyActivity from the host's activity instead of showing a
        // dialog. The test builds that screen from the started intent.
        PrivacyCoreManager.openPrivacy(host.godot.activity, object : FunnyPrivacyListener {
            override fun onConfirm(isAgree: Boolean) { choices.add(isAgree) }
        }, PrivacyOpenMode.ACTIVITY)
        val intent = shadowOf(host.godot.activity).nextStartedActivity
        val screen = Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get()
        screen.findViewById<View>(R.id.privacyBtnDecline).performClick()
        screen.findViewById<View>(R.id.privacyReconfirmBtnDecline).performClick()
        // Two declines give the listener exactly one false, finish the screen and leave consent
        // false.
        assertEquals(listOf(false), choices)
        assertTrue(screen.isFinishing)
        assertEquals("false", agreeValue())
    }

    @Test
    fun theDialogComesBackAtItsStepWhenTheHostIsRecreated() {
        // Without a mode, the dialog opens over the given activity. Recreating that activity
        // brings back a new dialog still at the reconfirm step.
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val choices = ArrayList<Boolean>()
        PrivacyCoreManager.openPrivacy(controller.get(), object : FunnyPrivacyListener {
            override fun onConfirm(isAgree: Boolean) { choices.add(isAgree) }
        })
        val first = ShadowDialog.getLatestDialog() as PrivacyDialog
        click(first, R.id.privacyBtnDecline)
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val restored = ShadowDialog.getLatestDialog() as PrivacyDialog
        assertNotSame(first, restored)
        assertTrue(restored.isShowing && visible(restored, R.id.privacyReconfirmDialogCard))
        click(restored, R.id.privacyReconfirmBtnDecline)
        // The original listener still receives a single false from the restored dialog.
        assertEquals(listOf(false), choices)
    }
}
