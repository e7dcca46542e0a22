package com.ralmelin.qrcode.core.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object Clipboard {
    /** Puts [text] on the system clipboard as plain text under [label]. */
    fun copy(context: Context, label: String, text: String) {
        // When the clipboard service is unavailable, the copy does nothing.
        context.getSystemService(ClipboardManager::class.java)
            ?.setPrimaryClip(ClipData.newPlainText(label, text))
    }
}
