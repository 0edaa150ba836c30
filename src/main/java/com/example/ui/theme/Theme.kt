/*
 * Picks one of two fixed Material 3 color schemes and wraps the given content in MaterialTheme
 * with that scheme and Typography. The dark scheme is built from the brand palette, while the
 * light scheme uses inline colors and shares only SosRed with it.
 */
package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Maps the brand palette onto Material roles, with green as primary, the accent as secondary and
 * SosRed as tertiary; onPrimary and onSecondary use the dark background color so text stays
 * readable on the green fills.
 */
private val DarkColorScheme = darkColorScheme(
    primary = CodSafeGreen,
    onPrimary = CodSafeDark,
    primaryContainer = CodSafeSurfaceVariant,
    onPrimaryContainer = TextWhite,
    secondary = CodSafeAccent,
    onSecondary = CodSafeDark,
    secondaryContainer = CodSafeSurfaceVariant,
    onSecondaryContainer = TextWhite,
    tertiary = SosRed,
    background = CodSafeDark,
    onBackground = TextWhite,
    surface = CodSafeSurface,
    onSurface = TextWhite,
    surfaceVariant = CodSafeSurfaceVariant,
    onSurfaceVariant = TextMuted
)

/**
 * Roles not set here, such as secondaryContainer, keep the lightColorScheme defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary = Color(0xFF0284C7),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE0F2FE),
    onPrimaryContainer = Color(0xFF0369A1),
    secondary = Color(0xFF475569),
    onSecondary = Color.White,
    tertiary = SosRed,
    background = Color(0xFFF8FAFC),
    onBackground = Color(0xFF0F172A),
    surface = Color.White,
    onSurface = Color(0xFF0F172A),
    surfaceVariant = Color(0xFFF1F5F9),
    onSurfaceVariant = Color(0xFF475569)
)

/**
 * darkTheme defaults to true, so callers get the dark scheme unless they pass false; dynamicColor
 * is accepted but never read.
 */
@Composable
fun GuardiaoTheme(
    darkTheme: Boolean = true,
    dynamicColor: Boolean = false, // Not used; the fixed palettes always apply
    content: @Composable () -> Unit
) {
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
