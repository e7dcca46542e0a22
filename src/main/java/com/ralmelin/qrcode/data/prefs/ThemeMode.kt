/*
 * Theme choices are stored by constant name, so renaming a constant reverts saved values to
 * SYSTEM.
 */
package com.ralmelin.qrcode.data.prefs

enum class ThemeMode { SYSTEM, LIGHT, DARK }
