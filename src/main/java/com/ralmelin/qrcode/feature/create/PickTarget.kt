/*
 * Two pick targets, START and END; nothing else is defined here.
 */
package com.ralmelin.qrcode.feature.create

enum class PickTarget {
    START,
    END,
}
