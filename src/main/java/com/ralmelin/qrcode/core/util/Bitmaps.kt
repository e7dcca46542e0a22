package com.ralmelin.qrcode.core.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads picked images (logo, background photo) downsampled to a modest size. */
object Bitmaps {
    private const val MAX_SIDE = 1024

    /** The image at [uri], its long side at most about [MAX_SIDE] px; null when it cannot be read. */
    suspend fun load(context: Context, uri: Uri): Bitmap? = withContext(Dispatchers.IO) {
        runCatching {
            val resolver = context.contentResolver
            // First pass reads only the bounds, to pick a power-of-two sample size.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // This pass decodes no pixels, it only fills outWidth and outHeight. If the stream is
            // null they stay unset and the sample stays 1.
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            var sample = 1
            // Example: 4000×3000 gives 4000, then 2000, then 1000 ≤ 1024, so the sample is 4 and
            // the result about 1000×750.
            while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
            val options = BitmapFactory.Options().apply { inSampleSize = sample }
            // The stream is opened again because the first one was consumed. A null stream or
            // undecodable data gives null.
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        }.getOrNull()
    }
}
