/*
 * Drives real WAV and MP3 playback through the UI and checks the controller's rows and open clips:
 * progress moving, rows leaving when a sound ends, pause and seek holding the frame position,
 * Space toggling every sound, the stop buttons, and the gain each volume setting puts on the clip.
 * Sliders are moved through their SetProgress semantics action and told apart by where their range
 * ends.
 */
package org.peltelio.bonk

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.v2.runComposeUiTest
import javax.sound.sampled.FloatControl
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.peltelio.bonk.controller.SoundboardController

// Plays for real: the machine's sound output (PulseAudio's null sink in CI) must be running.
@OptIn(ExperimentalTestApi::class)
class PlaybackTest {
    /**
     * Read anew on each use, so waits see the controller's latest list.
     */
    private val active get() = SoundboardController.state.activeSounds

    private fun ComposeUiTest.play(vararg names: String) {
        names.forEach { onNodeWithText(it).performClick() }
        // A row appears only once the clip has opened, so the wait is for one row per name.
        waitUntil(timeoutMillis = 3000) { active.size == names.size }
    }

    private fun ComposeUiTest.startWithSounds() {
        startBonk()
        writeWav(library("boing.wav"))
        // The MP3 comes from the test resources, so the non-PCM conversion path runs too.
        javaClass.getResourceAsStream("/honk.mp3")!!.use { library("honk.mp3").outputStream().use(it::copyTo) }
        SoundboardController.refreshFiles()
    }

    private fun rangeEndsAt(end: Float) = SemanticsMatcher("range ends at $end") {
        // Matches a slider whose range ends at the given value.
        it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.range?.endInclusive == end
    }

    // The volume sliders run to 100 while Shift is up; the seek slider runs to 1.
    private fun ComposeUiTest.setVolume(label: String, value: Float) =
        onNode(hasAnySibling(hasText(label)) and rangeEndsAt(100f)).performSemanticsAction(SemanticsActions.SetProgress) { it(value) }

    /**
     * Reads the MASTER_GAIN, in dB, that applyGain last set on the row's clip.
     */
    private fun gain(index: Int) =
        (SoundboardController.clips.getValue(active[index].id).getControl(FloatControl.Type.MASTER_GAIN) as FloatControl).value

    @Test
    fun cardClickPlaysWavAndMp3WithMovingProgress() = runComposeUiTest {
        startWithSounds()
        play("boing", "honk")
        onAllNodesWithContentDescription("Pause").assertCountEquals(2)
        val start = active.map { it.progress }
        // Rows are updated by the 200 ms timer, so progress must climb above its first reading for
        // both sounds.
        waitUntil(timeoutMillis = 3000) { active.size == 2 && active[0].progress > start[0] && active[1].progress > start[1] }
    }

    @Test
    fun rowLeavesWhenTheSoundEnds() = runComposeUiTest {
        startBonk()
        writeWav(library("blip.wav"), seconds = 0.3)
        SoundboardController.refreshFiles()
        play("blip")
        // The 0.3 s sound ends; two timer reads in a row find its clip stopped, so both the row
        // and the clip go.
        waitUntil(timeoutMillis = 5000) { active.isEmpty() }
        assertTrue(SoundboardController.clips.isEmpty())
    }

    @Test
    fun pauseHoldsThePositionAndResumeMovesIt() = runComposeUiTest {
        startWithSounds()
        play("boing")
        val clip = SoundboardController.clips.values.single()
        onNodeWithContentDescription("Pause").performClick()
        val held = clip.framePosition
        Thread.sleep(1200)
        // A stopped clip keeps its frame, so the position must not move while paused.
        assertEquals(held, clip.framePosition)
        onNodeWithContentDescription("Resume").performClick()
        waitUntil(timeoutMillis = 3000) { clip.framePosition > held }
    }

    @Test
    fun spacePausesAllThenResumesAllButNotFromTheSearchField() = runComposeUiTest {
        startWithSounds()
        play("boing", "honk")
        // Space on the focused window pauses all and then resumes all; typed into the search field
        // it is text and changes nothing.
        onNode(isFocused()).performKeyInput { pressKey(Key.Spacebar) }
        assertTrue(active.all { it.isPaused })
        onNode(isFocused()).performKeyInput { pressKey(Key.Spacebar) }
        assertTrue(active.none { it.isPaused })
        onNode(hasSetTextAction()).requestFocus().performKeyInput { pressKey(Key.Spacebar) }
        assertTrue(active.none { it.isPaused })
    }

    @Test
    fun stopAndStopAllEmptyThePanel() = runComposeUiTest {
        startWithSounds()
        play("boing", "honk")
        // Stop on the first row removes boing, the sound started first.
        onAllNodesWithContentDescription("Stop")[0].performClick()
        assertEquals(listOf("honk"), active.map { it.name })
        onNodeWithText("boing").performClick()
        onNodeWithText("STOP ALL").performClick()
        waitUntil(timeoutMillis = 3000) { onAllNodesWithContentDescription("Stop").fetchSemanticsNodes().isEmpty() }
        assertTrue(active.isEmpty() && SoundboardController.clips.isEmpty())
    }

    @Test
    fun soundAndMasterVolumeSetTheClipGain() = runComposeUiTest {
        startWithSounds()
        play("boing")
        assertEquals(0f, gain(0), 0.01f)
        // 50 % volume at 100 % master gives 20·log10(0.5) = −6.02 dB; 50 % of 50 % is 0.25, −12.04
        // dB; at 0 the logarithm is minus infinity and is clamped to the clip's minimum, −80 dB.
        setVolume("Volume", 50f)
        assertEquals(-6.02f, gain(0), 0.01f)
        setVolume("Master", 50f)
        assertEquals(-12.04f, gain(0), 0.01f)
        setVolume("Volume", 0f)
        assertEquals(-80f, gain(0), 0.01f)
    }

    @Test
    fun seekMovesThePosition() = runComposeUiTest {
        startWithSounds()
        play("boing")
        onNodeWithContentDescription("Pause").performClick()
        // Pausing first keeps the timer from moving the position; 0.75 of this clip's 24000 frames
        // is frame 18000.
        onNode(rangeEndsAt(1f)).performSemanticsAction(SemanticsActions.SetProgress) { it(0.75f) }
        val clip = SoundboardController.clips.values.single()
        assertEquals(18000, clip.framePosition)
        assertEquals(0.75f, active.single().progress)
    }

    @Test
    fun unreadableFileLeavesNoRow() = runComposeUiTest {
        startBonk()
        library("broken.wav").writeText("not a sound")
        SoundboardController.refreshFiles()
        onNodeWithText("broken").performClick()
        waitForIdle()
        // The text file cannot be opened as audio, so playSound returns before making a row.
        assertTrue(active.isEmpty())
        onAllNodesWithContentDescription("Stop").assertCountEquals(0)
    }
}
