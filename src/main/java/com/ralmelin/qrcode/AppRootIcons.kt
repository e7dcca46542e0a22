/*
 * Icon slots stored as composable lambdas, so callers can pass them straight into icon parameters.
 */
package com.ralmelin.qrcode

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The auto-mirrored arrow flips in right-to-left layouts; the string is the accessibility content
 * description.
 */
internal val BackIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back") }
internal val SettingsIcon: @Composable () -> Unit = { Icon(Icons.Rounded.Settings, "Settings") }
