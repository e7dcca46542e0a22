package com.ralmelin.qrcode.domain.model

/**
 * Visual styling for a generated QR code. Independent from the encoded value.
 */
data class QrDesign(
    val moduleShape: ModuleShape = ModuleShape.ROUNDED,
    val eyeShape: EyeShape = EyeShape.ROUNDED,
    /** Foreground modules + finder patterns, ARGB. */
    val foreground: Int = 0xFF14118C.toInt(),
    /** If non-null, finder patterns + module gradient go from [foreground] to this. */
    val foregroundEnd: Int? = null,
    val background: Int = 0xFFFFFFFF.toInt(),
    /** Centre logo size as a fraction of the QR width. */
    val logoScale: Float = 0.20f,
    /** Opacity of the plain background scrim behind the logo (0..1). */
    val backgroundScrim: Float = 0.88f,
    /** Quiet-zone in modules preserved around the artwork. */
    val quietZone: Int = 3,
) {
    /**
     * A gradient is drawn only when an end colour is set; the start is always foreground.
     */
    val isGradient: Boolean get() = foregroundEnd != null

    companion object {
        /**
         * Pure black on white with square shapes, the style most likely to scan reliably.
         */
        val Classic = QrDesign(
            moduleShape = ModuleShape.SQUARE, eyeShape = EyeShape.SQUARE,
            foreground = 0xFF000000.toInt(), background = 0xFFFFFFFF.toInt(),
        )
        val Rounded = QrDesign() // defaults: rounded modules + rounded eyes, dark on white
        /**
         * Keeps the default colours and only changes module and eye shapes.
         */
        val Dots = QrDesign(
            moduleShape = ModuleShape.DOT, eyeShape = EyeShape.CIRCLE,
        )
        /**
         * Gradient presets leave background at the default white.
         */
        val Sunset = QrDesign(
            moduleShape = ModuleShape.ROUNDED, eyeShape = EyeShape.LEAF,
            foreground = 0xFFEA580C.toInt(), foregroundEnd = 0xFFDB2777.toInt(),
        )
        val Ocean = QrDesign(
            moduleShape = ModuleShape.DOT, eyeShape = EyeShape.ROUNDED,
            foreground = 0xFF0EA5E9.toInt(), foregroundEnd = 0xFF4F46E5.toInt(),
        )
        /**
         * Inverted colours: white modules on a dark background, so readers must cope with
         * light-on-dark codes.
         */
        val Ink = QrDesign(
            moduleShape = ModuleShape.ROUNDED,
            eyeShape = EyeShape.ROUNDED,
            foreground = 0xFFFFFFFF.toInt(), background = 0xFF121218.toInt(),
        )

        /** Named preset designs. */
        val presets: List<Pair<String, QrDesign>> = listOf(
            "Classic" to Classic,
            "Rounded" to Rounded,
            "Dots" to Dots,
            "Sunset" to Sunset,
            "Ocean" to Ocean,
            "Ink" to Ink,
        )
    }
}
