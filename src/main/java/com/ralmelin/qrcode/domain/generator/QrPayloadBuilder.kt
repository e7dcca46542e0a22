/*
 * Turns each QrContent variant into the string a QR code carries: build dispatches on the variant,
 * writing Wi-Fi, mailto, SMSTO, tel and geo strings inline and handing contacts and events to the
 * vCard and VEVENT builders. Free text goes through the escaper for its target format: Wi-Fi
 * escaping, vCard escaping or percent-encoding.
 */
package com.ralmelin.qrcode.domain.generator

import com.ralmelin.qrcode.domain.model.QrContent
import com.ralmelin.qrcode.domain.model.WifiEncryption
import com.ralmelin.qrcode.domain.parser.UrlSafety
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Builds QR-code payload strings from structured [QrContent]. */
object QrPayloadBuilder {

    fun build(content: QrContent): String = when (content) {
        is QrContent.Text -> content.text.trim()
        is QrContent.Url -> UrlSafety.normalize(content.url)
        is QrContent.Wifi -> buildString {
            // Open networks use the nopass token, which also suppresses the P: field below.
            val t = when (content.encryption) {
                WifiEncryption.OPEN -> "nopass"
                WifiEncryption.WEP -> "WEP"
                WifiEncryption.WPA -> "WPA"
            }
            append("WIFI:T:").append(t).append(";S:").append(escapeWifi(content.ssid))
            if (content.encryption != WifiEncryption.OPEN) {
                append(";P:").append(escapeWifi(content.password))
            }
            if (content.hidden) append(";H:true")
            append(";;")
        }
        is QrContent.Contact -> buildVCard(content)
        is QrContent.Email -> buildString {
            append("mailto:").append(content.address.trim())
            val params = buildList {
                if (content.subject.isNotBlank()) add("subject=" + encode(content.subject))
                if (content.body.isNotBlank()) add("body=" + encode(content.body))
            }
            if (params.isNotEmpty()) append("?").append(params.joinToString("&"))
        }
        is QrContent.Sms -> if (content.message.isBlank()) {
            "SMSTO:" + content.number.trim()
        } else {
            "SMSTO:" + content.number.trim() + ":" + content.message
        }
        is QrContent.Phone -> "tel:" + content.number.trim()
        is QrContent.Geo -> buildString {
            append("geo:").append(content.latitude.trim()).append(",").append(content.longitude.trim())
            if (content.label.isNotBlank()) append("?q=").append(encode(content.label))
        }
        is QrContent.Event -> buildVEvent(content)
    }

    private fun buildVCard(c: QrContent.Contact): String = buildString {
        append("BEGIN:VCARD\r\nVERSION:3.0\r\n")
        append("N:").append(escapeVCard(c.lastName)).append(";")
            .append(escapeVCard(c.firstName)).append(";;;\r\n")
        // FN joins the non-blank names, so first "Ann" with a blank last name gives "Ann", and
        // both blank omits FN while N: is still written.
        val full = listOf(c.firstName, c.lastName).filter { it.isNotBlank() }.joinToString(" ")
        if (full.isNotBlank()) append("FN:").append(escapeVCard(full)).append("\r\n")
        if (c.organization.isNotBlank()) append("ORG:").append(escapeVCard(c.organization)).append("\r\n")
        if (c.title.isNotBlank()) append("TITLE:").append(escapeVCard(c.title)).append("\r\n")
        if (c.phone.isNotBlank()) append("TEL;TYPE=CELL:").append(c.phone.trim()).append("\r\n")
        if (c.email.isNotBlank()) append("EMAIL:").append(c.email.trim()).append("\r\n")
        if (c.url.isNotBlank()) append("URL:").append(c.url.trim()).append("\r\n")
        if (c.address.isNotBlank()) append("ADR;TYPE=HOME:;;").append(escapeVCard(c.address)).append(";;;;\r\n")
        append("END:VCARD")
    }

    private fun buildVEvent(e: QrContent.Event): String = buildString {
        append("BEGIN:VEVENT\r\n")
        append("SUMMARY:").append(escapeVCard(e.title)).append("\r\n")
        if (e.location.isNotBlank()) append("LOCATION:").append(escapeVCard(e.location)).append("\r\n")
        if (e.description.isNotBlank()) append("DESCRIPTION:").append(escapeVCard(e.description)).append("\r\n")
        // Start and end are each optional and written only when non-null, converted to UTC by utc.
        e.startMillis?.let { append("DTSTART:").append(utc(it)).append("\r\n") }
        e.endMillis?.let { append("DTEND:").append(utc(it)).append("\r\n") }
        append("END:VEVENT")
    }

    private fun utc(millis: Long): String {
        // A fresh formatter is made on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between callers.
        val f = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US)
        f.timeZone = TimeZone.getTimeZone("UTC")
        return f.format(Date(millis))
    }

    private fun escapeWifi(value: String): String {
        val out = StringBuilder()
        for (ch in value) {
            // Backslash, semicolon, comma, colon and double quote each get a backslash prefix, so
            // SSID a;b becomes a\;b and cannot end the S: field early.
            if (ch == '\\' || ch == ';' || ch == ',' || ch == ':' || ch == '"') out.append('\\')
            out.append(ch)
        }
        return out.toString()
    }

    /**
     * Backslashes are doubled first so the escapes added by later replacements are not doubled
     * again; a;b,c becomes a\;b\,c.
     */
    private fun escapeVCard(value: String): String =
        value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n")

    /**
     * URLEncoder writes spaces as +; these become %20, while a real + in the input was already
     * encoded as %2B, so the two stay distinct.
     */
    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8").replace("+", "%20")
}
