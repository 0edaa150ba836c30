/*
 * Describes one navigation destination: its label, route and icon.
 */
package com.example

import androidx.compose.ui.graphics.vector.ImageVector

data class NavigationItem(
    val title: String,
    val route: String,
    val icon: ImageVector
)
