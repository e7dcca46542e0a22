/*
 * Lists each kind in QrContent.creatable, in that list's order, as a tappable card showing its
 * KindBadge and label. The tapped kind is reported through onOpen, and navigating to the form is
 * left to the caller. The only state here is the scroll position.
 */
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
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralmelin.qrcode.core.ui.components.KindBadge
import com.ralmelin.qrcode.core.ui.components.contentWidth
import com.ralmelin.qrcode.domain.model.BarcodeKind
import com.ralmelin.qrcode.domain.model.QrContent

/**
 * First step of the create flow: one card per creatable kind; tapping a card opens its form.
 */
@Composable
fun CreateScreen(
    onOpen: (BarcodeKind) -> Unit,
    contentPadding: PaddingValues,
) {
    // Only the top and bottom of contentPadding are used; horizontal spacing comes from the
    // column's own 20 dp padding. Scrolling is applied to the outer Box, so the padding scrolls
    // with the content.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(top = contentPadding.calculateTopPadding(), bottom = contentPadding.calculateBottomPadding()),
        contentAlignment = Alignment.TopCenter,
    ) {
        // TopCenter on the Box centres this column whenever contentWidth leaves it narrower than
        // the screen.
        Column(
            modifier = Modifier
                .contentWidth()
                .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // One card is shown per entry, so a kind missing from creatable cannot be opened from
            // here.
            QrContent.creatable.forEach { kind ->
                Card(onClick = { onOpen(kind) }, modifier = Modifier.fillMaxWidth()) {
                    Row(
                        modifier = Modifier.padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        KindBadge(kind)
                        Text(kind.label, style = MaterialTheme.typography.titleMedium)
                    }
                }
            }
        }
    }
}
