/*
 * Round-trip tests: each QrContent is written with QrPayloadBuilder, read back with
 * RawPayloadParser using format "QR" and the content's kind, and compared with the ParsedBarcode
 * the test expects.
 */
package com.ralmelin.qrcode.history

import com.ralmelin.qrcode.domain.generator.QrPayloadBuilder
import com.ralmelin.qrcode.domain.model.ParsedBarcode
import com.ralmelin.qrcode.domain.model.QrContent
import com.ralmelin.qrcode.domain.model.WifiEncryption
import com.ralmelin.qrcode.domain.parser.RawPayloadParser
import org.junit.Assert.assertEquals
import org.junit.Test

class RawPayloadParserTest {
    /**
     * The expected value is built from the generated raw string, so a test states only the parsed
     * fields and never repeats the payload text.
     */
    private fun check(c: QrContent, expected: (String) -> ParsedBarcode) {
        val raw = QrPayloadBuilder.build(c)
        assertEquals(expected(raw), RawPayloadParser.parse(raw, "QR", c.kind))
    }

    /** What QrPayloadBuilder writes for each creatable kind parses back to the same fields. */
    @Test
    fun readsBackEveryCreatableKind() {
        check(QrContent.Url("a.io/x")) { ParsedBarcode.Link(it, "QR", "https://a.io/x") }
        check(QrContent.Text("hi there")) { ParsedBarcode.PlainText(it, "QR", false) }
        // The SSID and password hold ;, :, a comma and a quote, so the parser has to undo every
        // escape the builder adds.
        check(QrContent.Wifi("My;Net", "p:w,\"", WifiEncryption.WEP, true)) {
            ParsedBarcode.Wifi(it, "QR", "My;Net", "p:w,\"", WifiEncryption.WEP, true)
        }
        check(QrContent.Wifi("Cafe", "x", WifiEncryption.OPEN)) {
            // An OPEN network is written without a password, so it reads back as an empty string.
            ParsedBarcode.Wifi(it, "QR", "Cafe", "", WifiEncryption.OPEN)
        }
        // The first and last names come back joined as "Ada Love". Phone, email, address and URL
        // each come back as a one-item list, and the address keeps its embedded newline.
        check(QrContent.Contact("Ada", "Love", "A, B", "CTO", "+44 1", "a@b.io", "https://a.io", "1 St,\nLondon")) {
            ParsedBarcode.Contact(
                it, "QR", "Ada Love", "A, B", "CTO", listOf("+44 1"), listOf("a@b.io"),
                listOf("1 St,\nLondon"), listOf("https://a.io"),
            )
        }
        // With only a last name, the name is just "Love", and every list is empty.
        check(QrContent.Contact(lastName = "Love")) {
            ParsedBarcode.Contact(it, "QR", "Love", null, null, listOf(), listOf(), listOf(), listOf())
        }
        check(QrContent.Email("a@b.io", "Hi & bye", "x=1+2")) { ParsedBarcode.Email(it, "QR", "a@b.io", "Hi & bye", "x=1+2") }
        check(QrContent.Sms("+123", "see: you")) { ParsedBarcode.Sms(it, "QR", "+123", "see: you") }
        check(QrContent.Phone("+1 555")) { ParsedBarcode.Phone(it, "QR", "+1 555") }
        // Latitude and longitude come back as doubles, and the query keeps its accent and
        // ampersand after URL encoding.
        check(QrContent.Geo("48.85", "-2.5", "Café & co")) { ParsedBarcode.Geo(it, "QR", 48.85, -2.5, "Café & co") }
        // The event round-trips text with ;, a comma and a newline, and its millisecond times stay
        // exact.
        check(QrContent.Event("Talk", "Room, 1", "Bring;\nnotes", 1_700_000_000_000, 1_700_003_600_000)) {
            ParsedBarcode.Event(it, "QR", "Talk", "Room, 1", "Bring;\nnotes", 1_700_000_000_000, 1_700_003_600_000)
        }
    }
}
