package com.ralmelin.qrcode.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ralmelin.qrcode.core.Container
import com.ralmelin.qrcode.core.container
import com.ralmelin.qrcode.data.prefs.Settings
import com.ralmelin.qrcode.data.prefs.ThemeMode
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Exposes the stored settings and writes each change back to DataStore. */
class SettingsViewModel(private val container: Container) : ViewModel() {

    /**
     * Starts at the default Settings() until DataStore emits; upstream sharing stops 5 s after the
     * last subscriber leaves.
     */
    val settings: StateFlow<Settings> =
        container.settings.settings
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), Settings())

    fun setBeep(value: Boolean) { viewModelScope.launch { container.settings.setBeep(value) } }
    fun setVibrate(value: Boolean) { viewModelScope.launch { container.settings.setVibrate(value) } }
    fun setAutoCopy(value: Boolean) { viewModelScope.launch { container.settings.setAutoCopy(value) } }
    fun setSaveHistory(value: Boolean) { viewModelScope.launch { container.settings.setSaveHistory(value) } }
    fun setFrontCamera(value: Boolean) { viewModelScope.launch { container.settings.setFrontCamera(value) } }
    fun setThemeMode(mode: ThemeMode) { viewModelScope.launch { container.settings.setThemeMode(mode) } }
    fun setDynamicColor(value: Boolean) { viewModelScope.launch { container.settings.setDynamicColor(value) } }

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer { SettingsViewModel(container) }
        }
    }
}
