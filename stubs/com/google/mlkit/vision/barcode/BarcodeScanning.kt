// Stand-in for ML Kit's barcode scanning API, built on ZXing for this build: only the members the app calls.
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.client.result.AddressBookParsedResult
import com.google.zxing.client.result.CalendarParsedResult
import com.google.zxing.client.result.EmailAddressParsedResult
import com.google.zxing.client.result.GeoParsedResult
import com.google.zxing.client.result.ParsedResultType
import com.google.zxing.client.result.ResultParser
import com.google.zxing.client.result.SMSParsedResult
import com.google.zxing.client.result.TelParsedResult
import com.google.zxing.client.result.URIParsedResult
import com.google.zxing.client.result.WifiParsedResult
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.concurrent.Executors

/** The formats a scanner looks for, as Barcode.FORMAT_* values. */
class BarcodeScannerOptions private constructor(internal val formats: List<Int>) {
    class Builder {
        private var formats = listOf<Int>()

        fun setBarcodeFormats(format: Int, vararg moreFormats: Int): Builder =
            apply { formats = listOf(format) + moreFormats.toList() }

        fun build(): BarcodeScannerOptions = BarcodeScannerOptions(formats)
    }
}

object BarcodeScanning {
    @JvmStatic
    fun getClient(options: BarcodeScannerOptions): BarcodeScanner = BarcodeScanner(options)
}

/**
 * Decodes on a background thread; the Task's listeners run on the main thread. Nothing found is
 * a successful empty list.
 */
class BarcodeScanner internal constructor(options: BarcodeScannerOptions) {
    private val hints = mapOf(
        DecodeHintType.POSSIBLE_FORMATS to options.formats.mapNotNull(FORMATS::get),
        DecodeHintType.TRY_HARDER to true,
    )

    @Suppress("DEPRECATION") // Tasks.call still runs the callable on WORKER and fails the Task when it throws.
    fun process(image: InputImage): Task<List<Barcode>> = Tasks.call(WORKER) { listOfNotNull(decode(image)) }

    /**
     * close does nothing in this stub, whereas ML Kit's close releases the scanner's resources.
     */
    fun close() {}

    private fun decode(image: InputImage): Barcode? {
        val reader = MultiFormatReader().apply { setHints(hints) }
        // The inverted image reads light-on-dark codes.
        for (source in listOf(image.source, image.source.invert())) {
            for (binarizer in listOf(HybridBinarizer(source), GlobalHistogramBinarizer(source))) {
                try {
                    return toBarcode(reader.decodeWithState(BinaryBitmap(binarizer)))
                } catch (e: ReaderException) {
                    reader.reset()
                }
            }
        }
        return null
    }

