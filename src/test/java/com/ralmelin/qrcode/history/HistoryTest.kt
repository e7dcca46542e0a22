/*
 * Tests the scan history in three ways. One test records a scan, then finds it in the History tab
 * and opens it in the result sheet. One calls the history store directly to check that recording
 * the same raw text again reuses the row. One runs HistoryViewModel's query and kind filter on
 * hand-built rows, without the database.
 */
package com.ralmelin.qrcode.history

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralmelin.qrcode.QrApp
import com.ralmelin.qrcode.data.db.ScanEntity
import com.ralmelin.qrcode.data.db.ScanSource
import com.ralmelin.qrcode.domain.model.BarcodeKind
import com.ralmelin.qrcode.domain.model.BarcodeKind.LINK
import com.ralmelin.qrcode.domain.model.BarcodeKind.WIFI
import com.ralmelin.qrcode.feature.history.HistoryViewModel
import com.ralmelin.qrcode.launchApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HistoryTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * A getter, so each use fetches the store from the current application's container.
     */
    private val history get() = ApplicationProvider.getApplicationContext<QrApp>().container.history

    /** A recorded scan shows in the History tab; a tap opens it parsed in the result sheet. */
    @Test
    fun entryOpensInSheet() {
        // The escaped semicolon in the password must appear unescaped as "a;b" in the sheet.
        val raw = "WIFI:T:WEP;S:Home;P:a\\;b;;"
        runBlocking { history.record(raw, WIFI, "QR_CODE", ScanSource.SCANNED) }
        launchApp().use {
            compose.onNodeWithText("History").performClick()
            // The list fills asynchronously from the store, so this waits up to 10 s for the row.
            compose.waitUntil(10_000) { compose.onAllNodesWithText(raw).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(raw).performClick()
            listOf("QR_CODE", "Network", "Home", "WEP", "a;b").forEach {
                // onFirst because some of these texts can appear in more than one node, for
                // example the list row and the sheet.
                compose.onAllNodesWithText(it).onFirst().assertExists()
            }
        }
    }

    /** Recording the same raw text again refreshes its one row, keeping source and favourite. */
    @Test
    fun rescanRefreshesOneRow() = runBlocking<Unit> {
        val id = history.record("tel:1", BarcodeKind.PHONE, "QR", ScanSource.CREATED)
        history.setFavorite(id, true)
        // The second record returns the first call's id, so no new row was added.
        assertEquals(id, history.record("tel:1", BarcodeKind.PHONE, "EAN", ScanSource.SCANNED))
        val row = history.observeAll().first().single()
        // The format takes the newer value, "EAN", while the source stays CREATED and the row
        // stays a favourite.
        assertEquals(listOf("EAN", ScanSource.CREATED, true), listOf(row.format, row.source, row.favorite))
    }

    /** Query and kind filter combine; choosing the same kind again drops the filter. */
    @Test
    fun searchAndFilterCombine() {
        val vm = HistoryViewModel(ApplicationProvider.getApplicationContext<QrApp>().container)
        // Every row has timestamp 0, is not a favourite and differs only in id, raw text and kind.
        fun e(id: Long, raw: String, kind: BarcodeKind) = ScanEntity(id, raw, kind, "QR", ScanSource.SCANNED, 0, false)
        val all = listOf(e(1, "WIFI:S:Home;;", WIFI), e(2, "https://home.io", LINK), e(3, "WIFI:S:Cafe;;", WIFI))
        // The query " HOME " matches row 1's "Home" and row 2's "home.io", so it must be trimmed
        // and compared without regard to case. Row 3, "Cafe", never matches.
        vm.updateQuery(" HOME ")
        vm.updateFilter(WIFI)
        // The query leaves rows 1 and 2, and the WIFI filter then removes row 2, which is a LINK.
        assertEquals(listOf(1L), vm.visible(all).map { it.id })
        vm.updateFilter(WIFI)
        assertEquals(listOf(1L, 2L), vm.visible(all).map { it.id })
    }
}
