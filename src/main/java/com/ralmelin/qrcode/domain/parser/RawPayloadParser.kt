/*
 * Turns a raw barcode string into a ParsedBarcode by testing case-insensitive scheme prefixes in a
 * fixed order, then falling back on the caller's kind and a URL check. Each prefix branch passes
 * the string to a private parser that pulls out fields with substring and split calls. Missing
 * fields become empty strings, nulls, zero coordinates or empty lists. The vCard and vEvent
 * parsers share line lookup and backslash unescaping, and the mailto and geo parsers share percent
 * decoding.
 */
package com.ralmelin.qrcode.domain.parser

import com.ralmelin.qrcode.domain.model.BarcodeKind
import com.ralmelin.qrcode.domain.model.ParsedBarcode
import com.ralmelin.qrcode.domain.model.WifiEncryption

import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Fallback parsing of a barcode from its raw string. */
object RawPayloadParser {

    /**
     * Prefix checks come before the kind checks, so a string starting with WIFI: is parsed as
     * Wi-Fi whatever kind says.
     */
    fun parse(raw: String, format: String, kind: BarcodeKind): ParsedBarcode = when {
        raw.startsWith("WIFI:", ignoreCase = true) -> parseWifi(raw, format)
        raw.startsWith("mailto:", ignoreCase = true) -> parseMailto(raw, format)
        raw.startsWith("SMSTO:", ignoreCase = true) -> parseSmsto(raw, format)
        raw.startsWith("tel:", ignoreCase = true) -> ParsedBarcode.Phone(raw, format, raw.substring(4))
        raw.startsWith("geo:", ignoreCase = true) -> parseGeo(raw, format)
        raw.startsWith("BEGIN:VCARD", ignoreCase = true) -> parseVCard(raw, format)
        raw.startsWith("BEGIN:VEVENT", ignoreCase = true) -> parseVEvent(raw, format)
        kind == BarcodeKind.LINK || UrlSafety.looksLikeUrl(raw) -> {
            if (kind == BarcodeKind.TEXT) ParsedBarcode.PlainText(raw, format, looksLikeUrl = true)
            else ParsedBarcode.Link(raw, format, raw)
        }
        // PRODUCT is reached only when no prefix matched and the string did not look like a URL.
        kind == BarcodeKind.PRODUCT -> ParsedBarcode.Product(raw, format, raw)
        else -> ParsedBarcode.PlainText(raw, format, false)
    }

    // ---- Wi-Fi ----
    private fun parseWifi(raw: String, format: String): ParsedBarcode {
        val body = raw.removePrefix("WIFI:").removePrefix("wifi:")
        val fields = splitEscaped(body)
        // Only nopass and WEP are told apart; an absent or other T value, such as WPA2, maps to
        // WPA. An absent H gives hidden false.
        val type = fields["T"].orEmpty()
        val enc = when {
            type.equals("nopass", true) -> WifiEncryption.OPEN
            type.equals("WEP", true) -> WifiEncryption.WEP
            else -> WifiEncryption.WPA
        }
        return ParsedBarcode.Wifi(
            raw = raw, format = format,
            ssid = fields["S"].orEmpty(),
            password = fields["P"].orEmpty(),
            encryption = enc,
            hidden = fields["H"].equals("true", true)
        )
    }

    /** Split a Wi-Fi field string on unescaped ';' and parse KEY:VALUE pairs. */
    private fun splitEscaped(body: String): Map<String, String> {
        // A backslash copies the next character literally, so "S:a\;b;P:x;;" yields S="a;b" and
        // P="x". Keys are uppercased and values split at the first colon, so "P:a:b" gives "a:b".
        // Parts with no key before a colon are dropped, and a repeated key keeps its last value.
        val out = mutableMapOf<String, String>()
        var current = StringBuilder()
        val parts = mutableListOf<String>()
        var i = 0
        while (i < body.length) {
            val c = body[i]
            if (c == '\\' && i + 1 < body.length) {
                current.append(body[i + 1]); i++
            } else if (c == ';') {
                parts.add(current.toString()); current = StringBuilder()
            } else current.append(c)
            i++
        }
        // Keeps a final field that has no trailing ';'.
        if (current.isNotEmpty()) parts.add(current.toString())
        parts.filter { it.isNotBlank() }.forEach { p ->
            val idx = p.indexOf(':')
            if (idx > 0) out[p.substring(0, idx).uppercase()] = p.substring(idx + 1)
        }
        return out
    }

