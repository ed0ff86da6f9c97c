package org.peltelio.bonk.ui.components

import androidx.compose.ui.geometry.Rect
import org.peltelio.bonk.model.SoundFile

// A registered drop zone: its bounds in window coordinates and what a drop onto it does.
data class DropZoneInfo(val bounds: Rect, val onDrop: (SoundFile) -> Unit)
