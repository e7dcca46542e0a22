/*
 * Shows one scanned, parsed code in a modal bottom sheet and offers actions on it. ResultSheet
 * lays out a header, the main text, a link-safety notice, detail rows and buttons. SafetyNotice
 * and Details each branch on the ParsedBarcode subtype and may draw nothing. The primary button
 * runs the code's action and then closes the sheet. Copy and Share act on the raw content and
 * leave the sheet open.
 */
package com.ralmelin.qrcode.feature.result

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ralmelin.qrcode.core.ui.components.KindBadge
import com.ralmelin.qrcode.core.ui.components.LabeledValue
import com.ralmelin.qrcode.core.ui.components.WarningBanner
import com.ralmelin.qrcode.core.util.BarcodeActions
import com.ralmelin.qrcode.core.util.Clipboard
import com.ralmelin.qrcode.core.util.Sharing
import com.ralmelin.qrcode.domain.model.ParsedBarcode
import com.ralmelin.qrcode.domain.parser.UrlSafety
import java.text.DateFormat
import java.util.Date

/**
 * Action sheet shown when a code is detected: a badge with the kind of code,
 * its content, a safety notice for links, detail rows and the actions
 * (primary action, copy, share).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ResultSheet(
    barcode: ParsedBarcode,
    onDismiss: () -> Unit,
) {
    // The context is read here during composition because the click lambdas below run outside
    // composition, where LocalContext cannot be read.
    val context = LocalContext.current
    // With skipPartiallyExpanded set to false, the sheet may rest at a partial height before it is
    // fully expanded.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)

    // onDismissRequest covers swipe and scrim dismissal, but the primary button does not go
    // through it, so that button calls onDismiss itself.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        // verticalScroll comes before the paddings, so the paddings sit inside the scrolling area.
        // The bottom 24dp is added on top of the navigation-bar inset, which keeps the last
        // buttons clear of the system bar.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp)
                .navigationBarsPadding()
                .padding(bottom = 24.dp),
        ) {
            // ── Header: identity of the code ──────────────────────────────
            Row(verticalAlignment = Alignment.CenterVertically) {
                KindBadge(barcode.kind)
                Spacer(Modifier.size(14.dp))
                Column {
                    Text(
                        text = barcode.kind.label,
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    // The barcode's format string appears under the kind label in a smaller, muted
                    // style.
                    Text(
                        text = barcode.format,
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            Spacer(Modifier.height(18.dp))

            // ── Primary content ───────────────────────────────────────────
            Text(
                text = barcode.primaryText,
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 4,
                overflow = TextOverflow.Ellipsis,
            )

            // ── Safety + detail rows, rendered right below the content ────
            SafetyNotice(barcode)
            // SafetyNotice and Details each return without emitting anything for kinds they do not
            // handle, so for those kinds the main text is followed directly by the spacer below.
            Details(barcode)

            Spacer(Modifier.height(22.dp))

            // ── Actions ───────────────────────────────────────────────────
            Button(
                onClick = {
                    BarcodeActions.run(context, barcode)
                    onDismiss()
                },
                modifier = Modifier.fillMaxWidth(),
                contentPadding = ButtonDefaults.ContentPadding,
            ) {
                // The button label comes from the same barcode that BarcodeActions.run receives on
                // click.
                Text(BarcodeActions.primaryLabel(barcode))
            }

            Spacer(Modifier.height(10.dp))

            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // This copies barcode.raw, not the primaryText shown above, so the clipboard gets
                // the scanned content itself.
                OutlinedButton(
                    onClick = { Clipboard.copy(context, "Scanned code", barcode.raw) },
                    modifier = Modifier.weight(1f),
                ) { Text("Copy") }

                // Like Copy, this shares the raw content and does not dismiss the sheet.
                OutlinedButton(
                    onClick = { Sharing.shareText(context, barcode.raw) },
                    modifier = Modifier.weight(1f),
                ) { Text("Share") }
            }

        }
    }
}

/**
 * Shows a banner for links we consider risky, and a quiet "opens host"
 * confirmation otherwise. Non-URL content gets no safety notice at all.
 */
@Composable
private fun SafetyNotice(barcode: ParsedBarcode) {
    // The elvis return leaves the composable before anything is emitted. For example, a PlainText
    // whose looksLikeUrl is false yields null, and then neither the spacer nor a notice appears.
    val url = when (barcode) {
        is ParsedBarcode.Link -> barcode.url

        is ParsedBarcode.PlainText ->
            if (barcode.looksLikeUrl) barcode.raw else null

        else -> null
    } ?: return

    // Only isSuspicious, isHttps and host are read from the verdict.
    val verdict = UrlSafety.inspect(url)
    Spacer(Modifier.height(12.dp))

    // The branch order decides which message wins. A suspicious link always gets the impersonation
    // warning, even when it is not https, so the https warning shows only for links that are not
    // suspicious.
    when {
        verdict.isSuspicious -> WarningBanner(
            "This link may be impersonating another site. Host: ${verdict.host}",
        )
        !verdict.isHttps -> WarningBanner(
            "Not a secure (https) link. Host: ${verdict.host}",
        )
        else -> Text(
            text = "Opens ${verdict.host}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * This emits zero or more LabeledValue rows straight into the caller's Column, one group per
 * supported subtype.
 */
@Composable
private fun Details(barcode: ParsedBarcode) {
    when (barcode) {
        is ParsedBarcode.Wifi -> {
            LabeledValue("Network", barcode.ssid)
            LabeledValue("Security", barcode.encryption.label)
            // A blank password, such as whitespace only, gets no row, while network and security
            // are always listed.
            if (barcode.password.isNotBlank()) {
                LabeledValue("Password", barcode.password)
            }
        }

        is ParsedBarcode.Contact -> {
            // Null optional fields are skipped, so a contact with no extra data adds no rows.
            barcode.organization?.let { LabeledValue("Organisation", it) }
            barcode.title?.let { LabeledValue("Title", it) }
            // Each list entry becomes its own row, repeating the label. Two phone numbers give two
            // "Phone" rows, and an empty list gives none.
            barcode.phones.forEach { LabeledValue("Phone", it) }
            barcode.emails.forEach { LabeledValue("Email", it) }
            barcode.addresses.forEach { LabeledValue("Address", it) }
        }

        is ParsedBarcode.Email -> {
            barcode.subject?.let { LabeledValue("Subject", it) }
            barcode.body?.let { LabeledValue("Message", it) }
        }

        is ParsedBarcode.Sms -> {
            barcode.message?.let { LabeledValue("Message", it) }
        }

        is ParsedBarcode.Geo -> {
            // Double.toString prints the full stored value, for example 48.8584 becomes "48.8584",
            // with no rounding or hemisphere letter.
            LabeledValue("Latitude", barcode.latitude.toString())
            LabeledValue("Longitude", barcode.longitude.toString())
        }

        is ParsedBarcode.Event -> {
            barcode.location?.let { LabeledValue("Where", it) }
            // A missing start or end time leaves out that row rather than showing a placeholder.
            barcode.startMillis?.let { LabeledValue("Starts", formatDateTime(it)) }
            barcode.endMillis?.let { LabeledValue("Ends", formatDateTime(it)) }
            barcode.description?.let { LabeledValue("Details", it) }
        }

        // Other kinds carry no extra structure beyond primaryText.
        else -> Unit
    }
}


/**
 * A new formatter is built on each call, using the device's default locale and time zone, with a
 * medium-length date and a short time. The same millis value can therefore read differently on
 * devices set to different zones.
 */
private fun formatDateTime(millis: Long): String {
    return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(millis))
}
