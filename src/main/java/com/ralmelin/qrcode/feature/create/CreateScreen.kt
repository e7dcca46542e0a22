package com.ralmelin.qrcode.feature.create

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Event
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material.icons.rounded.Place
import androidx.compose.material.icons.rounded.Sms
import androidx.compose.material.icons.rounded.TextFields
import androidx.compose.material.icons.rounded.Wifi
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.ralmelin.qrcode.core.ui.components.contentWidth
import com.ralmelin.qrcode.domain.model.BarcodeKind
import com.ralmelin.qrcode.domain.model.QrContent

/**
 * First step of the create flow: one card per creatable kind; tapping a card opens its form.
 */
@Composable
fun CreateScreen(
    onOpen: (BarcodeKind) -> Unit,
    bottomPadding: PaddingValues,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(top = bottomPadding.calculateTopPadding(), bottom = bottomPadding.calculateBottomPadding()),
        contentAlignment = Alignment.TopCenter,
    ) {
        Column(
            modifier = Modifier
                .contentWidth()
                .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            QrContent.creatable.forEach { kind ->
                Card(onClick = { onOpen(kind) }, modifier = Modifier.fillMaxWidth()) {
                    Row(
                        modifier = Modifier.padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        Icon(kind.icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                        Text(kind.label, style = MaterialTheme.typography.titleMedium)
                    }
                }
            }
        }
    }
}

/** PRODUCT is not creatable and shares the text icon. */
private val BarcodeKind.icon: ImageVector get() = when (this) {
    BarcodeKind.LINK -> Icons.Rounded.Link
    BarcodeKind.WIFI -> Icons.Rounded.Wifi
    BarcodeKind.CONTACT -> Icons.Rounded.Person
    BarcodeKind.EMAIL -> Icons.Rounded.Email
    BarcodeKind.SMS -> Icons.Rounded.Sms
    BarcodeKind.PHONE -> Icons.Rounded.Phone
    BarcodeKind.GEO -> Icons.Rounded.Place
    BarcodeKind.EVENT -> Icons.Rounded.Event
    BarcodeKind.PRODUCT, BarcodeKind.TEXT -> Icons.Rounded.TextFields
}