    private fun parseMailto(raw: String, format: String): ParsedBarcode {
        val body = raw.removePrefix("mailto:").removePrefix("MAILTO:")
        val addr = body.substringBefore('?')
        val query = body.substringAfter('?', "")
        // Keys are matched case-sensitively, so only lowercase subject and body are read. Values
        // are percent-decoded, but the address is not. An empty query splits to one blank entry,
        // which is dropped.
        val params = query.split('&').mapNotNull { kv ->
            val k = kv.substringBefore('=', "")
            val v = kv.substringAfter('=', "")
            if (k.isBlank()) null else k to decode(v)
        }.toMap()
        return ParsedBarcode.Email(raw, format, addr, params["subject"], params["body"])
    }

    private fun parseSmsto(raw: String, format: String): ParsedBarcode {
        // Skips the six characters of "SMSTO:". "SMSTO:123:hi:there" gives number "123" and
        // message "hi:there", and a blank message becomes null.
        val body = raw.substring(6)
        val number = body.substringBefore(':')
        val message = body.substringAfter(':', "").takeIf { it.isNotBlank() }
        return ParsedBarcode.Sms(raw, format, number, message)
    }

    private fun parseGeo(raw: String, format: String): ParsedBarcode {
        // "geo:1.5,2.5?q=Cafe" gives lat 1.5, lon 2.5 and query "Cafe". Unparseable coordinates
        // default to 0.0.
        val body = raw.substring(4)
        val coords = body.substringBefore('?').split(',')
        val lat = coords.getOrNull(0)?.toDoubleOrNull() ?: 0.0
        val lon = coords.getOrNull(1)?.toDoubleOrNull() ?: 0.0
        val q = body.substringAfter("?q=", "").let { if (it.isBlank()) null else decode(it) }
        return ParsedBarcode.Geo(raw, format, lat, lon, q)
    }

    private fun parseVCard(raw: String, format: String): ParsedBarcode {
        val lines = raw.lines().map { it.trim() }
        // Returns the first line starting with the prefix, cut after its first colon and
        // unescaped, or null if blank.
        fun value(prefix: String) = lines.firstOrNull { it.startsWith(prefix, true) }
            ?.substringAfter(':')?.let { unescapeVCard(it) }?.takeIf { it.isNotBlank() }

        // With "N:Doe;Jane" and no FN line, name becomes "Jane Doe".
        val n = value("N:")?.split(';').orEmpty()
        val fn = value("FN:")
        // Fall back to the second and first structured name parts
        val name = fn ?: listOfNotNull(n.getOrNull(1), n.getOrNull(0))
            .filter { it.isNotBlank() }.joinToString(" ")
        val org = value("ORG:")
        val title = value("TITLE:")
        // The text after the first colon drops parameters, so "TEL;TYPE=CELL:123" gives "123".
        val phones = lines.filter { it.startsWith("TEL", true) }.map { it.substringAfter(':') }
        val emails = lines.filter { it.startsWith("EMAIL", true) }.map { it.substringAfter(':') }
        // Semicolons, escaped ones included, turn into spaces, so an empty "ADR:;;;;" trims to
        // blank and is dropped.
        val addresses = lines.filter { it.startsWith("ADR", true) }
            .map { unescapeVCard(it.substringAfter(':')).replace(";", " ").trim() }
            .filter { it.isNotBlank() }
        val urls = lines.filter { it.startsWith("URL:", true) }.map { it.substringAfter(':') }
        return ParsedBarcode.Contact(raw, format, name, org, title, phones, emails, addresses, urls)
    }

    private fun parseVEvent(raw: String, format: String): ParsedBarcode {
        val lines = raw.lines().map { it.trim() }
        fun value(prefix: String) = lines.firstOrNull { it.startsWith(prefix, true) }
            ?.substringAfter(':')?.let { unescapeVCard(it) }?.takeIf { it.isNotBlank() }
        // Only the form yyyyMMdd'T'HHmmss'Z' parses, and other forms give null. A missing SUMMARY
        // gives the title "Event".
        val start = value("DTSTART:")?.let(::parseUtc)
        val end = value("DTEND:")?.let(::parseUtc)
        return ParsedBarcode.Event(
            raw, format,
            title = value("SUMMARY:") ?: "Event",
            location = value("LOCATION:"),
            description = value("DESCRIPTION:"),
            startMillis = start, endMillis = end
        )
    }

    /** Parse a UTC date stamp; null if it can't be parsed. */
    private fun parseUtc(value: String): Long? = runCatching {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe and
        // must not be shared.
        val df = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        df.parse(value)?.time
    }.getOrNull()

    private fun unescapeVCard(value: String): String =
        value.replace("\\n", "\n")
            .replace("\\,", ",")
            .replace("\\;", ";")
            .replace("\\\\", "\\")

    /**
     * URLDecoder turns "a%20b" into "a b" and '+' into a space. A malformed escape throws, and the
     * input is then returned unchanged.
     */
    private fun decode(value: String): String = runCatching {
        URLDecoder.decode(value, "UTF-8")
    }.getOrDefault(value)
}
