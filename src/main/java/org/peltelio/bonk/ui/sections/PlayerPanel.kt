/*
 * Lists every active sound as a row with its name, pause or resume, stop, a seek slider and a
 * volume slider, each callback carrying the sound's id. It keeps no state of its own: every value
 * comes from the ActiveSound passed in, so a row changes only after the caller's list changes.
 */
package org.peltelio.bonk.ui.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.peltelio.bonk.model.ActiveSound
import org.peltelio.bonk.ui.components.VolumeControl
import org.peltelio.bonk.ui.theme.AppColors

@Composable
fun PlayerPanel(
    activeSounds: List<ActiveSound>,
    isShiftPressed: Boolean,
    onTogglePause: (Long) -> Unit,
    onStop: (Long) -> Unit,
    onVolumeChange: (Long, Float) -> Unit,
    onSeek: (Long, Float) -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth().background(AppColors.surface).padding(horizontal = 16.dp, vertical = 8.dp)) {
        // Rows follow the list order; an empty list draws only the padded background.
        activeSounds.forEach { sound ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(sound.name, color = AppColors.text, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.width(160.dp))
                IconButton(onClick = { onTogglePause(sound.id) }) {
                    // The icon and description name what a click will do: PlayArrow and Resume
                    // while paused, Pause while playing.
                    Icon(
                        if (sound.isPaused) Icons.Default.PlayArrow else Icons.Default.Pause,
                        contentDescription = if (sound.isPaused) "Resume" else "Pause",
                        tint = AppColors.text
                    )
                }
                IconButton(onClick = { onStop(sound.id) }) {
                    Icon(Icons.Default.Stop, contentDescription = "Stop", tint = AppColors.danger)
                }
                // The default slider range is 0 to 1, matching progress, so onSeek receives a
                // fraction of the sound's length, such as 0.75 for three quarters.
                Slider(
                    value = sound.progress,
                    onValueChange = { onSeek(sound.id, it) },
                    colors = SliderDefaults.colors(thumbColor = AppColors.accent, activeTrackColor = AppColors.accent),
                    modifier = Modifier.weight(1f)
                )
                Box(modifier = Modifier.width(160.dp)) {
                    // Holding Shift raises the slider's top from 100 to 200, so a sound can go
                    // above its recorded level; the value stays a percent either way.
                    VolumeControl(
                        label = "Volume",
                        value = sound.volume,
                        max = if (isShiftPressed) 200f else 100f,
                        onChange = { onVolumeChange(sound.id, it) }
                    )
                }
            }
        }
    }
}
