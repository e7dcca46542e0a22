/*
 * Represents a decoded barcode as a closed set of variants. Each variant keeps the raw decoded
 * string and its format, plus fields parsed for its kind of content. Each variant fixes its kind
 * to one BarcodeKind value, so callers can branch on kind or match the sealed type exhaustively.
 * primaryText derives one display string from the variant's fields each time it is read.
 */
package com.ralmelin.qrcode.domain.model

sealed interface ParsedBarcode {

    /**
     * The decoded string as read, before parsing; Contact and PlainText fall back to it for
     * display.
     */
    val raw: String
    val format: String
    val kind: BarcodeKind

    /** A short human title: the URL, Wi-Fi SSID, contact name, etc. */
    val primaryText: String

    data class Link(
        override val raw: String,
        override val format: String,
        val url: String,
        val title: String? = null,
    ) : ParsedBarcode {
        /**
         * Declared in the class body, not the constructor, so kind is left out of equals,
         * hashCode, toString and copy; two variants compare by their fields alone.
         */
        override val kind: BarcodeKind = BarcodeKind.LINK
        /**
         * Shows the url even when a title is set.
         */
        override val primaryText: String get() = url
    }

    data class Wifi(
        override val raw: String,
        override val format: String,
        val ssid: String,
        val password: String,
        val encryption: WifiEncryption,
        val hidden: Boolean = false,
    ) : ParsedBarcode {
        override val kind: BarcodeKind = BarcodeKind.WIFI
        override val primaryText: String get() = ssid
    }

    data class Contact(
        override val raw: String,
        override val format: String,
        val name: String,
        val organization: String?,
        val title: String?,
        val phones: List<String>,
        val emails: List<String>,
        val addresses: List<String>,
        val urls: List<String>,
    ) : ParsedBarcode {
        override val kind: BarcodeKind = BarcodeKind.CONTACT
        /**
         * Falls back in order: a blank name such as "  " gives the first phone, and with no phones
         * the raw payload.
         */
        override val primaryText: String get() = name.ifBlank { phones.firstOrNull() ?: raw }
    }

    data class Event(
        override val raw: String,
        override val format: String,
        val title: String,
        val location: String?,
        val description: String?,
        val startMillis: Long?,
        val endMillis: Long?,
    ) : ParsedBarcode {
        override val kind: BarcodeKind = BarcodeKind.EVENT
        override val primaryText: String get() = title
    }

    data class Email(
        override val raw: String,
        override val format: String,
        val address: String,
        val subject: String?,
        val body: String?,
    ) : ParsedBarcode {
        override val kind: BarcodeKind = BarcodeKind.EMAIL
        override val primaryText: String get() = address
    }

    data class PlainText(
        override val raw: String,
        override val format: String,
        val looksLikeUrl: Boolean = false,
    ) : ParsedBarcode {
        /**
         * Stays TEXT even when looksLikeUrl is true.
         */
        override val kind: BarcodeKind = BarcodeKind.TEXT
        override val primaryText: String get() = raw
    }

    data class Geo(
        override val raw: String,
        override val format: String,
        val latitude: Double,
        val longitude: Double,
        val query: String?,
    ) : ParsedBarcode {
        override val kind: BarcodeKind = BarcodeKind.GEO
        /**
         * With no query, latitude 59.3293 and longitude 18.0686 give "59.32930, 18.06860"; format
         * uses the default locale, so the decimal separator can differ. An empty query is shown as
         * is.
         */
        override val primaryText: String
            get() = query ?: "%.5f, %.5f".format(latitude, longitude)
    }

    data class Phone(
        override val raw: String,
        override val format: String,
        val number: String,
    ) : ParsedBarcode {
        override val kind: BarcodeKind = BarcodeKind.PHONE
        override val primaryText: String get() = number
    }

    data class Sms(
        override val raw: String,
        override val format: String,
        val number: String,
        val message: String?,
    ) : ParsedBarcode {
        override val kind: BarcodeKind = BarcodeKind.SMS
        override val primaryText: String get() = number
    }

    data class Product(
        override val raw: String,
        override val format: String,
        val code: String,
    ) : ParsedBarcode {
        override val kind: BarcodeKind = BarcodeKind.PRODUCT
        override val primaryText: String get() = code
    }
}
