/*
 * Builds the left column: title, download and refresh buttons, master volume, the favourites list,
 * a trash drop zone and a stop-all button. Most actions call SoundboardController directly; only
 * opening the downloader and taking focus go through the caller's callbacks. Every click first
 * calls onRequestFocus and then acts.
 */
package org.peltelio.bonk.ui.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.peltelio.bonk.controller.SoundboardController
import org.peltelio.bonk.controller.UiState
import org.peltelio.bonk.ui.components.DropZone
import org.peltelio.bonk.ui.components.SoundCard
import org.peltelio.bonk.ui.components.VolumeControl
import org.peltelio.bonk.ui.theme.AppColors

@Composable
fun Sidebar(
    state: UiState,
    isShiftPressed: Boolean,
    onOpenDownloader: () -> Unit,
    onRequestFocus: () -> Unit
) {
    Column(
        modifier = Modifier.width(220.dp).fillMaxHeight().background(AppColors.surface).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Bonk", color = AppColors.text, fontSize = 24.sp, fontWeight = FontWeight.Bold)

        Row(verticalAlignment = Alignment.CenterVertically) {
            // As with each click in this column, focus is handed back through onRequestFocus
            // before acting; the caller decides where it goes.
            Button(
                onClick = { onRequestFocus(); onOpenDownloader() },
                colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.accent),
                modifier = Modifier.weight(1f)
            ) { Text("Download", color = Color.Black) }
            IconButton(
                onClick = { onRequestFocus(); SoundboardController.refreshFiles() },
                content = ComposableSingletonsSidebar.refreshIconContent
            )
        }

        // Same Shift rule as each sound's slider; the controller multiplies this percent with each
        // sound's own.
        VolumeControl(
            label = "Master",
            value = state.masterVolume,
            max = if (isShiftPressed) 200f else 100f,
            onChange = SoundboardController::setMasterVolume
        )

        Text("Favourites", color = AppColors.textDim, fontSize = 12.sp)
        LazyColumn(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Cards follow state.favorites in starring order, unsorted, and a click plays the
            // saved path as it stands.
            items(state.favorites) { sound ->
                SoundCard(
                    sound = sound,
                    onClick = { onRequestFocus(); SoundboardController.playSound(sound) },
                    onToggleFav = { onRequestFocus(); SoundboardController.toggleFavorite(sound) }
                )
            }
        }

        // A card dropped here has its file deleted from disk at once; a favourite also loses its
        // star.
        DropZone(
            id = "trash",
            onDrop = SoundboardController::deleteSound,
            modifier = Modifier.fillMaxWidth().height(60.dp),
            content = ComposableSingletonsSidebar.trashZoneContent
        )

        // Closes every open clip and empties the player rows.
        Button(
            onClick = { onRequestFocus(); SoundboardController.stopAll() },
            colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.danger),
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsSidebar.stopAllContent
        )
    }
}
