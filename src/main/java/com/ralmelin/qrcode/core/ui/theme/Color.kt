/*
 * Fixed color values for Material light and dark schemes, built around two public brand seeds,
 * with every scheme value kept internal to the module. Each role pairs with an on color for
 * content drawn over it. The light primary and secondary reuse the seeds directly, while the dark
 * scheme uses lighter values for those roles against a near-black background.
 */
package com.ralmelin.qrcode.core.ui.theme

import androidx.compose.ui.graphics.Color

// Brand seed palette
val BrandIndigo = Color(0xFF4F46E5)
/**
 * Also serves as the light secondary color.
 */
val BrandViolet = Color(0xFF7C3AED)

// Light scheme
internal val LightPrimary = BrandIndigo
/**
 * White sits on the saturated light primary, secondary, tertiary and error colors.
 */
internal val LightOnPrimary = Color(0xFFFFFFFF)
/**
 * Containers are pale fills whose on colors are deep shades of the same hue.
 */
internal val LightPrimaryContainer = Color(0xFFE3E0FF)
internal val LightOnPrimaryContainer = Color(0xFF14118C)
internal val LightSecondary = BrandViolet
internal val LightOnSecondary = Color(0xFFFFFFFF)
internal val LightSecondaryContainer = Color(0xFFEEE0FF)
internal val LightOnSecondaryContainer = Color(0xFF2F0E7E)
internal val LightTertiary = Color(0xFF0E7490)
internal val LightOnTertiary = Color(0xFFFFFFFF)
internal val LightTertiaryContainer = Color(0xFFCDEBF7)
internal val LightOnTertiaryContainer = Color(0xFF00363F)
/**
 * Background and surface share one near-white value, as do their on colors.
 */
internal val LightBackground = Color(0xFFFBFAFF)
internal val LightOnBackground = Color(0xFF1B1B21)
internal val LightSurface = Color(0xFFFBFAFF)
internal val LightOnSurface = Color(0xFF1B1B21)
internal val LightSurfaceVariant = Color(0xFFE4E1EC)
internal val LightOnSurfaceVariant = Color(0xFF47464F)
/**
 * Container steps grow slightly darker than the surface, giving raised layers.
 */
internal val LightSurfaceContainer = Color(0xFFF1EFF7)
internal val LightSurfaceContainerHigh = Color(0xFFEBE9F2)
internal val LightOutline = Color(0xFF787680)
internal val LightOutlineVariant = Color(0xFFC8C5D0)
internal val LightError = Color(0xFFBA1A1A)
internal val LightOnError = Color(0xFFFFFFFF)
internal val LightErrorContainer = Color(0xFFFFDAD6)
internal val LightOnErrorContainer = Color(0xFF410002)

// Dark scheme
internal val DarkPrimary = Color(0xFFC1C1FF)
/**
 * Dark on colors are deep shades, because the dark roles themselves are light.
 */
internal val DarkOnPrimary = Color(0xFF231CA5)
/**
 * Dark containers are deep fills; their on colors reuse the light scheme's pale container values.
 */
internal val DarkPrimaryContainer = Color(0xFF3A31CB)
internal val DarkOnPrimaryContainer = Color(0xFFE3E0FF)
internal val DarkSecondary = Color(0xFFD6BBFF)
internal val DarkOnSecondary = Color(0xFF461389)
internal val DarkSecondaryContainer = Color(0xFF5F2CA5)
internal val DarkOnSecondaryContainer = Color(0xFFEEE0FF)
internal val DarkTertiary = Color(0xFF87D1E6)
internal val DarkOnTertiary = Color(0xFF00363F)
internal val DarkTertiaryContainer = Color(0xFF004E5B)
internal val DarkOnTertiaryContainer = Color(0xFFCDEBF7)
/**
 * Background and surface share one near-black; their on colors share one light gray.
 */
internal val DarkBackground = Color(0xFF121218)
internal val DarkOnBackground = Color(0xFFE5E1E9)
internal val DarkSurface = Color(0xFF121218)
internal val DarkOnSurface = Color(0xFFE5E1E9)
/**
 * Same value as LightOnSurfaceVariant and DarkOutlineVariant.
 */
internal val DarkSurfaceVariant = Color(0xFF47464F)
internal val DarkOnSurfaceVariant = Color(0xFFC9C5D0)
/**
 * Container steps grow lighter than the dark surface for raised layers.
 */
internal val DarkSurfaceContainer = Color(0xFF1F1E25)
internal val DarkSurfaceContainerHigh = Color(0xFF29282F)
internal val DarkOutline = Color(0xFF928F9A)
internal val DarkOutlineVariant = Color(0xFF47464F)
internal val DarkError = Color(0xFFFFB4AB)
internal val DarkOnError = Color(0xFF690005)
internal val DarkErrorContainer = Color(0xFF93000A)
internal val DarkOnErrorContainer = Color(0xFFFFDAD6)
