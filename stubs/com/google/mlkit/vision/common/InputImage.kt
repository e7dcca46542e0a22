// Stand-in for ML Kit's barcode scanning API, built on ZXing for this build: only the members the app calls.
package com.google.mlkit.vision.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.Image
import android.net.Uri
import com.google.zxing.LuminanceSource
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import java.io.IOException

/** An image to scan, held as the ZXing luminance source that the scanner decodes. */
class InputImage private constructor(internal val source: LuminanceSource) {
    companion object {
        /**
         * rotationDegrees is ignored in this stub, unlike ML Kit, which applies the rotation to
         * the image before detection.
         */
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage {
            val w = bitmap.width
            val h = bitmap.height
            val pixels = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
            return InputImage(RGBLuminanceSource(w, h, pixels))
        }

        /** Reads the image through the ContentResolver; throws when it cannot be read. */
        @JvmStatic
        @Throws(IOException::class)
        fun fromFilePath(context: Context, imageUri: Uri): InputImage {
            val bitmap = context.contentResolver.openInputStream(imageUri)?.use { BitmapFactory.decodeStream(it) }
                ?: throw IOException("Cannot read image $imageUri")
            return fromBitmap(bitmap, 0)
        }

        /** Uses the frame's luminance plane, turned upright for 90 / 270 so 1D codes read as shown. */
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int): InputImage {
            val plane = image.planes[0]
            val stride = plane.rowStride
            val w = image.width
            val h = image.height
            val data = ByteArray(stride * h)
            plane.buffer.duplicate().let { it.get(data, 0, minOf(it.remaining(), data.size)) }
            if (rotationDegrees % 180 == 0) {
                return InputImage(PlanarYUVLuminanceSource(data, stride, h, 0, 0, w, h, false))
            }
            val turned = ByteArray(w * h)
            for (y in 0 until h) for (x in 0 until w) turned[x * h + h - 1 - y] = data[y * stride + x]
            return InputImage(PlanarYUVLuminanceSource(turned, h, w, 0, 0, h, w, false))
        }
    }
}
