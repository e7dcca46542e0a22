/*
 * Tests scanning from four directions. UI tests import a PNG through the Gallery button by
 * answering the picker's pending request with a file URI, then wait for Compose text and history
 * rows. Other tests call ScannerViewModel to check the repeat window, and BarcodeParser on codes
 * decoded by the BarcodeScanning client. The last test runs BarcodeAnalyzer on a handmade camera
 * frame behind a reflection proxy. restore() sets save history back to true after each test.
 */
package com.ralmelin.qrcode.scanner

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.Image
import android.net.Uri
import android.os.Looper
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.ralmelin.qrcode.MainActivity
import com.ralmelin.qrcode.QrApp
import com.ralmelin.qrcode.domain.generator.QrRenderer
import com.ralmelin.qrcode.domain.model.QrDesign
import com.ralmelin.qrcode.domain.parser.BarcodeParser
import com.ralmelin.qrcode.feature.scanner.BarcodeAnalyzer
import com.ralmelin.qrcode.feature.scanner.ScannerOptions
import com.ralmelin.qrcode.feature.scanner.ScannerViewModel
import com.ralmelin.qrcode.launchApp
import java.io.File
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ScanTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<QrApp>()
    private val none = "No code found in that image."

    // The DataStore instance outlives a test in the same JVM, so the default is put back.
    @After fun restore() = runBlocking { app.container.settings.setSaveHistory(true) }

    /**
     * Renders text as a Classic-design QR code, size pixels square.
     */
    private fun qr(text: String, size: Int = 400) = QrRenderer.render(text, size, QrDesign.Classic)
    private fun rows() = runBlocking { app.container.history.observeAll().first() }
    /**
     * Polls for up to 10 s until some node shows exactly this text.
     */
    private fun shows(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** Picks a PNG of [text] as a QR code (null: a blank image) through the Gallery button. */
    private fun pick(s: ActivityScenario<MainActivity>, text: String?) {
        // The file is named after text.hashCode(). Kotlin gives 0 for a null text, so the blank
        // image is "0.png".
        val f = File(app.cacheDir, "${text.hashCode()}.png")
        // A null text gives an empty 300 by 300 bitmap with no code in it.
        val bmp = text?.let(::qr) ?: Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        compose.onNodeWithContentDescription("Gallery").performClick()
        compose.waitForIdle()
        s.onActivity {
            val a = shadowOf(it)
            // Answers the request the Gallery click started with RESULT_OK and the file's URI, as
            // a picker would.
            a.receiveResult(a.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        }
    }

    /** Job: an imported QR image opens the result sheet with its parsed content and leaves a history row. */
    @Test fun importOpensSheetAndRecords() = launchApp().use { s ->
        pick(s, "https://example.com/a")
        shows("https://example.com/a")
        compose.onNodeWithText("Open link").assertExists()
        // The history write finishes after the sheet appears, so this polls until exactly one row
        // with this raw text exists.
        compose.waitUntil(10_000) { rows().map { it.raw } == listOf("https://example.com/a") }
    }

    /** An image without a code shows the error; a later good import clears it. */
    @Test fun noCodeShowsError() = launchApp().use { s ->
        pick(s, null)
        shows(none)
        pick(s, "fine")
        shows("fine")
        // A later import that succeeds must clear the earlier "no code" error.
        compose.onNodeWithText(none).assertDoesNotExist()
    }

    /** With save history off an import leaves no row. */
    @Test fun saveHistoryOff() {
        runBlocking { app.container.settings.setSaveHistory(false) }
        launchApp().use { s ->
            pick(s, "unsaved")
            shows("unsaved")
            // No event signals that nothing was written, so the test sleeps briefly and idles
            // before checking that no row appeared.
            Thread.sleep(500)
            compose.waitForIdle()
            assertEquals(listOf<Any>(), rows())
        }
    }

    /** The same raw value within the repeat window is ignored, and read again after it. */
    @Test fun repeatWindow() {
        // Built directly from the container, without the Factory or an activity.
        val vm = ScannerViewModel(app.container)
        val b = Barcode("x", null, Barcode.FORMAT_QR_CODE, Barcode.TYPE_TEXT)
        vm.onBarcode(b)
        vm.dismissResult()
        // The same raw value right after dismissing the sheet falls inside the repeat window, so
        // no result opens.
        vm.onBarcode(b)
        assertNull(vm.result)
        // Advances the main looper's clock by 3 s, past the window, so the third call reads "x"
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        vm.onBarcode(b)
        assertEquals("x", vm.result?.raw)
    }

    /** BarcodeParser types each value type from decoded codes. */
    @Test fun parserTypes() {
        fun dec(text: String): Barcode {
            val t = BarcodeScanning.getClient(ScannerOptions).process(InputImage.fromBitmap(qr(text), 0))
            // Busy-waits on the Task, because its listeners would run on the main looper, which
            // this test does not idle.
            while (!t.isComplete) Thread.sleep(5)
            return t.result.single()
        }
        val ean = Barcode.FORMAT_EAN_13
        // Each value is only a distinctive slice of the result's toString, checked with contains.
        // For the event, 20250101T100000Z is 1735725600000 ms and one hour later is 1735729200000
        // ms.
        mapOf(
            dec("https://ex.com/a") to "Link(raw=https://ex.com/a, format=QR, url=https://ex.com/a,",
            dec("WIFI:T:WEP;S:Cafe;P:pw1;H:true;;") to "ssid=Cafe, password=pw1, encryption=WEP, hidden=true)",
            dec("MECARD:N:Lee,Ann;TEL:555;EMAIL:a@b.c;;") to "name=Ann Lee, organization=null, title=null, phones=[555], emails=[a@b.c]",
            dec("mailto:a@b.c?subject=Hi") to "Email(raw=mailto:a@b.c?subject=Hi, format=QR, address=a@b.c, subject=Hi,",
            dec("SMSTO:+123:yo") to "format=QR, number=+123, message=yo)",
            dec("tel:+456") to "Phone(raw=tel:+456, format=QR, number=+456)",
            dec("geo:1.5,2.5?q=Park") to "latitude=1.5, longitude=2.5, query=Park)",
            dec("BEGIN:VEVENT\nSUMMARY:Meet\nDTSTART:20250101T100000Z\nDTEND:20250101T110000Z\nEND:VEVENT")
                to "title=Meet, location=null, description=null, startMillis=1735725600000, endMillis=1735729200000)",
            Barcode("4006381333931", null, ean, Barcode.TYPE_PRODUCT) to "Product(raw=4006381333931, format=EAN-13,",
            Barcode("9780306406157", null, ean, Barcode.TYPE_ISBN) to "Product(raw=9780306406157, format=EAN-13,",
            dec("hello") to "PlainText(raw=hello, format=QR, looksLikeUrl=false)",
        ).forEach { (b, want) ->
            val got = BarcodeParser.parse(b).toString()
            assertTrue(got, got.contains(want))
        }
    }

    /** BarcodeAnalyzer hands the code in a camera frame (its luminance plane) to onResult. */
    @Test fun analyzerReadsFrame() {
        val n = 300
        val px = IntArray(n * n).also { qr("frame", n).getPixels(it, 0, n, 0, 0, n, n) }
        // Each byte keeps the low 8 bits of an ARGB pixel. A black pixel 0xFF000000 gives 0, and a
        // white 0xFFFFFFFF gives 0xFF, forming a plane of luminance values.
        val y = ByteArray(n * n) { px[it].toByte() }
        val image = object : Image() {
            override fun getFormat() = 35
            override fun getWidth() = n
            override fun getHeight() = n
            override fun getTimestamp() = 0L
            override fun getTransform() = 0
            override fun getScalingMode() = 0
            override fun close() {}
            // A single plane with one byte per pixel and a row stride of n holds the luminance
            // data the analyzer reads.
            override fun getPlanes() = arrayOf<Plane>(object : Plane() {
                override fun getRowStride() = n
                override fun getPixelStride() = 1
                override fun getBuffer() = ByteBuffer.wrap(y)
            })
        }
        var closed = false
        // The proxy implements both interfaces. getImageInfo returns the proxy itself, so
        // getRotationDegrees reaches the same handler. Any other call, such as close, sets closed,
        // and the loop below treats that as the end of the analysis.
        val proxy = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ImageProxy::class.java, ImageInfo::class.java)) { p, m, _ ->
            when (m.name) {
                "getImage" -> image
                "getImageInfo" -> p
                "getRotationDegrees" -> 0
                else -> { closed = true; null }
            }
        } as ImageProxy
        var got: Barcode? = null
        BarcodeAnalyzer(BarcodeScanning.getClient(ScannerOptions)) { got = it }.analyze(proxy)
        // Idles the main looper and sleeps 10 ms per round, for up to 501 rounds (about 5 s),
        // until the frame is closed.
        for (i in 0..500) if (!closed) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals("frame", got?.rawValue)
    }
}
