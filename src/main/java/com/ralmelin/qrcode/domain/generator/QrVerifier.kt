package com.ralmelin.qrcode.domain.generator

import android.graphics.Bitmap

import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Runs a generated design past ML Kit and confirms it still decodes to the exact
 * payload the user expects.
 *
 * Returns [Result.Failed] with a user-facing reason when the bitmap does not decode,
 * or decodes to different content.
 */
object QrVerifier {

    sealed interface Result {
        data object Ok : Result
        data class Failed(val reason: String) : Result
    }

    suspend fun verify(bitmap: Bitmap, expected: String): Result {
        val decoded = decode(bitmap)
        return when {
            decoded == null ->
                Result.Failed("This design is not scannable. Try more contrast, a smaller logo, or a stronger background scrim.")
            // Only the first detected code is compared, using exact string equality.
            decoded != expected ->
                Result.Failed("It scans, but not to the right content. Reduce the logo size or raise the background scrim.")
            else -> Result.Ok
        }
    }

    private suspend fun decode(bitmap: Bitmap): String? {
        // A fresh scanner is created per call and restricted to QR codes, so other barcode formats
        // in the image are ignored.
        val scanner = BarcodeScanning.getClient(
            BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build(),
        )
        return try {
            // Both listeners resume exactly once. Detection errors are reported as null and
            // surface as "not scannable" rather than throwing.
            suspendCancellableCoroutine { continuation ->
                scanner.process(InputImage.fromBitmap(bitmap, 0))
                    .addOnSuccessListener { codes -> continuation.resume(codes.firstOrNull()?.rawValue) }
                    .addOnFailureListener { continuation.resume(null) }
            }
        } finally {
            // This closes the client even if the coroutine is cancelled while the scan is pending.
            scanner.close()
        }
    }
}
