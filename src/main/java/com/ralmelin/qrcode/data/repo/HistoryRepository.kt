/*
 * Keeps the scan history, passing reads and edits straight to ScanDao; record turns a rescan of
 * the same raw text into a write of the same row with a fresh timestamp.
 */
package com.ralmelin.qrcode.data.repo

import com.ralmelin.qrcode.data.db.ScanDao
import com.ralmelin.qrcode.data.db.ScanEntity
import com.ralmelin.qrcode.data.db.ScanSource
import com.ralmelin.qrcode.domain.model.BarcodeKind
import com.ralmelin.qrcode.domain.model.ParsedBarcode
import kotlinx.coroutines.flow.Flow

class HistoryRepository(private val dao: ScanDao) {

    fun observeAll(): Flow<List<ScanEntity>> = dao.observeAll()

    suspend fun record(barcode: ParsedBarcode, source: ScanSource): Long =
        record(barcode.raw, barcode.kind, barcode.format, source)

    /**
     * Reuses an earlier row's id, source and favorite flag when the raw text matches, so a rescan
     * keeps its first source and its star; otherwise the id is 0L.
     */
    suspend fun record(raw: String, kind: BarcodeKind, format: String, source: ScanSource): Long {
        val existing = dao.findByRaw(raw)
        return dao.insert(
            ScanEntity(
                id = existing?.id ?: 0L,
                raw = raw,
                kind = kind,
                format = format,
                source = existing?.source ?: source,
                timestamp = System.currentTimeMillis(),
                favorite = existing?.favorite ?: false
            )
        )
    }

    suspend fun delete(scan: ScanEntity) { dao.delete(scan) }
    suspend fun setFavorite(id: Long, favorite: Boolean) { dao.setFavorite(id, favorite) }
    suspend fun clear() { dao.clear() }
}
