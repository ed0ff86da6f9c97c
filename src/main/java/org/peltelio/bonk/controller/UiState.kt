/*
 * Holds everything the window draws as immutable values. The controller replaces the whole object
 * with copies, so the defaults give the starting view: library root, no search, master volume 100,
 * no download message.
 */
package org.peltelio.bonk.controller

import java.io.File
import org.peltelio.bonk.Globals
import org.peltelio.bonk.model.ActiveSound
import org.peltelio.bonk.model.SoundFile

data class UiState(
    val currentDir: File = Globals.SOUNDS_DIR,
    val sounds: List<SoundFile> = emptyList(),
    val searchQuery: String = "",
    val favorites: List<SoundFile> = emptyList(),
    val activeSounds: List<ActiveSound> = emptyList(),
    val masterVolume: Float = 100f,
    val downloadState: DownloadState = DownloadState()
)

data class DownloadState(
    val isDownloading: Boolean = false,
    val message: String = "",
    val isError: Boolean = false
)
