/*
 * Turns an ML Kit Barcode into a ParsedBarcode by switching on its value type. It reads the raw
 * text and a format label once, then fills the typed fields for that type. Blank optional fields
 * become null, and missing required text becomes an empty string. Any type that is not handled, or
 * that lacks its typed payload, becomes PlainText. The object keeps no state, so calls are
 * independent.
 */
package com.ralmelin.qrcode.domain.parser

import com.google.mlkit.vision.barcode.common.Barcode
import com.ralmelin.qrcode.domain.model.ParsedBarcode
import com.ralmelin.qrcode.domain.model.WifiEncryption

/**
 * Pure mapping from an ML Kit [Barcode] to the domain [ParsedBarcode].
 */
object BarcodeParser {

    fun parse(barcode: Barcode): ParsedBarcode? {
        // rawValue is preferred and displayValue is the fallback. If both are null, the whole
        // parse returns null, which is the only null result.
        val raw = barcode.rawValue ?: barcode.displayValue ?: return null
        // Computed once and passed to every branch.
        val format = formatName(barcode.format)

        // Branches that use ?.let yield null when ML Kit supplies no typed payload. The trailing
        // elvis turns that null into PlainText, so those cases still produce a result.
        return when (barcode.valueType) {
            // Never falls back to PlainText. A missing url payload uses raw as the URL, and a
            // blank title becomes null.
            Barcode.TYPE_URL -> ParsedBarcode.Link(
                raw = raw,
                format = format,
                url = barcode.url?.url ?: raw,
                title = barcode.url?.title?.takeIf { it.isNotBlank() },
            )

            // The hidden flag comes from a case-insensitive search of raw. For example,
            // "WIFI:S:Home;T:WPA;P:x;H:true;;" gives true.
            Barcode.TYPE_WIFI -> barcode.wifi?.let { w ->
                ParsedBarcode.Wifi(
                    raw = raw,
                    format = format,
                    ssid = w.ssid ?: "",
                    password = w.password ?: "",
                    encryption = when (w.encryptionType) {
                        // Only the open and WEP constants are matched. Every other value,
                        // including unknown ones, maps to WPA.
                        Barcode.WiFi.TYPE_OPEN -> WifiEncryption.OPEN
                        Barcode.WiFi.TYPE_WEP -> WifiEncryption.WEP
                        else -> WifiEncryption.WPA
                    },
                    hidden = raw.contains("H:true", ignoreCase = true),
                )
            }

            // The name uses formattedName, or else first and last joined by a space, which is
            // empty if both are absent. Each address joins its lines with ", ", and blank results
            // are dropped.
            Barcode.TYPE_CONTACT_INFO -> barcode.contactInfo?.let { c ->
                ParsedBarcode.Contact(
                    raw = raw,
                    format = format,
                    name = c.name?.formattedName
                        ?: listOfNotNull(c.name?.first, c.name?.last).joinToString(" "),
                    organization = c.organization?.takeIf { it.isNotBlank() },
                    title = c.title?.takeIf { it.isNotBlank() },
                    phones = c.phones.mapNotNull { it.number?.takeIf { n -> n.isNotBlank() } },
                    emails = c.emails.mapNotNull { it.address?.takeIf { a -> a.isNotBlank() } },
                    addresses = c.addresses.map { addr ->
                        addr.addressLines.joinToString(", ")
                    }.filter { it.isNotBlank() },
                    urls = c.urls.filter { it.isNotBlank() },
                )
            }

            // A missing address becomes an empty string, not null.
            Barcode.TYPE_EMAIL -> barcode.email?.let { e ->
                ParsedBarcode.Email(
                    raw = raw,
                    format = format,
                    address = e.address ?: "",
                    subject = e.subject?.takeIf { it.isNotBlank() },
                    body = e.body?.takeIf { it.isNotBlank() },
                )
            }

            Barcode.TYPE_SMS -> barcode.sms?.let { s ->
                ParsedBarcode.Sms(
                    raw = raw,
                    format = format,
                    number = s.phoneNumber ?: "",
                    message = s.message?.takeIf { it.isNotBlank() },
                )
            }

            // The number comes from the phone payload, or else from raw with a leading "tel:"
            // removed, so "tel:12345" gives "12345".
            Barcode.TYPE_PHONE -> ParsedBarcode.Phone(
                raw = raw,
                format = format,
                number = barcode.phone?.number ?: raw.removePrefix("tel:"),
            )

            // The query is the text after the first "?q=". For "geo:1,2?q=cafe" it is "cafe", and
            // an absent or blank query gives null.
            Barcode.TYPE_GEO -> barcode.geoPoint?.let { g ->
                ParsedBarcode.Geo(
                    raw = raw,
                    format = format,
                    latitude = g.lat,
                    longitude = g.lng,
                    query = raw.substringAfter("?q=", "").ifBlank { null },
                )
            }

            // A blank or missing summary gives the title "Event". Start and end go through
            // CalendarTime.toMillis only when present.
            Barcode.TYPE_CALENDAR_EVENT -> barcode.calendarEvent?.let { ev ->
                ParsedBarcode.Event(
                    raw = raw,
                    format = format,
                    title = ev.summary?.takeIf { it.isNotBlank() } ?: "Event",
                    location = ev.location?.takeIf { it.isNotBlank() },
                    description = ev.description?.takeIf { it.isNotBlank() },
                    startMillis = ev.start?.let { CalendarTime.toMillis(it) },
                    endMillis = ev.end?.let { CalendarTime.toMillis(it) },
                )
            }

            // Product and ISBN codes both become Product, using displayValue when it exists.
            Barcode.TYPE_PRODUCT -> ParsedBarcode.Product(raw, format, barcode.displayValue ?: raw)

            Barcode.TYPE_ISBN -> ParsedBarcode.Product(raw, format, barcode.displayValue ?: raw)

            else -> ParsedBarcode.PlainText(raw, format, UrlSafety.looksLikeUrl(raw))
        } ?: ParsedBarcode.PlainText(raw, format, UrlSafety.looksLikeUrl(raw))
    }

    /**
     * Any format not listed here, including unknown values, gets the generic label "Barcode".
     */
    fun formatName(format: Int): String = when (format) {
        Barcode.FORMAT_QR_CODE -> "QR"
        Barcode.FORMAT_CODE_128 -> "Code 128"
        Barcode.FORMAT_CODE_39 -> "Code 39"
        Barcode.FORMAT_CODE_93 -> "Code 93"
        Barcode.FORMAT_CODABAR -> "Codabar"
        Barcode.FORMAT_DATA_MATRIX -> "Data Matrix"
        Barcode.FORMAT_EAN_13 -> "EAN-13"
        Barcode.FORMAT_EAN_8 -> "EAN-8"
        Barcode.FORMAT_ITF -> "ITF"
        Barcode.FORMAT_UPC_A -> "UPC-A"
        Barcode.FORMAT_UPC_E -> "UPC-E"
        Barcode.FORMAT_PDF417 -> "PDF417"
        Barcode.FORMAT_AZTEC -> "Aztec"
        else -> "Barcode"
    }
}
