package com.ralmelin.qrcode.domain.generator

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader

import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.ByteMatrix
import com.google.zxing.qrcode.encoder.Encoder
import com.ralmelin.qrcode.domain.model.EyeShape
import com.ralmelin.qrcode.domain.model.ModuleShape
import com.ralmelin.qrcode.domain.model.QrDesign

/**
 * Draws a styled QR code.
 *
 * The matrix is encoded with error-correction level **H** so that a centered logo
 * can be overlaid. Data modules are drawn in the design's module shape and the three
 * finder ("eye") patterns in the design's eye shape, inside a quiet zone of 1–8 modules.
 */
object QrRenderer {

    /** Upper bound for the logo's side as a fraction of the bitmap side. */
    const val MAX_LOGO_SCALE = 0.25f

    private const val FINDER = 7 // finder patterns are 7×7 modules

    /**
     * Render [payload] into a [sizePx]×[sizePx] bitmap styled by [design].
     *
     * @param logo optional centered image; only drawn if [design].logoScale > 0.
     * @param backgroundImage optional photo behind the modules; if present it is
     *   center-cropped to the square and then dimmed by [design].backgroundScrim so the
     *   dark modules stay readable.
     */
    fun render(
        payload: String,
        sizePx: Int,
        design: QrDesign,
        logo: Bitmap? = null,
        backgroundImage: Bitmap? = null,
    ): Bitmap {
        require(payload.isNotEmpty()) { "payload is empty" }

        val hints = mapOf(
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
            EncodeHintType.CHARACTER_SET to "UTF-8",
        )
        // Level H is passed both as the argument and in the hints. The CHARACTER_SET hint makes
        // non-ASCII payloads encode as UTF-8 bytes.
        val matrix = Encoder.encode(payload, ErrorCorrectionLevel.H, hints).matrix
            ?: error("QR encoding produced no matrix")

        val n = matrix.width
        // Clamped, so the quiet zone is always at least one module. Values outside 1–8 are
        // silently adjusted rather than rejected.
        val quiet = design.quietZone.coerceIn(1, 8)
        val symbolModules = n + quiet * 2
        // Module size in pixels is fractional on purpose. For example, a 25-module symbol with
        // quiet 4 gives 33 modules, so 1000 px yields a cell of about 30.3 px, and the symbol
        // fills the bitmap exactly.
        val cell = sizePx.toFloat() / symbolModules
        val origin = quiet * cell // top-left of the QR symbol within the bitmap

        val bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawBackground(canvas, sizePx, design, backgroundImage)

        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = design.foreground
            // The gradient spans the whole bitmap diagonally, so every module and eye shares one
            // continuous colour ramp rather than restarting per shape.
            design.foregroundEnd?.let { end ->
                shader = LinearGradient(
                    0f, 0f, sizePx.toFloat(), sizePx.toFloat(),
                    design.foreground, end, Shader.TileMode.CLAMP,
                )
            }
        }

        drawDataModules(canvas, matrix, n, cell, origin, design, fill)
        drawEye(canvas, origin, origin, cell, design, fill)                              // top-left
        // The finders sit at the three corners except bottom-right. Their offset is n - 7 modules
        // from the symbol origin, matching isFinder.
        drawEye(canvas, origin + (n - FINDER) * cell, origin, cell, design, fill)        // top-right
        drawEye(canvas, origin, origin + (n - FINDER) * cell, cell, design, fill)        // bottom-left

