// Stand-in for ML Kit's barcode scanning API, built on ZXing for this build: only the members the app reads.
package com.google.mlkit.vision.barcode.common

/** One detected code: its text, format, value type and the typed value for that type. */
class Barcode(
    val rawValue: String?,
    val displayValue: String?,
    val format: Int,
    val valueType: Int,
    val url: UrlBookmark? = null,
    val wifi: WiFi? = null,
    val contactInfo: ContactInfo? = null,
    val email: Email? = null,
    val sms: Sms? = null,
    val phone: Phone? = null,
    val geoPoint: GeoPoint? = null,
    val calendarEvent: CalendarEvent? = null,
) {
    class UrlBookmark(val title: String?, val url: String?)

    class WiFi(val ssid: String?, val password: String?, val encryptionType: Int) {
        companion object {
            const val TYPE_OPEN = 1
            const val TYPE_WPA = 2
            const val TYPE_WEP = 3
        }
    }

    class PersonName(val formattedName: String?, val first: String? = null, val last: String? = null)
    class Phone(val number: String?)
    class Email(val address: String?, val subject: String? = null, val body: String? = null)
    class Address(val addressLines: Array<String>)

    class ContactInfo(
        val name: PersonName?,
        val organization: String?,
        val title: String?,
        val phones: List<Phone>,
        val emails: List<Email>,
        val addresses: List<Address>,
        val urls: List<String>,
    )

    class Sms(val message: String?, val phoneNumber: String?)
    class GeoPoint(val lat: Double, val lng: Double)

    /** [month] is 1-based. */
    class CalendarDateTime(val year: Int, val month: Int, val day: Int, val hours: Int, val minutes: Int, val seconds: Int)

    class CalendarEvent(
        val summary: String?,
        val description: String?,
        val location: String?,
        val start: CalendarDateTime?,
        val end: CalendarDateTime?,
    )

    companion object {
        const val FORMAT_CODE_128 = 1
        const val FORMAT_CODE_39 = 2
        const val FORMAT_CODE_93 = 4
        const val FORMAT_CODABAR = 8
        const val FORMAT_DATA_MATRIX = 16
        const val FORMAT_EAN_13 = 32
        const val FORMAT_EAN_8 = 64
        const val FORMAT_ITF = 128
        const val FORMAT_QR_CODE = 256
        const val FORMAT_UPC_A = 512
        const val FORMAT_UPC_E = 1024
        const val FORMAT_PDF417 = 2048
        const val FORMAT_AZTEC = 4096

        const val TYPE_CONTACT_INFO = 1
        const val TYPE_EMAIL = 2
        const val TYPE_ISBN = 3
        const val TYPE_PHONE = 4
        const val TYPE_PRODUCT = 5
        const val TYPE_SMS = 6
        const val TYPE_TEXT = 7
        const val TYPE_URL = 8
        const val TYPE_WIFI = 9
        const val TYPE_GEO = 10
        const val TYPE_CALENDAR_EVENT = 11
    }
}
