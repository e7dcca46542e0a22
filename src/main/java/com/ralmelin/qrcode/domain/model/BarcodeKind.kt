/*
 * Lists ten categories a scanned or created code can fall into, each with a readable label.
 */
package com.ralmelin.qrcode.domain.model

/** High-level category of a scanned or created code. */
enum class BarcodeKind {
    LINK, WIFI, CONTACT, EMAIL, SMS, PHONE, GEO, EVENT, PRODUCT, TEXT;

    /**
     * An exhaustive when, so a new constant will not compile until it is given a label here.
     */
    val label: String get() = when (this) {
        LINK -> "Link"
        WIFI -> "Wi-Fi"
        CONTACT -> "Contact"
        EMAIL -> "Email"
        SMS -> "SMS"
        PHONE -> "Phone"
        GEO -> "Location"
        EVENT -> "Event"
        PRODUCT -> "Product"
        TEXT -> "Text"
    }
}
