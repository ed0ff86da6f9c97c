package org.peltelio.bonk.ui.theme

import androidx.compose.ui.graphics.Color

object AppColors {
    /**
     * Values are 0xAARRGGBB; the leading FF keeps every color fully opaque.
     */
    val Background = Color(0xFF121212)
    val Surface = Color(0xFF1E1E1E)
    val SurfaceLight = Color(0xFF2C2C2C)
    val Accent = Color(0xFF64B5F6)
    val Text = Color(0xFFFFFFFF)
    val TextDim = Color(0xFFAAAAAA)
    val Danger = Color(0xFFCF6679)
}
