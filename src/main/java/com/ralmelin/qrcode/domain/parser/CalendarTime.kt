package com.ralmelin.qrcode.domain.parser

import com.google.mlkit.vision.barcode.common.Barcode

import java.util.GregorianCalendar

/** Converts an ML Kit calendar date-time (1-based month) to millis, or null if that fails. */
object CalendarTime {
    fun toMillis(dt: Barcode.CalendarDateTime): Long? =
        runCatching {
            GregorianCalendar(
                dt.year, (dt.month - 1).coerceAtLeast(0), dt.day,
                dt.hours.coerceAtLeast(0), dt.minutes.coerceAtLeast(0), dt.seconds.coerceAtLeast(0)
            ).timeInMillis
        }.getOrNull()
}
