/*
 * Shows a URL field and a Download button and hands the typed URL to onDownload. The field's text
 * lives only here, in remembered state, while whether a download is running and what it reported
 * come from the DownloadState passed in. The dialog never closes itself; onClose is passed
 * straight to the close button.
 */
package org.peltelio.bonk.ui.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.peltelio.bonk.controller.DownloadState
import org.peltelio.bonk.ui.theme.AppColors

// Drawn inside MainScreen's Box over a dim scrim, so the drag overlay still draws above it.
@Composable
fun DownloaderDialog(
    state: DownloadState,
    onDownload: (String) -> Unit,
    onClose: () -> Unit
) {
    // Kept for as long as the dialog stays composed; nothing outside reads it until Download is
    // pressed.
    var url by remember { mutableStateOf("") }

    // The scrim takes the clicks that would reach the window behind it.
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)).pointerInput(Unit) { detectTapGestures {} },
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.width(460.dp).background(AppColors.surface, RoundedCornerShape(8.dp)).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Download from YouTube", color = AppColors.text, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                IconButton(onClick = onClose, content = ComposableSingletonsDownloaderDialog.closeIconContent)
            }
            // The clear button only empties the local text and leaves the DownloadState message as
            // it is.
            TextField(
                value = url,
                onValueChange = { url = it },
                placeholder = ComposableSingletonsDownloaderDialog.exampleHintContent,
                trailingIcon = { IconButton(onClick = { url = "" }, content = ComposableSingletonsDownloaderDialog.clearIconContent) },
                singleLine = true,
                colors = TextFieldDefaults.textFieldColors(
                    textColor = AppColors.text,
                    backgroundColor = AppColors.surfaceLight,
                    cursorColor = AppColors.accent,
                    focusedIndicatorColor = AppColors.accent
                ),
                modifier = Modifier.fillMaxWidth()
            )
            // The raw text is sent untrimmed, and blank or padded input is left to onDownload; the
            // button is disabled while a download runs, so a second click cannot start another
            // yt-dlp before the first reports back.
            Button(
                onClick = { onDownload(url) },
                enabled = !state.isDownloading,
                colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.accent),
                modifier = Modifier.fillMaxWidth()
            ) { Text(if (state.isDownloading) "Downloading..." else "Download", color = Color.Black) }
            // An empty message, as in the default DownloadState, draws no line; errors use the
            // danger colour, other messages the dim text colour.
            if (state.message.isNotEmpty()) {
                Text(state.message, color = if (state.isError) AppColors.danger else AppColors.textDim, fontSize = 13.sp)
            }
        }
    }
}
