/*
 * Holds the Compose-observable state for building a code: content, design, and optional logo and
 * background bitmaps. Every setter feeds scheduleRender, which redraws a debounced 640 px preview
 * off the main thread. export and share reuse the same inputs at a larger size, read the bitmap
 * back through QrVerifier, then save or share it and record a history entry. exportState moves
 * from Working to Blocked, Done or Idle, and the UI clears it with consumeExportState.
 */
package com.ralmelin.qrcode.feature.create

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.ralmelin.qrcode.core.Container
import com.ralmelin.qrcode.core.container
import com.ralmelin.qrcode.core.util.Bitmaps
import com.ralmelin.qrcode.core.util.Exporter
import com.ralmelin.qrcode.core.util.Sharing
import com.ralmelin.qrcode.data.db.ScanSource
import com.ralmelin.qrcode.domain.generator.QrPayloadBuilder
import com.ralmelin.qrcode.domain.generator.QrRenderer
import com.ralmelin.qrcode.domain.generator.QrVerifier
import com.ralmelin.qrcode.domain.model.BarcodeKind
import com.ralmelin.qrcode.domain.model.QrContent
import com.ralmelin.qrcode.domain.model.QrDesign
import com.ralmelin.qrcode.domain.parser.UrlSafety

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Owns the Create-flow state: content + design, the live bitmap preview, logo/background, and the
 * export pipeline — including the scan-verify gate every export/share must pass before it lands.
 */
class CreateViewModel(private val container: Container) : ViewModel() {

    var content: QrContent by mutableStateOf(QrContent.Url())
        private set
    var design: QrDesign by mutableStateOf(QrDesign.Rounded)
        private set
    var preview: ImageBitmap? by mutableStateOf(null)
        private set
    var exportState: ExportState by mutableStateOf(ExportState.Idle)
        private set
    var hasLogo by mutableStateOf(false)
        private set
    var hasBackground by mutableStateOf(false)
        private set

    /**
     * Plain fields rather than Compose state; hasLogo and hasBackground mirror whether each is set
     * so the UI can observe it.
     */
    private var logo: Bitmap? = null
    private var background: Bitmap? = null
    /**
     * Only the latest pending preview render is kept, so cancelling it drops superseded edits.
     */
    private var renderJob: Job? = null

    /**
     * Content is replaced only when the kind changes, so re-entering the same kind keeps the
     * user's edits; no render is scheduled here.
     */
    fun start(kind: BarcodeKind) {
        if (content.kind != kind) {
            content = QrContent.empty(kind)
            preview = null
        }
    }

    fun startShared(text: String) {
        // URL-like text is trimmed before wrapping, while plain text is kept exactly as shared.
        content = if (UrlSafety.looksLikeUrl(text)) QrContent.Url(text.trim()) else QrContent.Text(text)
        scheduleRender()
    }

    fun updateContent(next: QrContent) {
        content = next
        scheduleRender()
    }

    fun updateDesign(next: QrDesign) {
        design = next
        scheduleRender()
    }

    fun setLogo(context: Context, uri: Uri?) {
        viewModelScope.launch {
            // A null uri clears the logo; a failed load also leaves hasLogo false, and the render
            // waits until the load has finished.
            logo = if (uri != null) Bitmaps.load(context, uri) else null
            hasLogo = logo != null
            scheduleRender()
        }
    }

    fun setBackground(context: Context, uri: Uri?) {
        viewModelScope.launch {
            background = if (uri != null) Bitmaps.load(context, uri) else null
            hasBackground = background != null
            scheduleRender()
        }
    }

    fun scheduleRender() {
        // Invalid content clears the preview at once, cancels a pending render and skips rendering.
        if (!content.isValid()) {
            renderJob?.cancel()
            preview = null
            return
        }
        // Each call restarts the delay: edits at 0, 50 and 100 ms produce a single render at about
        // 210 ms.
        renderJob?.cancel()
        renderJob = viewModelScope.launch {
            delay(DEBOUNCE_MS) // debounce rapid edits
            val text = payload
            // A blank payload keeps whatever preview was last shown.
            if (text.isBlank()) return@launch
            val bmp = withContext(Dispatchers.Default) {
                // A render that throws becomes null, and the previous preview stays in place.
                runCatching { QrRenderer.render(text, PREVIEW_PX, design, logo, background) }.getOrNull()
            } ?: return@launch
            preview = bmp.asImageBitmap()
        }
    }

