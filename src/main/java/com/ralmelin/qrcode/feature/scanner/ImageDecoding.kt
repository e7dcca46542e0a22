/*
 * Turns an image URI into at most one barcode: it builds a one-off ML Kit client from
 * ScannerOptions and suspends until its task reports success or failure.
 */
package com.ralmelin.qrcode.feature.scanner

import android.content.Context
import android.net.Uri
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Decodes the first code in the image at [uri]. Returns null if nothing decodes. */
suspend fun decodeImage(context: Context, uri: Uri): Barcode? {
    // Unreadable or missing images return null instead of throwing.
    val image = runCatching { InputImage.fromFilePath(context, uri) }.getOrNull() ?: return null
    val scanner = BarcodeScanning.getClient(ScannerOptions)
    return try {
        suspendCancellableCoroutine { continuation ->
            scanner.process(image)
                .addOnSuccessListener { codes -> continuation.resume(codes.firstOrNull()) }
                .addOnFailureListener { continuation.resume(null) }
        }
    } finally {
        // Runs after resume or cancellation, releasing the per-call client.
        scanner.close()
    }
}
