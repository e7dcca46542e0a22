package com.ralmelin.qrcode.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ralmelin.qrcode.core.ui.components.SwitchRow
import com.ralmelin.qrcode.core.ui.components.contentWidth
import com.ralmelin.qrcode.data.prefs.ThemeMode

/** Scanner behaviour switches and the app theme; every change is stored at once. */
@Composable
fun SettingsScreen(vm: SettingsViewModel, padding: PaddingValues) {
    val settings by vm.settings.collectAsStateWithLifecycle()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(top = padding.calculateTopPadding(), bottom = padding.calculateBottomPadding()),
        contentAlignment = Alignment.TopCenter,
    ) {
        Column(Modifier.contentWidth().padding(horizontal = 20.dp, vertical = 8.dp)) {
            SwitchRow("Beep", "Play a sound on a scan", settings.beep, vm::setBeep)
            SwitchRow("Vibrate", "Vibrate on a scan", settings.vibrate, vm::setVibrate)
            SwitchRow("Auto-copy", "Copy each result to the clipboard", settings.autoCopy, vm::setAutoCopy)
            SwitchRow("Save history", "Keep scans in History", settings.saveHistory, vm::setSaveHistory)
            SwitchRow("Front camera", "Scan with the front camera", settings.frontCamera, vm::setFrontCamera)
            Text("Theme", style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(top = 12.dp))
            Row(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ThemeMode.entries.forEach { mode ->
                    FilterChip(
                        selected = settings.themeMode == mode,
                        onClick = { vm.setThemeMode(mode) },
                        // SYSTEM -> "System", LIGHT -> "Light", DARK -> "Dark"
                        label = { Text(mode.name.lowercase().replaceFirstChar { it.uppercase() }) },
                    )
                }
            }
            SwitchRow("Dynamic colour", "Android 12 and later", settings.dynamicColor, vm::setDynamicColor)
        }
    }
}
