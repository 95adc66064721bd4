package com.belletec.sdk.operations

import backend.BackendStandIn
import com.belletec.example.ShadowGodotLib
import com.belletec.example.ShadowGodotPlugin
import com.belletec.sdk.bridge.godot.GodotSdkHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The announcement module as Global.Initialize starts it, through the Godot plugin's Announcement
 * calls, against the backend stand-in. Its own sandbox (instrumentedPackages) keeps the SDK's
 * once-a-process start-up apart from the other Godot tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGodotLib::class, ShadowGodotPlugin::class], instrumentedPackages = ["com.belletec.sdk.operations"])
class OperationsModuleTest {
    private lateinit var host: GodotSdkHost

    @Before
    fun start() {
        host = GodotSdkHost()
        // The two English notices run from 100 to 300 and from 200 to 400. The pop-up window the
        // first test expects, 100 to 400, matches the earliest begin and the latest end of these
        // two, and the Chinese notice a-3 stays out of an English list.
        host.app.announcements.add(BackendStandIn.Notice("a-1", "en", "Season 3", "New courts.", 100L, 300L))
        host.app.announcements.add(BackendStandIn.Notice("a-2", "en", "Double coins", "This weekend.", 200L, 400L))
        host.app.announcements.add(BackendStandIn.Notice("a-3", "zh", "第三赛季", "新球场。", 100L, 300L))
        // Maintenance is keyed by language and only "en" has a notice, so a fetch in "vi" gets an
        // empty payload.
        host.app.maintenance["en"] = BackendStandIn.Notice("m-1", "en", "Maintenance", "02:00-04:00 UTC.", 500L, 600L)
    }

    @After
    fun stop() = host.stop()

    /**
     * The value invoke returns is dropped; the result arrives later as the response carrying this
     * request id, which answer picks out.
     */
    private fun fetch(method: String, requestId: String) =
        host.invoke("""{"method":"Announcement.$method","request_id":"$requestId"}""").let { host.answer(requestId) }

    @Test
    fun announcementsAndTheMaintenanceNoticeComeBackInTheGamesLanguage() {
        val list = fetch("FetchList", "n1")
        assertEquals(true, list.getBoolean("success"))
        val board = list.getJSONObject("payload")
        val items = board.getJSONArray("list")
        assertEquals("a-1 Season 3, a-2 Double coins", (0 until items.length()).joinToString {
            items.getJSONObject(it).getString("id") + " " + items.getJSONObject(it).getString("title")
        })
        assertEquals("100 400", "${board.getLong("pop_up_begin_unix")} ${board.getLong("pop_up_end_unix")}")
        val maintenance = fetch("FetchMaintenance", "n2")
        assertEquals("true m-1 02:00-04:00 UTC.", "${maintenance.getBoolean("success")} " +
            "${maintenance.getJSONObject("payload").getString("id")} ${maintenance.getJSONObject("payload").getString("content")}")
    }

    @Test
    fun aLanguageWithoutNoticesGetsAnEmptyListAndNoMaintenance() {
        host.invoke("""{"method":"Global.SetLanguage","parameters":{"language":"vi"}}""")
        assertEquals("""{"list":[],"pop_up_begin_unix":0,"pop_up_end_unix":0}""", fetch("FetchList", "e1").getJSONObject("payload").toString())
        assertEquals("{}", fetch("FetchMaintenance", "e2").getJSONObject("payload").toString())
        host.invoke("""{"method":"Global.SetLanguage","parameters":{"language":"en"}}""")
    }

    @Test
    fun aServerErrorComesBackAsAFailureWithItsCode() {
        // Only one call to the list path fails, with 503, so f1 reports that code under error and
        // f2 succeeds again.
        host.backend.failNext("v1/app_announcement/list", 1, 503)
        val answer = fetch("FetchList", "f1")
        assertEquals("false 503", "${answer.getBoolean("success")} ${answer.getJSONObject("error").getInt("code")}")
        // The next fetch is answered again.
        assertEquals(true, fetch("FetchList", "f2").getBoolean("success"))
    }
}
