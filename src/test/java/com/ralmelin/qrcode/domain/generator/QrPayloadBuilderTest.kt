/*
 * Checks the exact payload QrPayloadBuilder.build writes for every creatable content kind,
 * including trimming, escaping and encoding.
 */
package com.ralmelin.qrcode.domain.generator

import com.ralmelin.qrcode.domain.model.QrContent
import com.ralmelin.qrcode.domain.model.WifiEncryption
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * For example, Wi-Fi escapes ; and : with a backslash, and OPEN omits the password. Mailto and geo
 * percent-encode spaces and &. An event at 0 ms to 3 600 000 ms becomes 19700101T000000Z to
 * 19700101T010000Z.
 */
class QrPayloadBuilderTest {
    // The payload of each creatable kind, with its escaping.
    @Test
    fun payloads() = mapOf(
        QrContent.Url(" example.com/a ") to "https://example.com/a",
        QrContent.Text(" hi ") to "hi",
        QrContent.Wifi("Home;Net", "pa:ss", WifiEncryption.WPA, hidden = true) to "WIFI:T:WPA;S:Home\\;Net;P:pa\\:ss;H:true;;",
        QrContent.Wifi("Cafe", "unused", WifiEncryption.OPEN) to "WIFI:T:nopass;S:Cafe;;",
        QrContent.Contact("Ann", "Lee", phone = "+1 2") to
            "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Ann;;;\r\nFN:Ann Lee\r\nTEL;TYPE=CELL:+1 2\r\nEND:VCARD",
        QrContent.Email("a@b.c", "Hi there", "x&y") to "mailto:a@b.c?subject=Hi%20there&body=x%26y",
        QrContent.Sms("123", "yo") to "SMSTO:123:yo",
        QrContent.Phone(" 123 ") to "tel:123",
        QrContent.Geo("1.5", "-2", "Big Hall") to "geo:1.5,-2?q=Big%20Hall",
        QrContent.Event("Party", "Hall, 2", startMillis = 0L, endMillis = 3_600_000L) to
            "BEGIN:VEVENT\r\nSUMMARY:Party\r\nLOCATION:Hall\\, 2\r\nDTSTART:19700101T000000Z\r\nDTEND:19700101T010000Z\r\nEND:VEVENT",
    ).forEach { (content, payload) -> assertEquals(payload, QrPayloadBuilder.build(content)) }
}
