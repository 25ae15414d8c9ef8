/*
 * Bundles a cat's name, emoji, light and dark theme colors, and optional image URL.
 */
package com.example.ui

import androidx.compose.ui.graphics.Color

data class CatDetails(
    val name: String,
    val emoji: String,
    val lightBg: Color,
    val lightText: Color,
    val darkBg: Color,
    val darkText: Color,
    val imageUrl: String? = null
)
