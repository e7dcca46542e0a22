/*
 * Turns a parsed code into a button label and a system intent for its main action. primaryLabel
 * and intentFor branch on the same ParsedBarcode subtypes with no else, so a new subtype must be
 * handled in both. Their PlainText branches test the same looksLikeUrl flag, so the label matches
 * what run launches. run builds the intent and starts it; the object keeps no state.
 */
package com.ralmelin.qrcode.core.util

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.wifi.WifiNetworkSuggestion
import android.os.Build
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import android.provider.ContactsContract
import android.provider.ContactsContract.Intents.Insert
import android.provider.Settings
import com.ralmelin.qrcode.domain.model.ParsedBarcode
import com.ralmelin.qrcode.domain.model.WifiEncryption
import com.ralmelin.qrcode.domain.parser.UrlSafety

/** The one action each kind of code is for, started as an intent filled from its fields. */
object BarcodeActions {

    /**
     * The label is chosen without building any intent, so it can be shown before the user taps.
     */
    fun primaryLabel(barcode: ParsedBarcode): String = when (barcode) {
        is ParsedBarcode.Link -> "Open link"
        is ParsedBarcode.Wifi -> "Connect to network"
        is ParsedBarcode.Contact -> "Add contact"
        is ParsedBarcode.Email -> "Send email"
        is ParsedBarcode.Sms -> "Send SMS"
        is ParsedBarcode.Phone -> "Call"
        is ParsedBarcode.Geo -> "Show on map"
        is ParsedBarcode.Event -> "Add to calendar"
        is ParsedBarcode.Product -> "Search product"
        is ParsedBarcode.PlainText -> if (barcode.looksLikeUrl) "Open link" else "Search web"
    }

    /** Starts the primary action; when no app handles it, nothing happens. */
    fun run(context: Context, barcode: ParsedBarcode) {
        // The catch covers building the intent as well as starting it. An exception thrown by the
        // Wi-Fi suggestion builder is therefore dropped in the same way as a missing handler.
        runCatching {
            // NEW_TASK lets a non-Activity context, such as the application context, start the
            // activity.
            context.startActivity(intentFor(barcode).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    private fun intentFor(barcode: ParsedBarcode): Intent = when (barcode) {
        is ParsedBarcode.Link -> Intent(Intent.ACTION_VIEW, Uri.parse(barcode.url))

        // WEP has no suggestion API, and before API 30 there is no add-network screen: both open
        // the Wi-Fi settings, where the user picks the network (the sheet shows its password).
        is ParsedBarcode.Wifi ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && barcode.encryption != WifiEncryption.WEP) {
                // Only WPA sets a passphrase; any other non-WEP encryption builds a suggestion
                // without one. The hidden flag is passed through so that a network which does not
                // broadcast its name can still be matched.
                val suggestion = WifiNetworkSuggestion.Builder()
                    .setSsid(barcode.ssid)
                    .setIsHiddenSsid(barcode.hidden)
                    .apply { if (barcode.encryption == WifiEncryption.WPA) setWpa2Passphrase(barcode.password) }
                    .build()
                // The add-networks screen receives a list that holds just this one suggestion.
                Intent(Settings.ACTION_WIFI_ADD_NETWORKS)
                    .putParcelableArrayListExtra(Settings.EXTRA_WIFI_NETWORK_LIST, arrayListOf(suggestion))
            } else {
                Intent(Settings.ACTION_WIFI_SETTINGS)
            }

        is ParsedBarcode.Contact -> Intent(Insert.ACTION).apply {
            // This MIME type selects the contact insert screen. Only the first phone, email and
            // address are sent; firstOrNull turns an empty list into a null extra.
            type = ContactsContract.RawContacts.CONTENT_TYPE
            putExtra(Insert.NAME, barcode.name)
            putExtra(Insert.COMPANY, barcode.organization)
            putExtra(Insert.JOB_TITLE, barcode.title)
            putExtra(Insert.PHONE, barcode.phones.firstOrNull())
            putExtra(Insert.EMAIL, barcode.emails.firstOrNull())
            putExtra(Insert.POSTAL, barcode.addresses.firstOrNull())
        }

        is ParsedBarcode.Email -> Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${barcode.address}"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(barcode.address))
            .putExtra(Intent.EXTRA_SUBJECT, barcode.subject)
            .putExtra(Intent.EXTRA_TEXT, barcode.body)

        is ParsedBarcode.Sms -> Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:${barcode.number}"))
            .putExtra("sms_body", barcode.message)

        is ParsedBarcode.Phone -> Intent(Intent.ACTION_DIAL, Uri.parse("tel:${barcode.number}"))

        is ParsedBarcode.Geo -> {
            // For example, latitude 52.5, longitude 13.4 and query "Main St" give
            // geo:52.5,13.4?q=52.5,13.4(Main%20St). With no query the result is just
            // geo:52.5,13.4.
            val at = "${barcode.latitude},${barcode.longitude}"
            val q = barcode.query?.let { "?q=$at(${Uri.encode(it)})" }.orEmpty()
            Intent(Intent.ACTION_VIEW, Uri.parse("geo:$at$q"))
        }

        is ParsedBarcode.Event -> Intent(Intent.ACTION_INSERT, Events.CONTENT_URI).apply {
            putExtra(Events.TITLE, barcode.title)
            putExtra(Events.EVENT_LOCATION, barcode.location)
            putExtra(Events.DESCRIPTION, barcode.description)
            // Begin and end times are added only when they are known, so a missing time sends no
            // extra rather than a null.
            barcode.startMillis?.let { putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, it) }
            barcode.endMillis?.let { putExtra(CalendarContract.EXTRA_EVENT_END_TIME, it) }
        }

        is ParsedBarcode.Product -> Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, barcode.code)

        is ParsedBarcode.PlainText ->
            if (barcode.looksLikeUrl) Intent(Intent.ACTION_VIEW, Uri.parse(UrlSafety.normalize(barcode.raw)))
            else Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, barcode.raw)
    }
}
