/*
 * Holds the scan-history screen's state: a shared flow of every stored scan plus
 * Compose-observable query, kind filter and selection. Deletes, favorite toggles and clearing run
 * through container.history in viewModelScope coroutines, and the entries flow reflects what that
 * store then emits. The UI hands the current entries to visible, which applies the filter and
 * query.
 */
package com.ralmelin.qrcode.feature.history

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ralmelin.qrcode.core.Container
import com.ralmelin.qrcode.core.container
import com.ralmelin.qrcode.data.db.ScanEntity
import com.ralmelin.qrcode.domain.model.BarcodeKind
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class HistoryViewModel(private val container: Container) : ViewModel() {
    /**
     * Keeps collecting for 5 seconds after the last subscriber leaves, so a brief gap such as a
     * rotation doesn't restart the upstream flow; emits an empty list until the first load.
     */
    val entries: StateFlow<List<ScanEntity>> = container.history.observeAll().stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList(),
    )

    var query by mutableStateOf("")
        private set
    var filter by mutableStateOf<BarcodeKind?>(null)
        private set
    var selected by mutableStateOf<ScanEntity?>(null)
        private set

    fun select(entry: ScanEntity?) { selected = entry }
    fun updateQuery(value: String) { query = value }
    /**
     * Choosing the kind that is already active clears the filter, so tapping the same kind twice
     * toggles it off.
     */
    fun updateFilter(kind: BarcodeKind?) { filter = if (filter == kind) null else kind }

    fun delete(entry: ScanEntity) {
        viewModelScope.launch { container.history.delete(entry) }
    }

    fun toggleFavorite(entry: ScanEntity) {
        // Writes the negation of the flag held by the passed entry, keyed by its id.
        viewModelScope.launch { container.history.setFavorite(entry.id, !entry.favorite) }
    }

    fun clearAll() {
        viewModelScope.launch { container.history.clear() }
    }

    /** Applies the current filter and query to the full list. */
    fun visible(all: List<ScanEntity>): List<ScanEntity> {
        val q = query.trim()
        return all.filter { scan ->
            (filter == null || scan.kind == filter) &&
                (q.isEmpty() || scan.raw.contains(q, ignoreCase = true))
        }
    }

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer { HistoryViewModel(container) }
        }
    }
}
