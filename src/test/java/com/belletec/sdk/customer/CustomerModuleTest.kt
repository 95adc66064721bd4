package com.belletec.sdk.customer

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import com.belletec.example.ShadowGodotLib
import com.belletec.example.ShadowGodotPlugin
import com.belletec.sdk.bridge.godot.GodotSdkHost
import com.belletec.sdk.core.customer.CustomerOpenMode
import com.belletec.sdk.mediapicker.FunnyMediaPickerProxyActivity
import com.belletec.sdk.mediapicker.preview.FunnyMediaPreviewActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.util.Base64

/**
 * Customer.Open from the Godot plugin: the customer-service page opens in its dialog (the mode
 * the Godot call asks for) at the backend stand-in's customer page with the player's params, the
 * game gets the open and close events, and the page's file chooser runs the media picker through
 * its proxy activity. Robolectric's WebView runs no page: the test reads the URL it was given,
 * fetches that page from the stand-in itself, and plays the page's file input by calling the
 * chooser the screen gave the WebView. The picker's preview keeps its page when its screen is
 * re-created. Its own sandbox keeps the SDK's start-up apart.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGodotLib::class, ShadowGodotPlugin::class], instrumentedPackages = ["com.belletec.sdk.customer"])
class CustomerModuleTest {
    private lateinit var host: GodotSdkHost

    @After
    fun stop() = host.stop()

    /** Customer.Open; returns the page's WebView in the dialog it opened. */
    private fun openCustomer(): WebView {
        assertEquals("{}", host.invoke("""{"method":"Customer.Open","parameters":{"gameUid":"u1","gameUserName":"player"}}""")[0])
        assertTrue(host.output.toString(), host.output.contains("screen opened: " + CustomerWebViewDialog::class.java.name))
        val dialog = ShadowDialog.getLatestDialog() as CustomerWebViewDialog
        return dialog.findViewById<FrameLayout>(R.id.funny_web_dialog_view_container).getChildAt(0) as WebView
    }

    /** The page as the stand-in serves it at the URL the WebView was given. */
    private fun page(webView: WebView): String = URL(shadowOf(webView).lastLoadedUrl).readText()

    /** The page's file input: the chooser starts the picker's proxy, which asks the system's photo picker. */
    private fun chooseFile(webView: WebView, picked: MutableList<Array<Uri>?>): Pair<Activity, Intent> {
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        assertTrue(shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { picked.add(it) }, params))
        val proxy = host.build(FunnyMediaPickerProxyActivity::class.java, shadowOf(host.godot.activity).nextStartedActivity)
        val request = shadowOf(proxy).nextStartedActivityForResult.intent
        // Robolectric lists it among the started activities too; the game's screen log reads those.
        assertEquals(request.action, shadowOf(proxy).nextStartedActivity.action)
        return proxy to request
    }

    @Test
    fun thePageOpensWithThePlayersParamsAndTakesAPickedImage() {
        host = GodotSdkHost("overseas")
        val userId = host.signInWithEmail()
        val webView = openCustomer()
        assertEquals(listOf("{}"), host.events("customer.ui.opened"))
        // The link is the stand-in's customer page with the player's params, Base64 JSON.
        val url = shadowOf(webView).lastLoadedUrl
        assertTrue(url, url.startsWith(host.backend.baseUrl() + "customer?params="))
        val params = JSONObject(String(Base64.getDecoder().decode(url.substringAfter("params="))))
        assertEquals("u1 player en", "${params.getString("gameUid")} ${params.getString("gameUserName")} ${params.getString("language")}")
        // The stand-in knows the player by the token in them.
        assertTrue(page(webView), page(webView).contains("Player <b>player</b> (game uid u1), account $userId"))
        // The page's file input: the picker's proxy takes the system photo picker's image and hands it to the page.
        val picked = ArrayList<Array<Uri>?>()
        val (proxy, request) = chooseFile(webView, picked)
        val image = Uri.parse("content://com.belletec.test.gallery/photo/1")
        shadowOf(proxy).receiveResult(request, Activity.RESULT_OK, Intent().apply { clipData = ClipData.newRawUri("", image) })
        assertEquals(listOf(image), picked.single()!!.toList())
        assertTrue(proxy.isFinishing)
    }

    @Test
    fun inActivityModeABannedPlayerReachesThePageFromTheLimitScreen() {
        host = GodotSdkHost("overseas")
        val userId = host.signInWithEmail()
        // The module's default mode, for the callers that ask for none: here the limit screen's button.
        CustomerImpl.openMode = CustomerOpenMode.ACTIVITY
        try {
            host.backend.ban(userId, -1, "cheating")
            host.invoke("""{"method":"Account.Login","parameters":{},"request_id":"again"}""")
            ShadowDialog.getLatestDialog().findViewById<View>(com.belletec.sdk.core.R.id.btn_limit_customer).performClick()
            val screen = host.build(CustomerWebViewActivity::class.java, shadowOf(host.godot.activity).nextStartedActivity)
            val webView = screen.findViewById<WebView>(R.id.funny_customer_web_view_container)
            // Banned, the player has no session: the page opens without an account.
            assertTrue(page(webView), page(webView).contains("Player <b></b> (game uid ), not signed in"))
        } finally {
            CustomerImpl.openMode = CustomerOpenMode.DIALOG
        }
    }

    @Test
    fun beforeSignInACancelledPickAndTheClose() {
        host = GodotSdkHost("overseas")
        // Opened before sign-in: the page opens, with no account in its params.
        val webView = openCustomer()
        assertTrue(page(webView), page(webView).contains("(game uid u1), not signed in"))
        // The player backs out of the photo picker: the page gets no file, and the picker is free again.
        val picked = ArrayList<Array<Uri>?>()
        val (proxy, request) = chooseFile(webView, picked)
        shadowOf(proxy).receiveResult(request, Activity.RESULT_CANCELED, null)
        assertNull(picked.single())
        assertTrue(proxy.isFinishing)
        val again = chooseFile(webView, picked)
        shadowOf(again.first).receiveResult(again.second, Activity.RESULT_CANCELED, null)
        // A site browsed to from the page can't close it; back on the page, its close link closes
        // the dialog, and the game is told.
        val entry = shadowOf(webView).lastLoadedUrl
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://other.example.invalid/")
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "funnyapp://close")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        webView.loadUrl(entry)
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "funnyapp://close"))
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("{}"), host.events("customer.ui.closed"))
    }

    @Test
    fun thePickersPreviewKeepsItsImageWhenItsScreenIsRecreated() {
        host = GodotSdkHost("overseas")
        val image = Uri.parse("content://com.belletec.test.gallery/photo/1")
        val game = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        ShadowContentResolver.registerProviderInternal(image.authority, object : ContentProvider() {
            override fun onCreate() = true
            override fun getType(uri: Uri) = "image/png"
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
            override fun insert(uri: Uri, values: ContentValues?) = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
        }.apply { attachInfo(game, ProviderInfo().apply { authority = image.authority }) })
        FunnyMediaPreviewActivity.start(game, arrayListOf(image), 0)
        val preview = Robolectric.buildActivity(FunnyMediaPreviewActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        // Rotated: the page the framework re-creates still shows the image.
        preview.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val page = preview.get().supportFragmentManager.fragments.single().requireView() as LinearLayout
        assertTrue(page.getChildAt(0) is ImageView)
    }
}
