/*
 * Shows the sound browser: a search bar above an adaptive grid of cards for the current
 * directory's entries, plus an up tile when browsing below home with no search. Directory cards
 * are drop targets and file cards are drag sources. Dropping a file on a folder or on the up tile
 * moves it through handleMoveFile, which then asks SoundboardController to refresh its file list.
 * Navigation, playback, search and favourite changes all go back to the caller through callbacks,
 * and the composable keeps no state of its own.
 */
package org.peltelio.bonk.ui.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import java.io.File
import org.peltelio.bonk.controller.SoundboardController
import org.peltelio.bonk.model.SoundFile
import org.peltelio.bonk.ui.components.DraggableSound
import org.peltelio.bonk.ui.components.DropZone
import org.peltelio.bonk.ui.components.SearchBar
import org.peltelio.bonk.ui.components.SoundCard
import org.peltelio.bonk.ui.theme.AppColors

@Composable
fun SoundBrowser(
    currentDir: File,
    sounds: List<SoundFile>,
    searchQuery: String,
    isHome: Boolean,
    onSearch: (String) -> Unit,
    onSearchFocusChange: (Boolean) -> Unit,
    onNavigate: (File) -> Unit,
    onNavigateUp: () -> Unit,
    onPlay: (SoundFile) -> Unit,
    onToggleFav: (SoundFile) -> Unit,
    onRequestRootFocus: () -> Unit
) {
    // At a filesystem root parentFile is null, which leaves parentPath null and hides the up tile.
    val parentFile = currentDir.parentFile
    val parentPath = parentFile?.absolutePath

    Column(
        modifier = Modifier
            .fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SearchBar(searchQuery, onSearch, "Search sounds...", onSearchFocusChange)
        Spacer(modifier = Modifier.height(16.dp))
        // Adaptive columns fit as many 150dp cells as the width allows. For example, 500dp of
        // width with 8dp spacing gives (500+8)/(150+8), which rounds down to 3 columns.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 150.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The up tile appears only when all three conditions hold, so a search result list
            // never offers navigation up.
            if (!isHome && searchQuery.isEmpty() && parentPath != null) {
                item {
                    // The parent's absolute path is the drop zone id, and a drop here moves the
                    // dragged file one level up.
                    DropZone(
                        id = parentPath,
                        onDrop = { dragged -> handleMoveFile(dragged, File(parentPath)) }
                    ) { isTarget ->
                        Box {
                            // Focus is requested before navigating, the same order the card clicks
                            // below use.
                            Button(
                                onClick = {
                                    onRequestRootFocus()
                                    onNavigateUp()
                                },
                                modifier = Modifier.height(50.dp).fillMaxWidth(),
                                colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.surfaceLight),
                                content = ComposableSingletonsSoundBrowser.backButtonContent
                            )
                            // When a drag hovers this zone, a tinted, bordered overlay is drawn
                            // over the button, sized to match it.
                            if (isTarget) Box(modifier = Modifier.matchParentSize().background(AppColors.accent.copy(alpha = 0.3f)).border(2.dp, AppColors.accent))
                        }
                    }
                }
            }
            items(sounds.size) { index ->
                val sound = sounds[index]
                // Only directories accept drops. Every other entry can be dragged but cannot
                // receive files.
                if (sound.file.isDirectory) {
                    DropZone(
                        id = sound.file.absolutePath,
                        onDrop = { dragged -> handleMoveFile(dragged, sound.file) }
                    ) { isTarget ->
                        Box {
                            SoundCard(
                                sound,
                                { onRequestRootFocus(); onNavigate(sound.file) },
                                { onToggleFav(sound) }
                            )
                            if (isTarget) Box(modifier = Modifier.matchParentSize().background(AppColors.accent.copy(alpha = 0.3f)).border(2.dp, AppColors.accent))
                        }
                    }
                } else {
                    DraggableSound(
                        sound = sound
                    ) { isDragging ->
                        Box(modifier = Modifier.alpha(if (isDragging) 0.3f else 1f)) {
                            SoundCard(
                                sound = sound,
                                onClick = { onRequestRootFocus(); onPlay(sound) },
                                onToggleFav = { onToggleFav(sound) }
                            )
                        }
                    }
                }
            }
        }
    }
}

// Moves by rename, falling back to copy and delete when rename fails.
private fun handleMoveFile(draggedSound: SoundFile, targetFolder: File) {
    // If the target is missing or is not a directory, the drop does nothing.
    if (targetFolder.exists() && targetFolder.isDirectory) {
        val dest = File(targetFolder, draggedSound.file.name)
        try {
            // Dropping kick.wav on a folder named drums aims at drums/kick.wav. If that file
            // already exists, or the source is gone, nothing is moved.
            if (draggedSound.file.exists() && !dest.exists()) {
                val moved = draggedSound.file.renameTo(dest)
                if (!moved) {
                    // Overwrite is allowed here because dest was checked as absent just before.
                    draggedSound.file.copyTo(dest, overwrite = true)
                    draggedSound.file.deleteRecursively()
                }
                // The refresh runs only after a move attempt that did not throw.
                SoundboardController.refreshFiles()
            }
        } catch (e: Exception) { e.printStackTrace() }
    }
}
