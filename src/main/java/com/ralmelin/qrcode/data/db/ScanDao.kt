/*
 * Room queries over the scans table: a Flow that emits the whole list again after each change,
 * plus suspend lookups and writes.
 */
package com.ralmelin.qrcode.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ScanDao {
    /** Every entry, newest first. */
    @Query("SELECT * FROM scans ORDER BY timestamp DESC")
    fun observeAll(): Flow<List<ScanEntity>>

    /**
     * With no ORDER BY, which of several rows sharing one raw value is returned is not fixed.
     */
    @Query("SELECT * FROM scans WHERE raw = :raw LIMIT 1")
    suspend fun findByRaw(raw: String): ScanEntity?

    /** Replaces the row with the same id; returns the row id. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(scan: ScanEntity): Long

    @Delete
    suspend fun delete(scan: ScanEntity)

    @Query("UPDATE scans SET favorite = :favorite WHERE id = :id")
    suspend fun setFavorite(id: Long, favorite: Boolean)

    @Query("DELETE FROM scans")
    suspend fun clear()
}
