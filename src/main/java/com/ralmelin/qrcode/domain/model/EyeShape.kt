package com.ralmelin.qrcode.domain.model

/** Shape of the three corner "eye" finder patterns. */
enum class EyeShape { SQUARE, ROUNDED, CIRCLE, LEAF }