    /** Render at the requested size, verify, then save PNG or PDF. */
    fun export(context: Context, format: ExportFormat, sizePx: Int = EXPORT_PX) {
        // Invalid content returns without touching exportState, so no Working state is shown.
        if (!content.isValid()) return
        exportState = ExportState.Working
        viewModelScope.launch {
            val text = payload
            // Rendering runs on the Default dispatcher; verification and saving continue on the
            // launching coroutine.
            val bmp = withContext(Dispatchers.Default) {
                runCatching { QrRenderer.render(text, sizePx, design, logo, background) }.getOrNull()
            }
            if (bmp == null) { exportState = ExportState.Blocked("Could not generate this code."); return@launch }
            // Scan-verify gate: never export/share a code we cannot read back.
            when (val v = QrVerifier.verify(bmp, text)) {
                is QrVerifier.Result.Failed -> { exportState = ExportState.Blocked(v.reason); return@launch }
                QrVerifier.Result.Ok -> Unit
            }
            // The millisecond timestamp gives successive exports separate file names.
            val name = "qr_${System.currentTimeMillis()}"
            val uri = when (format) {
                ExportFormat.PNG -> Exporter.savePng(context, bmp, name)
                ExportFormat.PDF -> Exporter.savePdf(context, bmp, name)
            }
            if (uri == null) { exportState = ExportState.Blocked("Could not save the file."); return@launch }
            // History is written only after the file is saved, so blocked or failed exports leave
            // no entry.
            recordCreated(text)
            exportState = when (format) {
                ExportFormat.PNG -> ExportState.Done("Saved to Pictures/QR Codes")
                ExportFormat.PDF -> ExportState.Done("PDF saved")
            }
        }
    }

    /** Render at export resolution, verify, then share the PNG. */
    fun share(context: Context) {
        if (!content.isValid()) return
        exportState = ExportState.Working
        viewModelScope.launch {
            val text = payload
            val bmp = withContext(Dispatchers.Default) {
                // Sharing always renders at EXPORT_PX, whatever size an export would use.
                runCatching { QrRenderer.render(text, EXPORT_PX, design, logo, background) }.getOrNull()
            }
            if (bmp == null) { exportState = ExportState.Blocked("Could not generate this code."); return@launch }
            when (val v = QrVerifier.verify(bmp, text)) {
                is QrVerifier.Result.Failed -> { exportState = ExportState.Blocked(v.reason); return@launch }
                QrVerifier.Result.Ok -> Unit
            }
            // The fixed name means each share reuses the same file name.
            val uri = Exporter.shareablePng(context, bmp, "qr_share")
            // Idle is set before sharing; a null uri sets a Blocked message, like export.
            exportState = if (uri != null) ExportState.Idle else ExportState.Blocked("Could not save the file.")
            if (uri != null) {
                recordCreated(text)
                Sharing.shareFile(context, uri, "image/png")
            }
        }
    }

    private suspend fun recordCreated(text: String) {
        // The kind is read from content at the moment this runs, tagged "QR" with the CREATED
        // source.
        container.history.record(text, content.kind, "QR", ScanSource.CREATED)
    }

    /**
     * Called by the UI after it has shown a Done or Blocked result, so the message is not shown
     * again.
     */
    fun consumeExportState() { exportState = ExportState.Idle }

    /**
     * Restores the same defaults the properties start with and drops both loaded bitmaps.
     */
    fun reset() {
        content = QrContent.Url()
        design = QrDesign.Rounded
        preview = null
        logo = null
        background = null
        hasLogo = false
        hasBackground = false
        exportState = ExportState.Idle
    }

    /** Encoded payload for the current content. */
    val payload: String get() = QrPayloadBuilder.build(content)

    companion object {
        // A 110 ms delay collapses bursts of typing into one render.
        private const val DEBOUNCE_MS = 110L
        // Previews render at 640 px, smaller than the 1024 px used for export and share.
        private const val PREVIEW_PX = 640
        const val EXPORT_PX = 1024

        // Builds the view model with the container obtained from the imported core accessor.
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer { CreateViewModel(container) }
        }
    }
}
