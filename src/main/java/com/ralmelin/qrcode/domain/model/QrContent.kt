/*
 * Models each QR payload kind as a data class whose fields all default to empty values, each tied
 * to one BarcodeKind and carrying its own validity rule. The companion lists the kinds the
 * generator offers and builds a blank payload for any kind. Every blank payload from empty reports
 * isValid false, so it needs filling in before it counts as valid.
 */
package com.ralmelin.qrcode.domain.model

/**
 * Strongly-typed payload for a QR code. Each variant knows how to validate
 * itself.
 */
sealed interface QrContent {
    /**
     * Link payloads use Url, whose kind is LINK, so kind names do not always match class names.
     */
    val kind: BarcodeKind
    fun isValid(): Boolean

    data class Text(val text: String = "") : QrContent {
        override val kind = BarcodeKind.TEXT
        /**
         * isNotBlank rejects whitespace-only input, so "  " is invalid.
         */
        override fun isValid(): Boolean = text.isNotBlank()
    }

    /** Generic / link QR. Valid when [url] is non-blank and contains a dot. */
    data class Url(val url: String = "") : QrContent {
        override val kind = BarcodeKind.LINK
        /**
         * "example.com" passes, but "localhost" fails for lack of a dot; no scheme is required.
         */
        override fun isValid(): Boolean = url.isNotBlank() && url.contains(".")
    }

    data class Wifi(
        val ssid: String = "",
        val password: String = "",
        val encryption: WifiEncryption = WifiEncryption.WPA,
        val hidden: Boolean = false,
    ) : QrContent {
        override val kind = BarcodeKind.WIFI
        /**
         * The password is required unless the network is OPEN, so ssid "Home" with WPA and an
         * empty password is invalid.
         */
        override fun isValid(): Boolean =
            ssid.isNotBlank() && (encryption == WifiEncryption.OPEN || password.isNotBlank())
    }

    data class Contact(
        val firstName: String = "",
        val lastName: String = "",
        val organization: String = "",
        val title: String = "",
        val phone: String = "",
        val email: String = "",
        val url: String = "",
        val address: String = "",
    ) : QrContent {
        override val kind = BarcodeKind.CONTACT
        /**
         * Any one of first name, last name or phone is enough; email or organization alone is not.
         */
        override fun isValid(): Boolean =
            firstName.isNotBlank() || lastName.isNotBlank() || phone.isNotBlank()
    }

    data class Email(
        val address: String = "",
        val subject: String = "",
        val body: String = "",
    ) : QrContent {
        override val kind = BarcodeKind.EMAIL
        /**
         * Only the address is checked, and any string containing "@" passes; subject and body may
         * be empty.
         */
        override fun isValid(): Boolean = address.contains("@")
    }

    data class Sms(
        val number: String = "",
        val message: String = "",
    ) : QrContent {
        override val kind = BarcodeKind.SMS
        override fun isValid(): Boolean = number.isNotBlank()
    }

    data class Phone(val number: String = "") : QrContent {
        override val kind = BarcodeKind.PHONE
        override fun isValid(): Boolean = number.isNotBlank()
    }

    data class Geo(
        val latitude: String = "",
        val longitude: String = "",
        val label: String = "",
    ) : QrContent {
        override val kind = BarcodeKind.GEO
        /**
         * "48.85" parses and passes, while "" or "N48" yields null and fails.
         */
        override fun isValid(): Boolean =
            latitude.toDoubleOrNull() != null && longitude.toDoubleOrNull() != null
    }

    data class Event(
        val title: String = "",
        val location: String = "",
        val description: String = "",
        val startMillis: Long? = null,
        val endMillis: Long? = null,
    ) : QrContent {
        override val kind = BarcodeKind.EVENT
        /**
         * endMillis may stay null; only title and start are required.
         */
        override fun isValid(): Boolean = title.isNotBlank() && startMillis != null
    }

    companion object {
        /**
         * Kinds the in-app generator can create.
         */
        val creatable: List<BarcodeKind> = listOf(
            BarcodeKind.LINK, BarcodeKind.TEXT, BarcodeKind.WIFI, BarcodeKind.CONTACT,
            BarcodeKind.EMAIL, BarcodeKind.SMS, BarcodeKind.PHONE, BarcodeKind.GEO,
            BarcodeKind.EVENT,
        )

        /** A blank content object for [kind]. PRODUCT maps to Text. */
        fun empty(kind: BarcodeKind): QrContent = when (kind) {
            // The when has no else branch, so adding a BarcodeKind value needs a new branch here
            // to compile.
            BarcodeKind.TEXT -> Text()
            BarcodeKind.LINK -> Url()
            BarcodeKind.WIFI -> Wifi()
            BarcodeKind.CONTACT -> Contact()
            BarcodeKind.EMAIL -> Email()
            BarcodeKind.SMS -> Sms()
            BarcodeKind.PHONE -> Phone()
            BarcodeKind.GEO -> Geo()
            BarcodeKind.EVENT -> Event()
            BarcodeKind.PRODUCT -> Text()
        }
    }
}
