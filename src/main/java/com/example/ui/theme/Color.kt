package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// ── Primary brand colors ──────────────────
val CodSafeGreen = Color(0xFF12B886)
/**
 * ShieldCyan aliases this, so changing it recolors both names.
 */
val CodSafeAccent = Color(0xFF34D19A)

// ── Theme palette ──────────
val CodSafeTeal = Color(0xFF199A91)
/**
 * Also the onPrimary and onSecondary text color in the dark scheme.
 */
val CodSafeDark = Color(0xFF0A121F) // App background
val CodSafeSurface = Color(0xFF111C2E) // Panels & card background
val CodSafeSurfaceVariant = Color(0xFF18263E)

// Aliases for older color names
val ShieldCyan = CodSafeAccent
val SteelBlue = CodSafeTeal
val DarkNavy = CodSafeDark
val SurfaceNavy = CodSafeSurface
val SurfaceVariantNavy = CodSafeSurfaceVariant

// ── Functional Colors ──
val SosRed = Color(0xFFFF5252) // Red for SOS
val SafeGreen = CodSafeGreen // Safe status indicators
val TextWhite = Color(0xFFF8FAFC)
val TextMuted = Color(0xFF94A3B8) // Secondary text
