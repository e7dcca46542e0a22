package com.ralmelin.qrcode

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen must be installed before super.onCreate.
        installSplashScreen()
        // installSplashScreen has to run before super.onCreate, so it stays above this call.
        super.onCreate(savedInstanceState)
        // Draws the app edge-to-edge, behind the system bars.
        enableEdgeToEdge()
        // Text shared into the app from another app (ACTION_SEND), handed to
        // AppRoot. Null for an ordinary launch.
        val sharedText = intent?.takeIf { it.action == Intent.ACTION_SEND }
            ?.getStringExtra(Intent.EXTRA_TEXT)
        // Read only from the launch intent, so text shared into an already running activity is not
        // picked up here.
        setContent {
            AppRoot(sharedText)
        }
    }
}
