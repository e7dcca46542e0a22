package com.ralmelin.qrcode

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    // The launcher start shows the Scan screen with the bottom bar Scan / Create / History.
    @Test
    fun launcherStartShowsScanTab() {
        launchApp().use {
            compose.onNodeWithText("Point the camera at a code").assertIsDisplayed()
            compose.onNodeWithText("Scan").assertIsDisplayed().assertIsSelected()
            compose.onNodeWithText("Create").assertIsDisplayed()
            compose.onNodeWithText("History").assertIsDisplayed()
        }
    }
}
