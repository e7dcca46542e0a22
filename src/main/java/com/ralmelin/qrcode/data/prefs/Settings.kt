/*
 * Immutable snapshot of user preferences, with defaults that match the repository's fallbacks for
 * absent keys.
 */
package com.ralmelin.qrcode.data.prefs

data class Settings(
    val beep: Boolean = false,
    val vibrate: Boolean = true,
    val autoCopy: Boolean = false,
    val saveHistory: Boolean = true,
    val frontCamera: Boolean = false,
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val dynamicColor: Boolean = false,
)
