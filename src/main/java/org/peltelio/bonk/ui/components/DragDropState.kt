/*
 * Connects draggable sound items and drop targets through one shared SoundDragDropState read from
 * a composition local. DraggableSound watches a press, turns it into a drag once it moves far
 * enough, then reports window positions through startDrag and updatePosition. It calls endDrag on
 * release and cancelDrag on cancellation or disposal. DropZone registers its window bounds and
 * drop callback each time it is positioned, unregisters on disposal, and shows hover by comparing
 * currentHoverZone with its id.
 */
package org.peltelio.bonk.ui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import java.util.concurrent.CancellationException
import org.peltelio.bonk.model.SoundFile

/**
 * Reading this without a provider throws, so a SoundDragDropState must be provided above any
 * DraggableSound or DropZone.
 */
val LocalDragDropState: ProvidableCompositionLocal<SoundDragDropState> = staticCompositionLocalOf<SoundDragDropState> {
    error("No DragDropState provided!")
}

@Composable
fun DraggableSound(
    sound: SoundFile,
    modifier: Modifier = Modifier,
    content: @Composable (isDragging: Boolean) -> Unit
) {
    val dndState = LocalDragDropState.current
    val isDragging = dndState.draggedSound == sound

    // Stays null until the first layout pass, and until then positions fall back to local
    // coordinates.
    var coordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }

    val dragThreshold = 16.dp

    // Cancels a drag that is still running when this item leaves composition or its sound changes,
    // since no gesture would remain to end it.
    DisposableEffect(sound) {
        onDispose {
            if (dndState.draggedSound == sound) {
                dndState.cancelDrag()
            }
        }
    }
    Box(
        modifier = modifier
            .onGloballyPositioned { coordinates = it }
            .pointerInput(sound) {
                // Directories get no gesture handling, so they can never be dragged.
                if (sound.file.isDirectory) return@pointerInput

                val thresholdPx = dragThreshold.toPx()

                awaitEachGesture {
                    // A press already consumed by a child still starts tracking.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    var dragging = false

                    try {
                        while (true) {
                            val event = awaitPointerEvent()
                            // Only the pointer that went down is followed, so other fingers are
                            // ignored.
                            val change = event.changes.find { it.id == down.id }

                            // endDrag runs only if the threshold was crossed, so a plain tap never
                            // reaches the shared state.
                            if (change == null || !change.pressed) {
                                if (dragging) dndState.endDrag()
                                break
                            }

                            if (!dragging) {
                                val distance = (change.position - down.position).getDistance()
                                // At density 2, thresholdPx is 32, so a move of (20, 25) gives a
                                // distance of about 32.02 and starts the drag.
                                if (distance >= thresholdPx) {
                                    dragging = true

                                    val windowPos = coordinates?.localToWindow(change.position) ?: change.position
                                    dndState.startDrag(sound, windowPos)
                                    change.consume()
                                }
                            } else {
                                val windowPos = coordinates?.localToWindow(change.position) ?: change.position
                                dndState.updatePosition(windowPos)
                                change.consume()
                            }
                        }
                    } catch (e: CancellationException) {
                        // The drag is cancelled before the exception is rethrown, so the coroutine
                        // still ends normally.
                        if (dragging) dndState.cancelDrag()
                        throw e
                    }
                }
            }
    ) {
        content(isDragging)
    }
}

@Composable
fun DropZone(
    id: String,
    onDrop: (SoundFile) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable (isHovered: Boolean) -> Unit
) {
    val dndState = LocalDragDropState.current
    val isHovered = dndState.currentHoverZone == id

    Box(
        modifier = modifier
            .onGloballyPositioned { coords ->
                val bounds = coords.boundsInWindow()
                // Runs on every reposition, so the registered bounds follow layout changes.
                dndState.registerZone(id, bounds, onDrop)
            }
    ) {
        // Keyed on id, so when the id changes the old id is unregistered.
        DisposableEffect(id) {
            onDispose {
                dndState.unregisterZone(id)
            }
        }

        content(isHovered)
    }
}
