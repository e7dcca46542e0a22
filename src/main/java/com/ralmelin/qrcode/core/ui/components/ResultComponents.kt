/*
 * Small building blocks for showing a decoded result: a kind badge, a label-over-value row and an
 * error banner. None holds state. Each applies the caller's modifier to its outer container and
 * takes every colour, shape and text style from MaterialTheme, so all three follow whichever
 * scheme and shapes the surrounding theme supplies.
 */
package com.ralmelin.qrcode.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Event
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material.icons.rounded.Place
import androidx.compose.material.icons.rounded.ShoppingCart
import androidx.compose.material.icons.rounded.Sms
import androidx.compose.material.icons.rounded.TextFields
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material.icons.rounded.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralmelin.qrcode.domain.model.BarcodeKind

/** Rounded square with the icon of [kind]; the kind's label is its content description. */
@Composable
fun KindBadge(kind: BarcodeKind, modifier: Modifier = Modifier) {
    // There is no else branch, so the when must cover every BarcodeKind constant. Adding a kind to
    // the enum stops this compiling until that kind is given an icon.
    val icon = when (kind) {
        BarcodeKind.LINK -> Icons.Rounded.Link
        BarcodeKind.WIFI -> Icons.Rounded.Wifi
        BarcodeKind.CONTACT -> Icons.Rounded.Person
        BarcodeKind.EMAIL -> Icons.Rounded.Email
        BarcodeKind.SMS -> Icons.Rounded.Sms
        BarcodeKind.PHONE -> Icons.Rounded.Phone
        BarcodeKind.GEO -> Icons.Rounded.Place
        BarcodeKind.EVENT -> Icons.Rounded.Event
        BarcodeKind.PRODUCT -> Icons.Rounded.ShoppingCart
        BarcodeKind.TEXT -> Icons.Rounded.TextFields
    }
    // The badge is a fixed 44 dp square. Its background is drawn in the theme's medium shape, so
    // the corner rounding comes from the theme rather than from here.
    Box(
        modifier = modifier
            .size(44.dp)
            .background(MaterialTheme.colorScheme.primaryContainer, MaterialTheme.shapes.medium),
        contentAlignment = Alignment.Center,
    ) {
        // The onPrimaryContainer tint is the theme's contrast colour for the primaryContainer
        // background, so the icon stays legible in light, dark and dynamic schemes.
        Icon(icon, contentDescription = kind.label, tint = MaterialTheme.colorScheme.onPrimaryContainer)
    }
}

/** A small label above its value, one detail row of the result sheet. */
@Composable
fun LabeledValue(label: String, value: String, modifier: Modifier = Modifier) {
    // The 6 dp above and below each row keeps consecutive rows apart without dividers.
    Column(modifier = modifier.padding(vertical = 6.dp)) {
        // The label is smaller and muted with onSurfaceVariant, so the value beneath it reads
        // first.
        Text(
            text = label,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}

/** Full-width warning in the error container colours; the text says what is wrong. */
@Composable
fun WarningBanner(text: String, modifier: Modifier = Modifier) {
    // The Icon and Text inside set no colour of their own, so both take their contentColor from
    // this Surface.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.small,
        color = MaterialTheme.colorScheme.errorContainer,
        contentColor = MaterialTheme.colorScheme.onErrorContainer,
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon is decorative: the text next to it carries the message, so the icon is not
            // announced.
            Icon(Icons.Rounded.Warning, contentDescription = null)
            Spacer(Modifier.size(10.dp))
            Text(text = text, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
