/*
 * Keeps the one UiState the window draws and performs every action on it. Each change assigns a
 * new copy to state, which Compose watches. Playing opens a Clip, stores it in clips under a fresh
 * id and adds a matching ActiveSound row. The 200 ms timer then copies each clip's position into
 * its row and drops rows whose clip has ended. Favourites are kept both in the state and in
 * favorites.txt.
 */
package org.peltelio.bonk.controller

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.Clip
import javax.sound.sampled.FloatControl
import kotlin.concurrent.fixedRateTimer
import kotlin.concurrent.thread
import kotlin.math.log10
import org.peltelio.bonk.Globals
import org.peltelio.bonk.model.ActiveSound
import org.peltelio.bonk.model.SoundFile
import org.peltelio.bonk.utils.ShellUtils

// Holds the window's state. Every change runs under the object's lock, since the progress timer
// and the downloader write the state from their own threads.
object SoundboardController {
    var state by mutableStateOf(UiState())
        private set

    // The open clip of each active sound, by its id.
    internal val clips = ConcurrentHashMap<Long, Clip>()
    /**
     * Only playSound advances it, under the lock, so ids are never reused and a stale id just
     * finds no clip.
     */
    private var nextId = 0L

    // Sounds, not paused, whose clip the last progress read found not running.
    private val notRunning = mutableSetOf<Long>()

    init {
        // Daemon, so it never keeps the JVM alive after the window closes; it starts when the
        // object is first used.
        fixedRateTimer("bonk-progress", daemon = true, period = 200) { updateProgress() }
    }

    // The start: makes the library folder if it is missing, reads the favourites and opens the library.
    @Synchronized
    fun load() {
        Globals.SOUNDS_DIR.mkdirs()
        val favorites = if (Globals.FAVORITES_FILE.exists()) Globals.FAVORITES_FILE.readLines() else emptyList()
        // Blank lines are skipped; the fresh UiState also puts the view back at the library root
        // with no search.
        state = UiState(favorites = favorites.filter { it.isNotBlank() }.map { SoundFile(File(it), isFavorite = true) })
        refreshFiles()
    }

    @Synchronized
    fun navigate(dir: File) {
        state = state.copy(currentDir = dir, searchQuery = "")
        refreshFiles()
    }

    @Synchronized
    fun navigateUp() {
        val parent = state.currentDir.parentFile
        // kotlin.io's File.startsWith compares whole path parts; at the library root the parent is
        // the app folder, so nothing happens.
        if (parent != null && parent.startsWith(Globals.SOUNDS_DIR)) navigate(parent)
    }

    @Synchronized
    fun setSearch(text: String) {
        state = state.copy(searchQuery = text)
        refreshFiles()
    }

    // Folders first, then sounds, each by name; a search lists matching sounds from the whole library.
    @Synchronized
    fun refreshFiles() {
        val query = state.searchQuery
        val files = if (query.isEmpty()) {
            state.currentDir.listFiles().orEmpty().filter { it.isDirectory || isSound(it) }
        } else {
            // Matches the name without its extension, so a query of mp3 finds nothing by extension
            // alone; folders are walked but never listed.
            Globals.SOUNDS_DIR.walk().filter { isSound(it) && it.nameWithoutExtension.contains(query, ignoreCase = true) }.toList()
        }
        // false sorts before true, so folders lead: Zoo comes before alpha, with names compared in
        // lower case.
        val sorted = files.sortedWith(compareBy({ !it.isDirectory }, { it.name.lowercase() }))
        state = state.copy(sounds = sorted.map { file -> SoundFile(file, isFavorite(file)) })
    }

    @Synchronized
    fun toggleFavorite(sound: SoundFile) {
        // File equality is by path; a new favourite goes to the end, so the sidebar keeps starring
        // order.
        val favorites = if (isFavorite(sound.file)) state.favorites.filter { it.file != sound.file } else state.favorites + SoundFile(sound.file, isFavorite = true)
        state = state.copy(favorites = favorites)
        Globals.FAVORITES_FILE.writeText(favorites.joinToString("") { it.file.absolutePath + "\n" })
        refreshFiles()
    }

    @Synchronized
    fun deleteSound(sound: SoundFile) {
        sound.file.delete()
        // A favourite is also unstarred, which drops it from the sidebar and the file; both
        // branches rebuild the listing.
        if (isFavorite(sound.file)) toggleFavorite(sound) else refreshFiles()
    }

    // Each play opens a clip of its own, so the same file can play several times at once. MP3 is
    // decoded to PCM through mp3spi; a file that cannot be opened leaves no row.
    @Synchronized
    fun playSound(sound: SoundFile) {
        // Any failure while opening, converting or loading prints the trace and returns before an
        // id is taken.
        val clip = runCatching {
            val source = AudioSystem.getAudioInputStream(sound.file)
            val format = source.format
            val stream = if (format.encoding == AudioFormat.Encoding.PCM_SIGNED || format.encoding == AudioFormat.Encoding.PCM_UNSIGNED) source else {
                // Non-PCM input such as MP3 becomes 16-bit signed little-endian PCM at the same
                // rate and channel count.
                val pcm = AudioFormat(format.sampleRate, 16, format.channels, true, false)
                AudioSystem.getAudioInputStream(pcm, source)
            }
            AudioSystem.getClip().apply { stream.use { open(it) } }
        }.getOrElse { it.printStackTrace(); return }
        val active = ActiveSound(id = nextId++, name = sound.name)
        // Must be stored before applyGain, which finds the clip by id.
        clips[active.id] = clip
        applyGain(active, state.masterVolume)
        clip.start()
        state = state.copy(activeSounds = state.activeSounds + active)
    }

