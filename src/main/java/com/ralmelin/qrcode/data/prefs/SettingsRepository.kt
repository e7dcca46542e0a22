/*
 * Persists user preferences in a Preferences DataStore and exposes them as a stream of Settings.
 * Reads go through the settings flow, which maps each stored snapshot to a Settings and
 * substitutes defaults for absent keys, so a fresh install yields the defaults. Writes go through
 * the suspend setters, each running a single-key edit transaction, after which the flow produces
 * the updated Settings. Theme mode is stored as its enum name in a string key, and every other
 * option is a boolean.
 */
package com.ralmelin.qrcode.data.prefs

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SettingsRepository(private val context: Context) {

    /**
     * These key names are the persisted identifiers, so renaming one orphans the stored value and
     * the reader falls back to its default.
     */
    private object Keys {
        val BEEP = booleanPreferencesKey("beep")
        val VIBRATE = booleanPreferencesKey("vibrate")
        val AUTO_COPY = booleanPreferencesKey("auto_copy")
        val SAVE_HISTORY = booleanPreferencesKey("save_history")
        val FRONT_CAMERA = booleanPreferencesKey("front_camera")
        val THEME = stringPreferencesKey("theme_mode")
        val DYNAMIC = booleanPreferencesKey("dynamic_color")
    }

    val settings: Flow<Settings> = context.dataStore.data.map { prefs ->
        Settings(
            beep = prefs[Keys.BEEP] ?: false,
            vibrate = prefs[Keys.VIBRATE] ?: true,
            autoCopy = prefs[Keys.AUTO_COPY] ?: false,
            saveHistory = prefs[Keys.SAVE_HISTORY] ?: true,
            frontCamera = prefs[Keys.FRONT_CAMERA] ?: false,
            // Unknown stored values fall back to SYSTEM
            themeMode = runCatching { ThemeMode.valueOf(prefs[Keys.THEME] ?: ThemeMode.SYSTEM.name) }
                .getOrDefault(ThemeMode.SYSTEM),
            dynamicColor = prefs[Keys.DYNAMIC] ?: false,
        )
    }

    suspend fun setBeep(value: Boolean) = put(Keys.BEEP, value)
    suspend fun setVibrate(value: Boolean) = put(Keys.VIBRATE, value)
    suspend fun setAutoCopy(value: Boolean) = put(Keys.AUTO_COPY, value)
    suspend fun setSaveHistory(value: Boolean) = put(Keys.SAVE_HISTORY, value)
    suspend fun setFrontCamera(value: Boolean) = put(Keys.FRONT_CAMERA, value)
    suspend fun setDynamicColor(value: Boolean) = put(Keys.DYNAMIC, value)
    suspend fun setThemeMode(mode: ThemeMode) {
        context.dataStore.edit { it[Keys.THEME] = mode.name }
    }

    /**
     * All boolean setters share this helper, and each call is its own edit, so changing two
     * options takes two separate transactions.
     */
    private suspend fun put(key: Preferences.Key<Boolean>, value: Boolean) {
        context.dataStore.edit { it[key] = value }
    }
}
