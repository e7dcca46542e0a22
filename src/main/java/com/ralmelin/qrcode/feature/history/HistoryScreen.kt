package com.ralmelin.qrcode.feature.history

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ralmelin.qrcode.core.ui.components.contentWidth
import com.ralmelin.qrcode.data.db.ScanEntity
import com.ralmelin.qrcode.domain.model.BarcodeKind
import java.text.DateFormat
import java.util.Date

/**
 * The History tab: search, kind filter and the saved entries, newest first. A tap opens the
 * entry through [onOpenDetail].
 */
@Composable
fun HistoryScreen(
    vm: HistoryViewModel,
    onOpenDetail: (ScanEntity) -> Unit,
    contentPadding: PaddingValues,
) {
    val entries by vm.entries.collectAsStateWithLifecycle()
    val visible = vm.visible(entries)
    val dateFormat = remember { DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT) }
    // Only top and bottom insets are applied; horizontal spacing comes from the column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = contentPadding.calculateTopPadding(), bottom = contentPadding.calculateBottomPadding()),
        contentAlignment = Alignment.TopCenter,
    ) {
        Column(Modifier.contentWidth().fillMaxSize()) {
            OutlinedTextField(
                value = vm.query,
                onValueChange = { vm.updateQuery(it) },
                label = { Text("Search") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, top = 8.dp),
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Tapping the selected chip again clears the filter (see updateFilter).
                BarcodeKind.entries.forEach { kind ->
                    FilterChip(
                        selected = vm.filter == kind,
                        onClick = { vm.updateFilter(kind) },
                        label = { Text(kind.label) },
                    )
                }
            }
            if (entries.isNotEmpty()) {
                TextButton(
                    onClick = { vm.clearAll() },
                    modifier = Modifier.align(Alignment.End).padding(end = 8.dp),
                ) { Text("Clear all") }
            }
            if (visible.isEmpty()) {
                Text(
                    if (entries.isEmpty()) "No scans yet" else "No matches",
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 32.dp),
                )
            } else {
                LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
                    items(visible, key = { it.id }) { entry ->
                        ListItem(
                            overlineContent = { Text(entry.kind.label) },
                            headlineContent = {
                                Text(entry.raw, maxLines = 2, overflow = TextOverflow.Ellipsis)
                            },
                            supportingContent = { Text(dateFormat.format(Date(entry.timestamp))) },
                            trailingContent = {
                                Row {
                                    IconButton(onClick = { vm.toggleFavorite(entry) }) {
                                        Icon(
                                            if (entry.favorite) Icons.Rounded.Star else Icons.Rounded.StarBorder,
                                            contentDescription = "Favourite",
                                        )
                                    }
                                    IconButton(onClick = { vm.delete(entry) }) {
                                        Icon(Icons.Rounded.Delete, contentDescription = "Delete")
                                    }
                                }
                            },
                            modifier = Modifier.clickable { onOpenDetail(entry) },
                        )
                    }
                }
            }
        }
    }
}
