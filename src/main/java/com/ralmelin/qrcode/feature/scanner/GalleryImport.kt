package com.ralmelin.qrcode.feature.scanner

import android.content.Context
import android.net.Uri
import com.ralmelin.qrcode.domain.parser.BarcodeParser

/**
 * Decodes a code from an image and, if one is found, hands it off via
 * [ScannerViewModel.onImported]. A missing code is reported back as an
 * import error.
 */
internal class GalleryImport(
    private val context: Context,
    private val uri: Uri,
    private val viewModel: ScannerViewModel,
) {
    suspend fun importImage() {
        val decoded = decodeImage(context, uri)
        // Only a failed decode reports an error; a code the parser rejects is dropped silently.
        if (decoded == null) {
            viewModel.showImportError("No code found in that image.")
            return
        }
        BarcodeParser.parse(decoded)?.let(viewModel::onImported)
    }
}
