/*
 * Tests the result sheet and the actions it starts. UI tests launch MainActivity and get its
 * ScannerViewModel through the activity's ViewModelProvider. They feed it a barcode or a parsed
 * result and click the sheet's buttons. The intents that get started are taken from the
 * application's shadow. The actions test calls BarcodeActions.run directly and checks each kind's
 * action, data and extras. Every test runs on a screen 860dp high.
 */
package com.ralmelin.qrcode.result

import android.app.Application
import android.app.SearchManager
import android.content.ClipboardManager
import android.content.Intent
import android.net.wifi.WifiNetworkSuggestion
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import android.provider.ContactsContract.Intents.Insert
import android.provider.Settings
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.mlkit.vision.barcode.common.Barcode
import com.ralmelin.qrcode.core.util.BarcodeActions
import com.ralmelin.qrcode.domain.model.ParsedBarcode
import com.ralmelin.qrcode.domain.model.WifiEncryption
import com.ralmelin.qrcode.feature.scanner.ScannerViewModel
import com.ralmelin.qrcode.launchApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h860dp")
class ResultSheetTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A WPA network with a hidden SSID. The actions test also reuses it with WEP encryption.
     */
    private val wifi = ParsedBarcode.Wifi("WIFI:T:WPA;S:Home;P:secret12;H:true;;", F, "Home", "secret12", WifiEncryption.WPA, true)

    private fun sheet(check: (ScannerViewModel) -> Unit) {
        // The ViewModel comes from the activity's own ViewModelProvider with the same Factory, so
        // a value fed to it shows in the running UI.
        launchApp().use { sc -> sc.onActivity { check(ViewModelProvider(it, ScannerViewModel.Factory)[ScannerViewModel::class.java]) } }
    }

    /**
     * waitForIdle lets the sheet recompose after the ViewModel changes. The return value is the
     * next started activity, or null if the click started none.
     */
    private fun click(text: String): Intent? {
        compose.waitForIdle()
        compose.onNodeWithText(text).performClick()
        return shadowOf(app).nextStartedActivity
    }

    private fun act(p: ParsedBarcode, action: String, data: String?, vararg x: Pair<String, Any?>): Intent {
        BarcodeActions.run(app, p)
        val i = shadowOf(app).nextStartedActivity
        assertEquals(action, i.action)
        assertEquals(data, i.dataString)
        // Each expected pair is a key and its value. The key also serves as the assertion message,
        // so a failure names the extra that differs.
        x.forEach { (k, v) -> assertEquals(k, v, i.extras?.get(k)) }
        return i
    }

    /** A scanned link shows "Opens host" and Open link views it. */
    @Test fun scannedLinkOpens() = sheet { vm ->
        val url = "https://example.com/a?b=1"
        vm.onBarcode(Barcode(url, url, Barcode.FORMAT_QR_CODE, Barcode.TYPE_URL, url = Barcode.UrlBookmark(null, url)))
        compose.waitForIdle()
        // The sheet shows only the host taken from the URL, not the path or the query.
        compose.onNodeWithText("Opens example.com").assertIsDisplayed()
        val i = click("Open link")!!
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals(url, i.dataString)
    }

    /** An http link and a punycode host show their warnings. */
    @Test fun linkWarnings() = sheet { vm ->
        mapOf(
            "http://example.com" to "Not a secure (https) link. Host: example.com",
            "https://xn--pple-43d.com" to "This link may be impersonating another site. Host: xn--pple-43d.com",
        ).forEach { (url, warning) ->
            vm.onImported(ParsedBarcode.Link(url, F, url))
            compose.waitForIdle()
            compose.onNodeWithText(warning).assertIsDisplayed()
        }
    }

    /** Copy puts the raw text on the clipboard. */
    @Test fun copy() = sheet { vm ->
        vm.onImported(wifi)
        click("Copy")
        // The clipboard's first item has to be the raw payload, not a formatted view of it.
        assertEquals(wifi.raw, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
    }

    /** Share starts a chooser holding the raw text. */
    @Test fun share() = sheet { vm ->
        vm.onImported(wifi)
        val i = click("Share")!!
        assertEquals(Intent.ACTION_CHOOSER, i.action)
        // The chooser wraps the send intent, and the raw text is in that inner intent's
        // EXTRA_TEXT.
        assertEquals(wifi.raw, i.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** Each kind's primary action carries that kind's values; URL-like text opens, other text is searched. */
    @Test fun actions() {
        // A WPA network becomes one WifiNetworkSuggestion that carries its SSID, passphrase and
        // hidden flag.
        val s = act(wifi, Settings.ACTION_WIFI_ADD_NETWORKS, null)
            .getParcelableArrayListExtra(Settings.EXTRA_WIFI_NETWORK_LIST, WifiNetworkSuggestion::class.java)!!.single()
        assertEquals(listOf("Home", "secret12", true), listOf(s.ssid, s.passphrase, s.isHiddenSsid))
        // The same network with WEP opens the Wi-Fi settings screen instead, with no suggestion
        // list.
        act(wifi.copy(encryption = WifiEncryption.WEP), Settings.ACTION_WIFI_SETTINGS, null)
        // Only the first phone, email and address are checked as Insert extras. The empty URL list
        // adds nothing.
        act(
            ParsedBarcode.Contact("c", F, "Ada", "Org", "Cto", listOf("+1"), listOf("a@x.org"), listOf("1 Road"), listOf()),
            Insert.ACTION, null, Insert.NAME to "Ada", Insert.COMPANY to "Org", Insert.JOB_TITLE to "Cto",
            Insert.PHONE to "+1", Insert.EMAIL to "a@x.org", Insert.POSTAL to "1 Road",
        )
        act(ParsedBarcode.Email("e", F, "a@x.org", "Hi", "Yo"), Intent.ACTION_SENDTO, "mailto:a@x.org",
            Intent.EXTRA_SUBJECT to "Hi", Intent.EXTRA_TEXT to "Yo")
        act(ParsedBarcode.Sms("s", F, "+12", "Yo"), Intent.ACTION_SENDTO, "smsto:+12", "sms_body" to "Yo")
        act(ParsedBarcode.Phone("p", F, "+12"), Intent.ACTION_DIAL, "tel:+12")
        // The coordinates appear twice, as the point and inside q, followed by the query in
        // parentheses with its space percent-encoded.
        act(ParsedBarcode.Geo("g", F, 1.5, -2.0, "Big Ben"), Intent.ACTION_VIEW, "geo:1.5,-2.0?q=1.5,-2.0(Big%20Ben)")
        act(
            ParsedBarcode.Event("v", F, "Launch", "Hall", "Bring", 1000L, 2000L), Intent.ACTION_INSERT, Events.CONTENT_URI.toString(),
            Events.TITLE to "Launch", Events.EVENT_LOCATION to "Hall", Events.DESCRIPTION to "Bring",
            CalendarContract.EXTRA_EVENT_BEGIN_TIME to 1000L, CalendarContract.EXTRA_EVENT_END_TIME to 2000L,
        )
        act(ParsedBarcode.Product("4006381333931", F, "4006381333931"), Intent.ACTION_WEB_SEARCH, null,
            SearchManager.QUERY to "4006381333931")
        act(ParsedBarcode.PlainText("example.org/x", F, true), Intent.ACTION_VIEW, "https://example.org/x")
        act(ParsedBarcode.PlainText("hello there", F), Intent.ACTION_WEB_SEARCH, null, SearchManager.QUERY to "hello there")
    }

    /**
     * The format name shared by every parsed value in these tests.
     */
    private companion object { const val F = "QR Code" }
}
