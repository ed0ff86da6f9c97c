/*
 * Renders one browser row for a SoundFile as a clickable card, drawing folders with a lighter
 * background and a folder icon, and sound files with a music note and a star toggle. The card
 * holds no state: the card's click goes to onClick, the star's goes to onToggleFav, and the star
 * shows whatever isFavorite the passed SoundFile carries.
 */
package org.peltelio.bonk.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.peltelio.bonk.model.SoundFile
import org.peltelio.bonk.ui.theme.AppColors

@Composable
fun SoundCard(
    sound: SoundFile,
    onClick: () -> Unit,
    onToggleFav: () -> Unit
) {
    // Read from the file at each recomposition; this one flag picks the background, icon, tint and
    // whether the star appears.
    val isDir = sound.file.isDirectory
    val bg = if (isDir) AppColors.surfaceLight else AppColors.surface

    // The fixed 50 dp height keeps rows the same size whatever the name length.
    Card(
        backgroundColor = bg,
        modifier = Modifier
            .height(50.dp)
            .clickable { onClick() }
    ) {
        Row(
            modifier = Modifier.padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(
                if (isDir) Icons.Default.Folder else Icons.Default.MusicNote,
                contentDescription = null,
                tint = if (isDir) AppColors.text else AppColors.accent,
                modifier = Modifier.size(20.dp)
            )
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives the name the space left between icon and star, so a long name is
            // cut with an ellipsis instead of pushing the star out.
            Text(
                text = sound.name,
                color = AppColors.text,
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f)
            )

            // Folders get no star, so onToggleFav can only fire for sound files.
            if (!isDir) {
                // The button handles its own tap, so toggling the favorite does not also trigger
                // the card's onClick.
                IconButton(onClick = onToggleFav, modifier = Modifier.size(24.dp)) {
                    Icon(
                        if (sound.isFavorite) Icons.Default.Star else Icons.Default.StarBorder,
                        contentDescription = null,
                        tint = if (sound.isFavorite) Color.Yellow else AppColors.textDim,
                        modifier = Modifier.size(16.dp)
                    )
                }
            }
        }
    }
}
