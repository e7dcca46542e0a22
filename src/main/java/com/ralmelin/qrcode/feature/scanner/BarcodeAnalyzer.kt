package com.ralmelin.qrcode.feature.scanner

import android.os.SystemClock
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

/**
 * CameraX image analyzer that feeds frames to ML Kit. Frames are throttled so that
 * at least [THROTTLE_MS] passes between analyses; skipped frames are closed at once.
 */
class BarcodeAnalyzer(
    private val scanner: BarcodeScanner,
    private val onResult: (Barcode) -> Unit,
) : ImageAnalysis.Analyzer {

    private var lastAnalyzedAt = 0L

    @OptIn(ExperimentalGetImage::class)
    override fun analyze(proxy: ImageProxy) {
        val now = SystemClock.elapsedRealtime()
        val mediaImage = proxy.image
        // A null image or a frame within the throttle window is closed right away, so CameraX can
        // deliver the next frame.
        if (mediaImage == null || now - lastAnalyzedAt < THROTTLE_MS) {
            proxy.close()
            return
        }
        // The stamp is taken before processing starts, so the window runs from when analysis
        // began, not when it finished.
        lastAnalyzedAt = now

        val input = InputImage.fromMediaImage(mediaImage, proxy.imageInfo.rotationDegrees)
        // The proxy stays open until ML Kit completes, success or failure; only the first detected
        // code is reported.
        scanner.process(input)
            .addOnSuccessListener { codes -> codes.firstOrNull()?.let(onResult) }
            .addOnCompleteListener { proxy.close() }
    }

    private companion object {
        const val THROTTLE_MS = 100L
    }
}
