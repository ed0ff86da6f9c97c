/*
 * Tracks one drag of a SoundFile and works out which registered drop zone lies under it. Callers
 * begin with startDrag, feed window positions to updatePosition, then finish with endDrag, which
 * hands the sound to the hovered zone's onDrop, or with cancelDrag, which delivers nothing.
 */
package org.peltelio.bonk.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import org.peltelio.bonk.model.SoundFile

class SoundDragDropState {
    var draggedSound by mutableStateOf<SoundFile?>(null)
        private set

    var dragWindowPosition by mutableStateOf(Offset.Zero)
        private set

    var isDragging by mutableStateOf(false)
        private set

    /**
     * A plain map rather than Compose state, so only the hover id derived from it is observed.
     */
    private val dropZones = mutableMapOf<String, DropZoneInfo>()

    var currentHoverZone by mutableStateOf<String?>(null)
        private set

    fun startDrag(sound: SoundFile, startPosition: Offset) {
        draggedSound = sound
        dragWindowPosition = startPosition
        isDragging = true
        updateHover()
    }

    fun updatePosition(newPosition: Offset) {
        dragWindowPosition = newPosition
        updateHover()
    }

    fun endDrag() {
        val zoneId = currentHoverZone
        val sound = draggedSound
        if (zoneId != null && sound != null) {
            dropZones[zoneId]?.onDrop?.invoke(sound)
        }

        draggedSound = null
        isDragging = false
        currentHoverZone = null
    }

    fun cancelDrag() {
        draggedSound = null
        isDragging = false
        currentHoverZone = null
    }

    fun registerZone(id: String, bounds: Rect, onDrop: (SoundFile) -> Unit) {
        dropZones[id] = DropZoneInfo(bounds, onDrop)
        // Rechecking here lets a zone that appears under the pointer mid-drag become the target at
        // once.
        if (isDragging) updateHover()
    }

    fun unregisterZone(id: String) {
        dropZones.remove(id)
        if (currentHoverZone == id) currentHoverZone = null
    }

    private fun updateHover() {
        // If zones overlap, the first match in the map's insertion order wins; a point on no zone
        // gives null.
        val hit = dropZones.entries.find { (_, zone) ->
            zone.bounds.contains(dragWindowPosition)
        }
        currentHoverZone = hit?.key
    }
}
