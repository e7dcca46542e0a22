/*
 * Room database with the single scans table, reached through scanDao.
 */
package com.ralmelin.qrcode.data.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [ScanEntity::class], version = 1, exportSchema = false)
abstract class QrDatabase : RoomDatabase() {
    abstract fun scanDao(): ScanDao
}
