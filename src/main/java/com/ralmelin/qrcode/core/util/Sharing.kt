package com.ralmelin.qrcode.core.util

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * System share sheet. The chooser gets FLAG_ACTIVITY_NEW_TASK because [Context] may be the
 * application context.
 */
object Sharing {
    /** Shares the file at [uri]; the receiver is granted read access to it. */
    fun shareFile(context: Context, uri: Uri, mime: String) = start(
        context,
        Intent(Intent.ACTION_SEND).apply {
            type = mime
            putExtra(Intent.EXTRA_STREAM, uri)
            // URI grant flags cover an intent's data and clip data, not its extras, so the uri is
            // also set as clip data for the read grant to reach the receiver.
            clipData = ClipData.newRawUri(null, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        },
    )

    fun shareText(context: Context, text: String) = start(
        context,
        Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        },
    )

    private fun start(context: Context, send: Intent) {
        // A null title leaves the chooser with the system's default title.
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
