package com.ralmelin.qrcode.core

import android.content.Context
import androidx.room.Room
import com.ralmelin.qrcode.core.util.Feedback
import com.ralmelin.qrcode.data.db.QrDatabase
import com.ralmelin.qrcode.data.prefs.SettingsRepository
import com.ralmelin.qrcode.data.repo.HistoryRepository

/** Manual DI: builds the app's shared dependencies. Lazy so nothing is built
 *  until first use. */
class Container(context: Context) {
    // Keep the application context to avoid leaking an Activity.
    private val appContext = context.applicationContext

    /**
     * Built on first access to history, so nothing is opened at startup. Room does not allow
     * queries on the main thread.
     */
    private val database by lazy { Room.databaseBuilder(appContext, QrDatabase::class.java, "qr.db").build() }
    /**
     * All history goes through one DAO from the single database, so every screen sees the same
     * data.
     */
    val history by lazy { HistoryRepository(database.scanDao()) }
    val settings by lazy { SettingsRepository(appContext) }
    val feedback by lazy { Feedback(appContext) }
}