    @Synchronized
    fun togglePause(id: Long) {
        val clip = clips[id] ?: return
        val paused = state.activeSounds.find { it.id == id }?.isPaused ?: return
        if (paused) clip.start() else clip.stop()
        updateSound(id) { it.copy(isPaused = !paused) }
    }

    @Synchronized
    fun stopSound(id: Long) {
        clips.remove(id)?.close()
        state = state.copy(activeSounds = state.activeSounds.filter { it.id != id })
    }

    @Synchronized
    fun stopAll() {
        // Iterates the list read at the start; each stopSound builds a new list rather than
        // changing this one.
        state.activeSounds.forEach { stopSound(it.id) }
    }

    @Synchronized
    fun setSoundVolume(id: Long, percent: Float) {
        updateSound(id) { it.copy(volume = percent) }
        state.activeSounds.find { it.id == id }?.let { applyGain(it, state.masterVolume) }
    }

    @Synchronized
    fun setMasterVolume(percent: Float) {
        state = state.copy(masterVolume = percent)
        state.activeSounds.forEach { applyGain(it, percent) }
    }

    @Synchronized
    fun seekSound(id: Long, fraction: Float) {
        val clip = clips[id] ?: return
        // 0.75 of 24000 frames puts the clip at frame 18000; the row's progress is set now, not at
        // the next timer read.
        clip.framePosition = (fraction * clip.frameLength).toInt()
        updateSound(id) { it.copy(progress = fraction) }
    }

    // Runs yt-dlp off the UI thread, saving the audio as .mp3 into the open folder.
    @Synchronized
    fun downloadYoutube(url: String) {
        if (url.isBlank()) {
            state = state.copy(downloadState = DownloadState(message = "Please enter a URL", isError = true))
            return
        }
        // yt-dlp fills %(title)s and %(ext)s; the folder is fixed at the moment of the call.
        val target = File(state.currentDir, "%(title)s.%(ext)s").path
        state = state.copy(downloadState = DownloadState(isDownloading = true, message = "Downloading..."))
        thread(isDaemon = true) {
            // The thread runs after this method has returned, so the lock is not held during the
            // download.
            val output = ShellUtils.runCommand(listOf("yt-dlp", "-x", "--audio-format", "mp3", "-o", target, url.trim()))
            val error = output.lines().firstOrNull { it.startsWith("ERROR:") }
            val saved = output.lines().lastOrNull { "Destination: " in it }?.substringAfter("Destination: ")
            val result = when {
                // Empty output means yt-dlp did not run at all; it is checked before any error
                // line.
                output.isEmpty() -> DownloadState(message = "yt-dlp could not be run: is it installed?", isError = true)
                error != null -> DownloadState(message = error, isError = true)
                else -> DownloadState(message = "Downloaded " + (saved?.let { File(it).name } ?: url))
            }
            // This thread is outside the method's lock, so it takes it here; the new DownloadState
            // has isDownloading false.
            synchronized(this) { state = state.copy(downloadState = result) }
            refreshFiles()
        }
    }

    // Reads each clip's position into the state. A clip that stopped by itself has played to its end
    // and is closed; since a clip reports running only a moment after start(), that takes two reads
    // in a row.
    @Synchronized
    private fun updateProgress() {
        if (state.activeSounds.isEmpty()) return
        state = state.copy(activeSounds = state.activeSounds.mapNotNull { sound ->
            val clip = clips[sound.id] ?: return@mapNotNull null
            if (sound.isPaused || clip.isRunning) {
                notRunning.remove(sound.id)
            } else if (!notRunning.add(sound.id)) {
                clips.remove(sound.id)?.close()
                return@mapNotNull null
            }
            sound.copy(progress = clip.framePosition.toFloat() / clip.frameLength)
        })
    }

    /**
     * Not synchronized itself, since every caller already holds the lock; an unknown id changes
     * nothing.
     */
    private fun updateSound(id: Long, change: (ActiveSound) -> ActiveSound) {
        state = state.copy(activeSounds = state.activeSounds.map { if (it.id == id) change(it) else it })
    }

    // The sound's % times the master %: 100 % is 0 dB, kept within what the clip allows.
    private fun applyGain(sound: ActiveSound, masterVolume: Float) {
        val clip = clips[sound.id]?.takeIf { it.isControlSupported(FloatControl.Type.MASTER_GAIN) } ?: return
        val gain = clip.getControl(FloatControl.Type.MASTER_GAIN) as FloatControl
        // 50 % of 100 % gives 20·log10(0.5) = −6.02 dB; 200 % of 100 % gives +6.02 dB if the clip
        // allows it; 0 % gives minus infinity, clamped to the minimum.
        gain.value = (20 * log10(sound.volume / 100f * masterVolume / 100f)).coerceIn(gain.minimum, gain.maximum)
    }

    private fun isFavorite(file: File) = state.favorites.any { it.file == file }

    private fun isSound(file: File) = file.isFile && file.extension.lowercase() in listOf("mp3", "wav")
}