        if (logo != null && design.logoScale > 0f) {
            drawLogo(canvas, sizePx, design, logo)
        }
        return bitmap
    }

    private fun drawBackground(
        canvas: Canvas,
        sizePx: Int,
        design: QrDesign,
        backgroundImage: Bitmap?,
    ) {
        canvas.drawColor(design.background)
        if (backgroundImage == null) return

        val dst = Rect(0, 0, sizePx, sizePx)
        val src = centerCropSrc(backgroundImage, sizePx, sizePx)
        canvas.drawBitmap(backgroundImage, src, dst, Paint(Paint.FILTER_BITMAP_FLAG))

        // Dim with a wash of the background colour so data modules stay decodable.
        val scrim = Paint().apply {
            color = design.background
            // A scrim of 0.5 gives alpha 127. That wash of the background colour is drawn over the
            // photo before any modules.
            alpha = (design.backgroundScrim.coerceIn(0f, 1f) * 255).toInt()
        }
        canvas.drawRect(0f, 0f, sizePx.toFloat(), sizePx.toFloat(), scrim)
    }

    /** Source rect that center-crops [bmp] to the square target, preserving aspect ratio. */
    private fun centerCropSrc(bmp: Bitmap, outW: Int, outH: Int): Rect {
        val targetRatio = outW.toFloat() / outH.toFloat()
        val srcRatio = bmp.width.toFloat() / bmp.height.toFloat()
        // A wider-than-square source keeps its full height and trims the sides. Otherwise it keeps
        // its full width and trims top and bottom. For example, a 400×300 image with a square
        // target keeps 300 columns starting at x = 50.
        return if (srcRatio > targetRatio) {
            val keep = (bmp.height * targetRatio).toInt()
            val left = (bmp.width - keep) / 2
            Rect(left, 0, left + keep, bmp.height)
        } else {
            val keep = (bmp.width / targetRatio).toInt()
            val top = (bmp.height - keep) / 2
            Rect(0, top, bmp.width, top + keep)
        }
    }

    private fun drawDataModules(
        canvas: Canvas,
        matrix: ByteMatrix,
        n: Int,
        cell: Float,
        origin: Float,
        design: QrDesign,
        fill: Paint,
    ) {
        val radius = cell * 0.30f
        val dotRadius = cell * 0.42f
        // SQUARE modules are drawn a hair larger than the cell so adjacent rects overlap
        // and leave no hairline seams between neighbours.
        val squareOverlap = if (design.moduleShape == ModuleShape.SQUARE) 0.5f else 0f
        for (y in 0 until n) {
            for (x in 0 until n) {
                if (matrix[x, y].toInt() != 1) continue
                // Finder modules are skipped here because drawEye repaints them as styled shapes.
                // Drawing both would double-paint and blur the eye outline.
                if (isFinder(x, y, n)) continue
                val cx = origin + x * cell
                val cy = origin + y * cell
                when (design.moduleShape) {
                    ModuleShape.SQUARE -> canvas.drawRect(
                        cx, cy, cx + cell + squareOverlap, cy + cell + squareOverlap, fill,
                    )
                    ModuleShape.ROUNDED -> canvas.drawRoundRect(cx, cy, cx + cell, cy + cell, radius, radius, fill)
                    ModuleShape.DOT -> canvas.drawCircle(cx + cell / 2f, cy + cell / 2f, dotRadius, fill)
                }
            }
        }
    }

    /**
     * This is true for the three 7×7 corner blocks only. Separators and timing patterns are still
     * drawn as ordinary data modules.
     */
    private fun isFinder(x: Int, y: Int, n: Int): Boolean =
        (x < FINDER && y < FINDER) ||
            (x >= n - FINDER && y < FINDER) ||
            (x < FINDER && y >= n - FINDER)

    private fun drawEye(
        canvas: Canvas,
        left: Float,
        top: Float,
        cell: Float,
        design: QrDesign,
        fill: Paint,
    ) {
        val size = cell * FINDER
        val outer = RectF(left, top, left + size, top + size)
        val inner = RectF(left + cell, top + cell, left + size - cell, top + size - cell)
        // The pupil is the centre 3×3 modules: inset two cells from each edge of the 7-cell eye.
        val pupil = RectF(left + cell * 2, top + cell * 2, left + size - cell * 2, top + size - cell * 2)

        // Ring = outer eye region minus inner punched hole, using EVEN_ODD fill.
        val ring = Path().apply {
            // With EVEN_ODD, the area covered by both outer and inner shapes is left unfilled,
            // which leaves a one-module-wide ring. Both shapes use the same direction, so the
            // default winding rule would fill the hole.
            fillType = Path.FillType.EVEN_ODD
            addEyeShape(this, outer, design.eyeShape, cell, outerRing = true)
            addEyeShape(this, inner, design.eyeShape, cell, outerRing = false)
        }
        canvas.drawPath(ring, fill)

        val core = Path().apply { addEyeShape(this, pupil, design.eyeShape, cell, outerRing = false) }
        canvas.drawPath(core, fill)
    }

    private fun addEyeShape(
        path: Path,
        rect: RectF,
        shape: EyeShape,
        cell: Float,
        outerRing: Boolean,
    ) {
        when (shape) {
            EyeShape.SQUARE -> path.addRect(rect, Path.Direction.CW)
            EyeShape.ROUNDED -> {
                val r = if (outerRing) cell * 1.8f else cell * 1.2f
                path.addRoundRect(rect, r, r, Path.Direction.CW)
            }
            EyeShape.CIRCLE -> path.addOval(rect, Path.Direction.CW)
            EyeShape.LEAF -> {
                // Asymmetric "teardrop" — rounded on two opposite corners.
                val r = if (outerRing) cell * 2.4f else cell * 1.6f
                // The radii are x/y pairs for top-left, top-right, bottom-right, bottom-left. Only
                // top-left and bottom-right are rounded.
                val radii = floatArrayOf(r, r, 0f, 0f, r, r, 0f, 0f)
                path.addRoundRect(rect, radii, Path.Direction.CW)
            }
        }
    }

    private fun drawLogo(canvas: Canvas, sizePx: Int, design: QrDesign, logo: Bitmap) {
        // The logo is capped at 25% of the bitmap side. For example, with 1000 px and a scale of
        // 0.4, the side is 250 px, centred at 375.
        val scale = design.logoScale.coerceIn(0f, MAX_LOGO_SCALE)
        val side = sizePx * scale
        val left = (sizePx - side) / 2f
        val top = (sizePx - side) / 2f
        // The plate extends 14% of the logo side beyond each edge. For a 250 px logo, that is 35
        // px of padding, so the plate is about 320 px wide, all of it covering modules.
        val padding = side * 0.14f

        val plate = RectF(left - padding, top - padding, left + side + padding, top + side + padding)
        canvas.drawRoundRect(plate, side * 0.22f, side * 0.22f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = design.background
        })

        val dst = RectF(left, top, left + side, top + side)
        // A null source rect draws the entire logo, scaled to the square, so a non-square logo is
        // stretched.
        canvas.drawBitmap(logo, null, dst, Paint(Paint.FILTER_BITMAP_FLAG))
    }
}
