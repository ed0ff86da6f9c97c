/*
 * Pairs a library file with its star; a sound's name drops its extension.
 */
package org.peltelio.bonk.model

import java.io.File

// A sound or a folder of the library, as a card shows it.
data class SoundFile(val file: File, val isFavorite: Boolean = false) {
    val name: String get() = if (file.isDirectory) file.name else file.nameWithoutExtension
}
