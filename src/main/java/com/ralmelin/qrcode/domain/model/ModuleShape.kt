package com.ralmelin.qrcode.domain.model

/** Shape of an individual data module inside the QR code. */
enum class ModuleShape { SQUARE, ROUNDED, DOT }
