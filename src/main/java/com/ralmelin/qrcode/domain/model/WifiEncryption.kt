/*
 * Three Wi-Fi security modes, each with a short display label.
 */
package com.ralmelin.qrcode.domain.model

enum class WifiEncryption {
    OPEN, WEP, WPA;

    val label: String get() = when (this) { OPEN -> "Open"; WEP -> "WEP"; WPA -> "WPA/WPA2" }
}
