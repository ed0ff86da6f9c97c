/*
 * Builds the app's root layout. A sidebar and a sound browser sit side by side, with a player
 * panel that slides in below them while sounds are active, an optional downloader dialog, and a
 * floating card that follows a dragged sound. The root Box holds keyboard focus so it can turn
 * Space into a pause-all or resume-all toggle and track whether Shift is held. Children hand focus
 * back to it through callbacks that clear focus and request it again. Screen-only flags live in
 * remembered state here, sound data is read from UiState, and every change to sounds is sent to
 * SoundboardController.
 */
package org.peltelio.bonk.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import org.peltelio.bonk.Globals
import org.peltelio.bonk.controller.SoundboardController
import org.peltelio.bonk.controller.UiState
import org.peltelio.bonk.ui.components.LocalDragDropState
import org.peltelio.bonk.ui.components.SoundCard
import org.peltelio.bonk.ui.components.SoundDragDropState
import org.peltelio.bonk.ui.sections.DownloaderDialog
import org.peltelio.bonk.ui.sections.PlayerPanel
import org.peltelio.bonk.ui.sections.Sidebar
import org.peltelio.bonk.ui.sections.SoundBrowser
import org.peltelio.bonk.ui.theme.AppColors

@Composable
fun MainScreen(state: UiState) {
    val focusManager = LocalFocusManager.current

    // Passed to Sidebar and PlayerPanel. It is set only by the root key handler below, from a
    // Shift KeyDown until a Shift KeyUp.
    var isShiftPressed by remember { mutableStateOf(false) }
    var isDownloaderOpen by remember { mutableStateOf(false) }
    var isSearchFocused by remember { mutableStateOf(false) }

    // Ties focus to the root Box, which with focusable() lets the preview key handler see keys
    // even when no child holds focus.
    val requester = remember { FocusRequester() }
    // Remembered so the same drag state survives recomposition; it is shared with descendants
    // through LocalDragDropState.
    val dragDropState = remember { SoundDragDropState() }

    CompositionLocalProvider(LocalDragDropState provides dragDropState) {

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.background)
                .focusRequester(requester)
                .focusable()
                .onPreviewKeyEvent { event ->
                    if (event.key == Key.Spacebar && event.type == KeyEventType.KeyDown) {
                        // Space is left to the search field while it has focus, so typing a space
                        // in a query never pauses playback. isSearchFocused is only updated
                        // through SoundBrowser's onSearchFocusChange.
                        if (!isSearchFocused) {
                            // With no active sounds, Space is still consumed below but does
                            // nothing.
                            if (state.activeSounds.isNotEmpty()) {
                                // Space pauses everything if anything is playing, otherwise resumes all
                                val anyPlaying = state.activeSounds.any { !it.isPaused }

                                // anyPlaying is computed once before the loop, so toggling one
                                // sound cannot change the decision for the rest. Example: one
                                // sound playing and one paused gives anyPlaying true, so only the
                                // playing one is toggled and both end paused. The next Space finds
                                // none playing and resumes both.
                                state.activeSounds.forEach { sound ->
                                    if (anyPlaying && !sound.isPaused) {
                                        SoundboardController.togglePause(sound.id)
                                    }
                                    if (!anyPlaying && sound.isPaused) {
                                        SoundboardController.togglePause(sound.id)
                                    }
                                }
                            }
                            // Consuming the key keeps focused children such as buttons from also
                            // acting on Space.
                            true
                        } else {
                            // Not consumed, so the search field receives the space character.
                            false
                        }
                    } else {
                        if (event.key == Key.ShiftLeft || event.key == Key.ShiftRight) {
                            // Any event type other than KeyUp counts as held. Shift events are
                            // never consumed, so children still get them.
                            isShiftPressed = (event.type != KeyEventType.KeyUp)
                        }
                        false
                    }
                }
                .pointerInput(Unit) {
                    // A tap on empty space pulls focus out of text fields and back to the root, so
                    // the Space shortcut works again.
                    detectTapGestures {
                        focusManager.clearFocus()
                        requester.requestFocus()
                    }
                }
        ) {
            // Keyed on Unit, so focus is requested once when the screen first enters composition,
            // not on each recomposition.
            LaunchedEffect(Unit) {
                requester.requestFocus()
            }

            Column(modifier = Modifier.fillMaxSize()) {
                // weight(1f) gives the row all height left over after the player panel, so the
                // panel pushes the browser up instead of overlapping it.
                Row(modifier = Modifier.weight(1f)) {
                    // Its onRequestFocus callback uses the same clear-then-request steps as the
                    // tap handler to return keyboard focus to the root.
                    Sidebar(
                        state = state,
                        isShiftPressed = isShiftPressed,
                        onOpenDownloader = { isDownloaderOpen = true },
                        onRequestFocus = {
                            focusManager.clearFocus()
                            requester.requestFocus()
                        }
                    )
                    // A 1dp vertical divider between the sidebar and the browser.
                    Box(
                        modifier = Modifier
                            .width(1.dp)
                            .fillMaxHeight()
                            .background(AppColors.surfaceLight)
                    )

                    // Search focus changes report back through onSearchFocusChange, which is the
                    // only place isSearchFocused is updated.
                    SoundBrowser(
                        currentDir = state.currentDir,
                        sounds = state.sounds,
                        searchQuery = state.searchQuery,
                        isHome = state.currentDir.absolutePath == Globals.SOUNDS_DIR.absolutePath,
                        onSearch = SoundboardController::setSearch,
                        onSearchFocusChange = { isSearchFocused = it },
                        onNavigate = SoundboardController::navigate,
                        onNavigateUp = SoundboardController::navigateUp,
                        onPlay = SoundboardController::playSound,
                        onToggleFav = SoundboardController::toggleFavorite,
                        onRequestRootFocus = {
                            focusManager.clearFocus()
                            requester.requestFocus()
                        },
                    )
                }

                // Slides by its own full height, so the panel enters from below and leaves
                // downward while its space expands or shrinks.
                AnimatedVisibility(
                    visible = state.activeSounds.isNotEmpty(),
                    enter = slideInVertically(initialOffsetY = { it }) + expandVertically() + fadeIn(),
                    exit = slideOutVertically(targetOffsetY = { it }) + shrinkVertically() + fadeOut()
                ) {
                    Column {
                        Box(
                            modifier = Modifier
                                .height(1.dp)
                                .fillMaxWidth()
                                .background(AppColors.surfaceLight)
                        )

                        PlayerPanel(
                            activeSounds = state.activeSounds,
                            isShiftPressed = isShiftPressed,
                            onTogglePause = SoundboardController::togglePause,
                            onStop = SoundboardController::stopSound,
                            onVolumeChange = SoundboardController::setSoundVolume,
                            onSeek = SoundboardController::seekSound
                        )
                    }
                }
            }

            // Placed after the Column inside the same Box, so the dialog is drawn on top of the
            // layout. Closing it only resets the local flag.
            if (isDownloaderOpen) {
                DownloaderDialog(
                    state = state.downloadState,
                    onDownload = SoundboardController::downloadYoutube,
                    onClose = { isDownloaderOpen = false }
                )
            }

            // Drawn last in the Box so the drag preview stays above the dialog and the layout.
            if (dragDropState.isDragging && dragDropState.draggedSound != null) {
                Box(
                    modifier = Modifier
                        .offset {
                            val pos = dragDropState.dragWindowPosition
                            // Shifting left by 75dp, half the 150dp card width, centres the card
                            // horizontally on the drag position; it is also raised by 25dp.
                            IntOffset(
                                pos.x.toInt() - 75.dp.toPx().toInt(),
                                pos.y.toInt() - 25.dp.toPx().toInt()
                            )
                        }
                        .alpha(0.8f)
                        .width(150.dp)
                ) {
                    // Empty click and favourite handlers keep the preview inert. The !! relies on
                    // the null check in the condition above.
                    SoundCard(
                        sound = dragDropState.draggedSound!!,
                        onClick = {},
                        onToggleFav = {}
                    )
                }
            }
        }
    }
}
