/*
 * Each public function switches to the IO dispatcher and wraps its work in runCatching, so any
 * exception comes back as null, including a failed !! check inside insert. savePng and savePdf
 * both go through insert, which creates a MediaStore entry with a name, MIME type and folder and
 * then streams bytes into it. shareablePng instead writes a cache file and hands out a
 * FileProvider uri. pdf builds the whole PDF in memory from the bitmap's pixels.
 */
package com.ralmelin.qrcode.core.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.util.zip.DeflaterOutputStream

/**
 * Writes a rendered code out: PNG to Pictures/QR Codes, a one-page PDF to Downloads, or a PNG in
 * the cache for sharing. Each returns null on failure.
 */
object Exporter {
    /**
     * This has to equal the authority the FileProvider is registered under; otherwise
     * getUriForFile throws and shareablePng returns null.
     */
    private const val AUTHORITY = "com.ralmelin.qrcode.fileprovider"

    suspend fun savePng(context: Context, bitmap: Bitmap, name: String): Uri? = withContext(Dispatchers.IO) {
        runCatching {
            insert(
                context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "$name.png", "image/png",
                Environment.DIRECTORY_PICTURES + "/QR Codes",
            ) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }.getOrNull()
    }

    suspend fun savePdf(context: Context, bitmap: Bitmap, name: String): Uri? = withContext(Dispatchers.IO) {
        // MediaStore.Downloads and RELATIVE_PATH exist from API 29; below that this fails to null.
        runCatching {
            insert(
                context, MediaStore.Downloads.EXTERNAL_CONTENT_URI, "$name.pdf", "application/pdf",
                Environment.DIRECTORY_DOWNLOADS,
            ) { it.write(pdf(bitmap)) }
        }.getOrNull()
    }

    /** A PNG under cacheDir/shared, as a content uri of the app's FileProvider. */
    suspend fun shareablePng(context: Context, bitmap: Bitmap, name: String): Uri? = withContext(Dispatchers.IO) {
        runCatching {
            // A file of the same name already in cache/shared is overwritten, so repeated shares
            // under one name reuse a single file.
            val file = File(File(context.cacheDir, "shared").apply { mkdirs() }, "$name.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            FileProvider.getUriForFile(context, AUTHORITY, file)
        }.getOrNull()
    }

    private fun insert(
        context: Context,
        collection: Uri,
        displayName: String,
        mime: String,
        relativePath: String,
        write: (OutputStream) -> Unit,
    ): Uri {
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, mime)
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
        }
        // A null from insert or from openOutputStream becomes a NullPointerException here, which
        // the callers' runCatching turns into null.
        val uri = resolver.insert(collection, values)!!
        resolver.openOutputStream(uri)!!.use(write)
        return uri
    }

    /**
     * A minimal PDF 1.4: an A4 page with the bitmap centred, 420 pt wide, as one Flate-compressed
     * RGB image. PdfDocument is not used because it does not run under Robolectric.
     */
    private fun pdf(bitmap: Bitmap): ByteArray {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
        val rgb = ByteArray(w * h * 3)
        // Each ARGB int becomes three bytes. toByte keeps the low 8 bits, so 0xFF336699 yields
        // 0x33, 0x66, 0x99, and the alpha byte is dropped.
        pixels.forEachIndexed { i, p ->
            rgb[i * 3] = (p shr 16).toByte()
            rgb[i * 3 + 1] = (p shr 8).toByte()
            rgb[i * 3 + 2] = p.toByte()
        }
        // DeflaterOutputStream writes the zlib format that FlateDecode expects. use closes the
        // stream, so compression is finished before toByteArray is called.
        val image = ByteArrayOutputStream().also { o -> DeflaterOutputStream(o).use { it.write(rgb) } }.toByteArray()
        val dw = 420
        // The height keeps the bitmap's aspect ratio, using integer division. A 400×200 bitmap
        // gives 420×210 pt, placed at x = (595-420)/2 = 87 and y = (842-210)/2 = 316 on the
        // 595×842 page.
        val dh = dw * h / w
        val draw = "q $dw 0 0 $dh ${(595 - dw) / 2} ${(842 - dh) / 2} cm /Im0 Do Q".toByteArray()

        val out = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        // ISO-8859-1 writes one byte per character, so out.size() stays a true byte offset for the
        // xref table.
        fun text(s: String) = out.write(s.toByteArray(Charsets.ISO_8859_1))
        // Objects are numbered 1, 2, 3 and so on in call order. The fixed references below, 2 0 R
        // through 5 0 R, therefore rely on this exact sequence.
        fun obj(dict: String, stream: ByteArray? = null) {
            offsets += out.size()
            text("${offsets.size} 0 obj\n$dict\n")
            if (stream != null) { text("stream\n"); out.write(stream); text("\nendstream\n") }
            text("endobj\n")
        }
        text("%PDF-1.4\n")
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        obj("<< /Type /Pages /Kids [3 0 R] /Count 1 >>")
        obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /XObject << /Im0 4 0 R >> >> /Contents 5 0 R >>")
        obj(
            "<< /Type /XObject /Subtype /Image /Width $w /Height $h /ColorSpace /DeviceRGB " +
                "/BitsPerComponent 8 /Filter /FlateDecode /Length ${image.size} >>",
            image,
        )
        obj("<< /Length ${draw.size} >>", draw)
        val xref = out.size()
        // Every xref entry must be exactly 20 bytes, which is why each newline is preceded by a
        // space. Entry 0 is the head of the free list, so /Size is the object count plus one.
        text("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { text("${it.toString().padStart(10, '0')} 00000 n \n") }
        text("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toByteArray()
    }
}
