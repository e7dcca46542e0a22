/*
 * Tests the theme setting. dark() draws the activity's decor view to a bitmap and samples one
 * pixel 4 px from the right edge, halfway down; a luminance below 0.5 counts as dark. One test
 * chooses Dark in Settings and checks that the app stays dark on a new launch. The other writes an
 * unknown name straight into the preferences DataStore and reads the settings flow.
 */
package com.ralmelin.qrcode.settings

import android.graphics.Color
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.drawToBitmap
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralmelin.qrcode.MainActivity
import com.ralmelin.qrcode.QrApp
import com.ralmelin.qrcode.data.prefs.ThemeMode
import com.ralmelin.qrcode.data.prefs.dataStore
import com.ralmelin.qrcode.launchApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<QrApp>()

    // The DataStore lives for the whole test process, so each test sets the theme it starts from.
    private fun theme(mode: ThemeMode) = runBlocking { app.container.settings.setThemeMode(mode) }

    private fun dark(s: ActivityScenario<MainActivity>): Boolean {
        var dark = false
        // onActivity runs the block on the main thread, so the result is passed out through this
        // local.
        s.onActivity {
            val b = it.window.decorView.drawToBitmap()
            dark = Color.luminance(b.getPixel(b.width - 4, b.height / 2)) < 0.5f
        }
        return dark
    }

    /** Settings' Dark choice redraws the app dark, and a new start still draws it dark. */
    @Test
    fun darkThemeKept() {
        theme(ThemeMode.SYSTEM)
        launchApp().use { s ->
            compose.onNodeWithText("History").performClick()
            compose.waitForIdle()
            assertFalse(dark(s))
            compose.onNodeWithContentDescription("Settings").performClick()
            compose.onNodeWithText("Dark").performClick()
            // The theme change recomposes asynchronously, so this polls for up to 10 s until the
            // sampled pixel turns dark.
            compose.waitUntil(10_000) { dark(s) }
        }
        // A second launch must read the stored mode and draw dark without any further click.
        launchApp().use { s ->
            compose.onNodeWithText("History").performClick()
            compose.waitUntil(10_000) { dark(s) }
        }
        // Set back to SYSTEM so the stored Dark mode does not carry into later tests.
        theme(ThemeMode.SYSTEM)
    }

    /** An unknown stored theme name reads back as SYSTEM. */
    @Test
    fun unknownThemeIsSystem() {
        theme(ThemeMode.DARK)
        runBlocking {
            // Writes the theme_mode key directly, bypassing setThemeMode, so a value no ThemeMode
            // has can be stored.
            app.dataStore.edit { it[stringPreferencesKey("theme_mode")] = "PURPLE" }
            assertEquals(ThemeMode.SYSTEM, app.container.settings.settings.first().themeMode)
        }
    }
}
