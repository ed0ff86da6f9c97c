/*
 * Tests how a drag-and-drop state picks a target zone. Two zones overlap in the square from 50 to
 * 100, and their drop callbacks record names into dropped. Each test starts a drag, moves or
 * cancels it, ends it, and then checks which callbacks fired and what state is left.
 */
package org.peltelio.bonk

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.peltelio.bonk.model.SoundFile
import org.peltelio.bonk.ui.components.SoundDragDropState

class SoundDragDropStateTest {
    private val sound = SoundFile(File("boing.wav"))
    private val dropped = mutableListOf<String>()
    private val state = SoundDragDropState().apply {
        registerZone("first", Rect(0f, 0f, 100f, 100f)) { dropped += "first" }
        registerZone("second", Rect(50f, 50f, 150f, 150f)) { dropped += "second" }
    }

    @Test
    fun firstRegisteredZoneUnderThePointerWins() {
        // The point (60, 60) lies in both zones, and the zone registered first is the one reported
        // as hovered.
        state.startDrag(sound, Offset(60f, 60f))
        assertEquals("first", state.currentHoverZone)
        // At (120, 120) only the second zone is under the pointer. Moving back to (70, 70) puts
        // the pointer over both again, so the drop goes to first, not to the zone entered last.
        state.updatePosition(Offset(120f, 120f))
        state.updatePosition(Offset(70f, 70f))
        state.endDrag()
        assertEquals(listOf("first"), dropped)
        assertFalse(state.isDragging)
    }

    @Test
    fun dropOnUnregisteredZoneOrCancelDropsNothing() {
        state.startDrag(sound, Offset(120f, 120f))
        // The pointer is over second alone, so removing that zone before endDrag leaves no zone to
        // drop on.
        state.unregisterZone("second")
        state.endDrag()
        state.startDrag(sound, Offset(10f, 10f))
        // After cancelDrag, the following endDrag fires no callback, and draggedSound ends up
        // null.
        state.cancelDrag()
        state.endDrag()
        assertEquals(emptyList<String>(), dropped)
        assertEquals(null, state.draggedSound)
    }
}
