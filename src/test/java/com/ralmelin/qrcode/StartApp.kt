package com.ralmelin.qrcode

import android.graphics.Bitmap
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.core.view.drawToBitmap
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The app's start here, not a test (its name keeps it out of `mvn test`): launches MainActivity under Robolectric,
 * optionally with -Dshared=TEXT shared into it, and writes what shows to target/screen.png (-Dscreen=PATH).
 */
@RunWith(AndroidJUnit4::class)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        launchApp(System.getProperty("shared")).use { scenario ->
            compose.waitForIdle()
            scenario.onActivity { activity ->
                val file = File(System.getProperty("screen") ?: "target/screen.png")
                file.outputStream().use { activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screenshot: ${file.absolutePath}")
            }
        }
    }
}
