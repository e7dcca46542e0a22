/*
 * Robolectric UI tests of the Create flow, from the Create tab through the Link form to the
 * customise screen and then one export or share. design() registers in-memory buffers on the
 * shadow content resolver before launching, so the bytes the app writes for a PNG or PDF can be
 * read back after the export finishes. The app container's history store is then read to see what
 * the export recorded. Each test body runs inside the launched scenario, and the scenario closes
 * when the body returns.
 */
package com.ralmelin.qrcode.create

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.ralmelin.qrcode.QrApp
import com.ralmelin.qrcode.data.db.ScanSource
import com.ralmelin.qrcode.launchApp
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class CreateTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<QrApp>()
    /**
     * Receive whatever the app writes to the image and download URIs ending in /1 that design()
     * registers; they are read only after export() has seen its success message.
     */
    private val png = ByteArrayOutputStream()
    private val pdf = ByteArrayOutputStream()
    private val url = "https://example.com/a"

    /**
     * The streams must be registered before launch so that the app's first write lands in the
     * buffers. The Link form is then filled in two steps to check the Continue button's validity
     * gate on the way.
     */
    private fun design(check: () -> Unit) {
        val resolver = shadowOf(app.contentResolver)
        resolver.registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), png)
        resolver.registerOutputStream(Uri.parse("${MediaStore.Downloads.EXTERNAL_CONTENT_URI}/1"), pdf)
        launchApp().use {
            compose.onNodeWithText("Create").performClick()
            tap("Link")
            val next = compose.onNodeWithText("Continue to customise").assertIsNotEnabled()
            val field = compose.onNodeWithText("Website address")
            field.performTextInput("example")
            // A bare word such as "example" is not yet accepted as a link, so Continue stays
            // disabled until the host gets a dot.
            next.assertIsNotEnabled()
            field.performTextInput(".com/a")
            next.assertIsEnabled().performClick()
            check()
        }
    }

    /**
     * Scrolls the node into view before clicking, because the buttons may sit below the visible
     * part of the screen.
     */
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun export(button: String, message: String) {
        tap(button)
        // Exports run asynchronously, so this polls for up to 60 s for any node whose text
        // contains the message.
        compose.waitUntil(60_000) { compose.onAllNodesWithText(message, substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * A one-off snapshot: the first value the history flow emits.
     */
    private fun history() = runBlocking { app.container.history.observeAll().first() }

    // The job: Continue waits for a valid link; its PNG is saved to Pictures/QR Codes, scans back, and is in History.
    @Test
    fun linkToPng() = design {
        export("Export PNG", "Saved to Pictures/QR Codes")
        // single() also fails if the export inserted zero rows or more than one.
        val values = shadowOf(app.contentResolver).insertStatements.single().contentValues
        assertEquals("Pictures/QR Codes", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        val bmp = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size())
        // getPixels fills one ARGB int per pixel, row by row, which is the layout
        // RGBLuminanceSource expects.
        val pixels = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        val source = RGBLuminanceSource(bmp.width, bmp.height, pixels)
        // Decoding the saved bytes with ZXing checks that the exported image really scans back to
        // the URL.
        assertEquals(url, QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text)
        assertEquals(listOf(url to ScanSource.CREATED), history().map { it.raw to it.source })
    }

    // A design whose modules match its background does not read back: blocked with the reason, nothing saved.
    @Test
    fun unreadableBlocked() = design {
        compose.onNodeWithContentDescription("Foreground #FFFFFF").performScrollTo()
            .performSemanticsAction(SemanticsActions.OnClick)
        export("Export PNG", "This design is not scannable")
        // The blocked export must leave both the media store and the history untouched.
        assertTrue(shadowOf(app.contentResolver).insertStatements.isEmpty() && history().isEmpty())
    }

    // Export PDF saves a one-page PDF whose startxref points at its xref table.
    @Test
    fun pdf() = design {
        export("Export PDF", "PDF saved")
        // ISO-8859-1 maps each byte to exactly one char, so a string index equals the byte offset
        // that startxref counts in.
        val text = pdf.toString(Charsets.ISO_8859_1)
        assertTrue(text.startsWith("%PDF-") && text.endsWith("%%EOF\n") && "/Type /Page " in text)
        // For a file that ends "startxref\n1234\n%%EOF\n", the first line after the last startxref
        // is "1234".
        val xref = text.substringAfterLast("startxref\n").lines()[0].toInt()
        assertTrue(text.startsWith("xref\n", xref))
    }

    // Share starts a chooser of a PNG stream with a content uri the receiver may read.
    @Test
    fun share() = design {
        tap("Share")
        var chooser: Intent? = null
        compose.waitUntil(60_000) {
            compose.waitForIdle()
            // nextStartedActivity removes each intent as it reads it, so a chooser that has been
            // seen is kept; a later poll that returns null or another intent does not clear it.
            chooser = shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER } ?: chooser
            chooser != null
        }
        val send = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content" to "image/png", uri.scheme to send.type)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    // A shared URL opens the Link form filled with it, shared plain text the Text form.
    @Test
    fun sharedText() {
        // The surrounding spaces are trimmed, and a URL goes to the Link form while other text
        // goes to the Text form.
        launchApp(shared = " $url ").use { compose.onNodeWithText("Website address").assertTextContains(url) }
        launchApp(shared = "hello there").use { compose.onNodeWithText("Text").assertTextContains("hello there") }
    }
}
