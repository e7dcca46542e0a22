package com.ralmelin.qrcode.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.ralmelin.qrcode.domain.model.BarcodeKind

/** Where a history entry came from. */
enum class ScanSource { SCANNED, CREATED }

/**
 * One history row. Room stores the enum columns by name; id 0 makes a new row on insert.
 */
@Entity(tableName = "scans")
data class ScanEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val raw: String,
    val kind: BarcodeKind,
    val format: String,
    val source: ScanSource,
    val timestamp: Long,
    val favorite: Boolean,
)
