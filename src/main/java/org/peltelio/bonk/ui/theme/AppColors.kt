/*
 * Defines a fixed dark palette as shared Compose Color constants.
 */
package org.peltelio.bonk.ui.theme

import androidx.compose.ui.graphics.Color

object AppColors {
    /**
     * Each literal is 0xAARRGGBB with alpha FF, so every color here is fully opaque.
     */
    val background = Color(0xFF121212)
    val surface = Color(0xFF1E1E1E)
    val surfaceLight = Color(0xFF2C2C2C)
    val accent = Color(0xFF64B5F6)
    val text = Color(0xFFFFFFFF)
    val textDim = Color(0xFFAAAAAA)
    val danger = Color(0xFFCF6679)
}
