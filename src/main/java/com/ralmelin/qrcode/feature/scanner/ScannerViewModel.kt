/*
 * Holds the scanner screen's Compose-observed state and turns detected or imported codes into a
 * shown result. Live detections go through onBarcode, which drops them while a result is shown and
 * suppresses a repeat of the same raw text within REPEAT_WINDOW_MS. Both paths meet in accept,
 * which sets result, triggers feedback and optionally records history, and dismissResult resumes
 * scanning by clearing result.
 */
package com.ralmelin.qrcode.feature.scanner

import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.google.mlkit.vision.barcode.common.Barcode
import com.ralmelin.qrcode.core.Container
import com.ralmelin.qrcode.core.container
import com.ralmelin.qrcode.data.db.ScanSource
import com.ralmelin.qrcode.data.prefs.Settings
import com.ralmelin.qrcode.domain.model.ParsedBarcode
import com.ralmelin.qrcode.domain.parser.BarcodeParser
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Drives the live scanner: torch state, captured result, and import. */
class ScannerViewModel(private val container: Container) : ViewModel() {

    /** Result currently awaiting action (null = scanning). */
    var result by mutableStateOf<ParsedBarcode?>(null)
        private set

    var torchOn by mutableStateOf(false)
        private set

    var importError by mutableStateOf<String?>(null)
        private set

    /**
     * Starts from default Settings and keeps collecting for 5 seconds after the last subscriber
     * leaves; with no subscriber yet, accept reads those defaults.
     */
    val settings: StateFlow<Settings> =
        container.settings.settings
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), Settings())

    private var lastRaw: String? = null
    private var lastRawAt: Long = 0L

    fun toggleTorch() {
        torchOn = !torchOn
    }

    /** Called for every code CameraX/ML Kit detects. Ignores duplicates in rapid succession. */
    fun onBarcode(barcode: Barcode) {
        if (result != null) return
        val parsed = BarcodeParser.parse(barcode) ?: return
        val now = SystemClock.elapsedRealtime()
        // Example: the same raw text at 0 ms and 1000 ms is dropped; at 2600 ms it is accepted
        // again, since lastRawAt only moves on acceptance.
        if (parsed.raw == lastRaw && now - lastRawAt < REPEAT_WINDOW_MS) return
        lastRaw = parsed.raw
        lastRawAt = now
        accept(parsed, ScanSource.SCANNED)
    }

    fun onImported(parsed: ParsedBarcode) {
        // Clears any earlier import error; unlike onBarcode, no shown-result or repeat check
        // applies here.
        importError = null
        accept(parsed, ScanSource.SCANNED)
    }

    private fun accept(parsed: ParsedBarcode, source: ScanSource) {
        result = parsed
        val current = settings.value
        container.feedback.onDetected(current.vibrate, current.beep)
        if (current.saveHistory) {
            // Recording runs asynchronously in viewModelScope, so it is cancelled if the ViewModel
            // is cleared first.
            viewModelScope.launch { container.history.record(parsed, source) }
        }
    }

    fun showImportError(message: String) {
        importError = message
    }

    fun dismissResult() {
        result = null
    }

    companion object {
        private const val REPEAT_WINDOW_MS = 2500L

        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer { ScannerViewModel(container) }
        }
    }
}