    private companion object {
        val WORKER = Executors.newSingleThreadExecutor { Thread(it, "barcode-scanner").apply { isDaemon = true } }

        val FORMATS = mapOf(
            Barcode.FORMAT_CODE_128 to BarcodeFormat.CODE_128,
            Barcode.FORMAT_CODE_39 to BarcodeFormat.CODE_39,
            Barcode.FORMAT_CODE_93 to BarcodeFormat.CODE_93,
            Barcode.FORMAT_CODABAR to BarcodeFormat.CODABAR,
            Barcode.FORMAT_DATA_MATRIX to BarcodeFormat.DATA_MATRIX,
            Barcode.FORMAT_EAN_13 to BarcodeFormat.EAN_13,
            Barcode.FORMAT_EAN_8 to BarcodeFormat.EAN_8,
            Barcode.FORMAT_ITF to BarcodeFormat.ITF,
            Barcode.FORMAT_QR_CODE to BarcodeFormat.QR_CODE,
            Barcode.FORMAT_UPC_A to BarcodeFormat.UPC_A,
            Barcode.FORMAT_UPC_E to BarcodeFormat.UPC_E,
            Barcode.FORMAT_PDF417 to BarcodeFormat.PDF_417,
            Barcode.FORMAT_AZTEC to BarcodeFormat.AZTEC,
        )

        /** Types the text with ZXing's result parsers, as ML Kit's value types. */
        fun toBarcode(r: Result): Barcode {
            val p = ResultParser.parseResult(r)
            val format = FORMATS.entries.firstOrNull { it.value == r.barcodeFormat }?.key ?: -1
            val type = when (p.type) {
                ParsedResultType.URI -> Barcode.TYPE_URL
                ParsedResultType.WIFI -> Barcode.TYPE_WIFI
                ParsedResultType.ADDRESSBOOK -> Barcode.TYPE_CONTACT_INFO
                ParsedResultType.EMAIL_ADDRESS -> Barcode.TYPE_EMAIL
                ParsedResultType.SMS -> Barcode.TYPE_SMS
                ParsedResultType.TEL -> Barcode.TYPE_PHONE
                ParsedResultType.GEO -> Barcode.TYPE_GEO
                ParsedResultType.CALENDAR -> Barcode.TYPE_CALENDAR_EVENT
                ParsedResultType.PRODUCT -> Barcode.TYPE_PRODUCT
                ParsedResultType.ISBN -> Barcode.TYPE_ISBN
                else -> Barcode.TYPE_TEXT
            }
            return Barcode(
                rawValue = r.text,
                displayValue = p.displayResult ?: r.text,
                format = format,
                valueType = type,
                url = (p as? URIParsedResult)?.let { Barcode.UrlBookmark(it.title, it.uri) },
                wifi = (p as? WifiParsedResult)?.let {
                    val encryption = when {
                        it.networkEncryption.equals("nopass", true) -> Barcode.WiFi.TYPE_OPEN
                        it.networkEncryption.equals("WEP", true) -> Barcode.WiFi.TYPE_WEP
                        else -> Barcode.WiFi.TYPE_WPA
                    }
                    Barcode.WiFi(it.ssid, it.password, encryption)
                },
                contactInfo = (p as? AddressBookParsedResult)?.let { c ->
                    Barcode.ContactInfo(
                        name = c.names?.firstOrNull()?.let { Barcode.PersonName(it) },
                        organization = c.org,
                        title = c.title,
                        phones = c.phoneNumbers.orEmpty().map { Barcode.Phone(it) },
                        emails = c.emails.orEmpty().map { Barcode.Email(it) },
                        addresses = c.addresses.orEmpty().map { Barcode.Address(it.split("\n").toTypedArray()) },
                        urls = c.getURLs().orEmpty().toList(),
                    )
                },
                email = (p as? EmailAddressParsedResult)?.let { Barcode.Email(it.tos?.firstOrNull(), it.subject, it.body) },
                sms = (p as? SMSParsedResult)?.let { Barcode.Sms(it.body, it.numbers?.firstOrNull()) },
                phone = (p as? TelParsedResult)?.let { Barcode.Phone(it.number) },
                geoPoint = (p as? GeoParsedResult)?.let { Barcode.GeoPoint(it.latitude, it.longitude) },
                calendarEvent = (p as? CalendarParsedResult)?.let {
                    Barcode.CalendarEvent(it.summary, it.description, it.location, dateTime(it.startTimestamp), dateTime(it.endTimestamp))
                },
            )
        }

        /** Local date-time of [millis] with a 1-based month; ZXing gives -1 for no time. */
        fun dateTime(millis: Long): Barcode.CalendarDateTime? = if (millis < 0) null else
            GregorianCalendar().apply { timeInMillis = millis }.run {
                Barcode.CalendarDateTime(
                    get(Calendar.YEAR), get(Calendar.MONTH) + 1, get(Calendar.DAY_OF_MONTH),
                    get(Calendar.HOUR_OF_DAY), get(Calendar.MINUTE), get(Calendar.SECOND),
                )
            }
    }
}
