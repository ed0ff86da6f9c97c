/*
 * Provides helpers for Compose UI tests. startBonk stops playback, wipes the whole folder that
 * holds the sound library, reloads the controller and shows the main screen, so each test begins
 * with empty state. writeWav builds real WAV files inside that library, and drag simulates a mouse
 * drag from one node to another.
 */
package org.peltelio.bonk

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performMouseInput
import java.io.ByteArrayInputStream
import java.io.File
import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import kotlin.math.PI
import kotlin.math.sin
import org.peltelio.bonk.controller.SoundboardController
import org.peltelio.bonk.ui.MainScreen

// The tests' library lies under the user.home that surefire sets: each test starts the program afresh.
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.startBonk() {
    SoundboardController.stopAll()
    // This deletes the parent of SOUNDS_DIR, so everything beside the sounds folder goes too.
    Globals.SOUNDS_DIR.parentFile.deleteRecursively()
    SoundboardController.load()
    setContent { MainScreen(SoundboardController.state) }
}

fun library(path: String) = File(Globals.SOUNDS_DIR, path)

// A 440 Hz tone as 8 kHz mono 16-bit WAV.
fun writeWav(file: File, seconds: Double = 3.0): File {
    // The default of 3.0 seconds gives 24000 frames and a 48000-byte buffer, at two bytes per
    // 16-bit sample.
    val frames = (8000 * seconds).toInt()
    val bytes = ByteArray(frames * 2)
    for (i in 0 until frames) {
        // An amplitude of 8000 keeps every sample well inside the signed 16-bit range.
        val sample = (sin(2 * PI * 440 * i / 8000) * 8000).toInt()
        // The low byte comes first, which matches bigEndian = false in the format built below.
        bytes[2 * i] = sample.toByte()
        bytes[2 * i + 1] = (sample shr 8).toByte()
    }
    file.parentFile.mkdirs()
    val stream = AudioInputStream(ByteArrayInputStream(bytes), AudioFormat(8000f, 16, 1, true, false), frames.toLong())
    AudioSystem.write(stream, AudioFileFormat.Type.WAVE, file)
    return file
}

// Presses the mouse on source, moves in steps to the centre of target and releases it there.
@OptIn(ExperimentalTestApi::class)
fun drag(source: SemanticsNodeInteraction, target: SemanticsNodeInteraction) {
    val from = source.fetchSemanticsNode().boundsInRoot
    // The target centre is shifted by the source's top-left because performMouseInput uses
    // positions relative to the source. For example, a source at (10, 20) and a target centre at
    // (110, 70) give (100, 50).
    val to = target.fetchSemanticsNode().boundsInRoot.center - from.topLeft
    source.performMouseInput {
        moveTo(center)
        press()
        // The pointer moves in ten equal steps rather than one jump, and step 10 lands exactly on
        // the target.
        for (step in 1..10) moveTo(center + (to - center) * (step / 10f))
        release()
    }
}

