/*
 * Drives the whole window through Compose UI tests to check browsing: listing order and filter,
 * folder navigation, search, favourites saved to disk, moving by drag, deleting and refreshing.
 * Each test starts with startBonk and builds its files with library and writeWav, then clicks in
 * the UI or calls SoundboardController directly. Files written this way show only after
 * refreshFiles or the Refresh button, which is why most tests call one of them.
 */
package org.peltelio.bonk

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.v2.runComposeUiTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.peltelio.bonk.controller.SoundboardController

@OptIn(ExperimentalTestApi::class)
class BrowseTest {
    @Test
    fun startMakesTheLibraryAndShowsItsFoldersFirst() = runComposeUiTest {
        startBonk()
        assertTrue(Globals.SOUNDS_DIR.isDirectory)
        writeWav(library("alpha.wav"))
        library("Zoo").mkdirs()
        library("notes.txt").writeText("not a sound")
        onNodeWithContentDescription("Refresh Library").performClick()
        // Zoo comes before alpha because folders come first whatever their name, and notes.txt is
        // left out as neither mp3 nor wav.
        assertEquals(listOf("Zoo", "alpha"), SoundboardController.state.sounds.map { it.name })
    }

    @Test
    fun openFolderThenGoUp() = runComposeUiTest {
        startBonk()
        writeWav(library("Memes/airhorn.wav"))
        SoundboardController.refreshFiles()
        // At the library root there is no Back entry.
        onAllNodesWithText("Back", substring = true).assertCountEquals(0)
        onNodeWithText("Memes").performClick()
        onNodeWithText("airhorn").assertExists()
        onNodeWithText("Back", substring = true).performClick()
        onNodeWithText("Memes").assertExists()
        onAllNodesWithText("Back", substring = true).assertCountEquals(0)
        // Already at the root, navigateUp finds the parent outside the sounds folder and stays
        // put.
        SoundboardController.navigateUp()
        assertEquals(Globals.SOUNDS_DIR, SoundboardController.state.currentDir)
    }

    @Test
    fun searchFindsSoundsInEveryFolderIgnoringCase() = runComposeUiTest {
        startBonk()
        writeWav(library("Memes/Airhorn.wav"))
        writeWav(library("boing.wav"))
        SoundboardController.navigate(library("Memes"))
        val field = onNode(hasSetTextAction())
        // Search ignores the open folder and case: AIR finds Airhorn inside Memes, and no Back
        // entry shows while results are listed.
        field.performTextInput("AIR")
        onNodeWithText("Airhorn").assertExists()
        onAllNodesWithText("Back", substring = true).assertCountEquals(0)
        field.performTextClearance()
        // Clearing the query lists Memes again, which is still the open folder, so Back returns.
        onNodeWithText("Back", substring = true).assertExists()
        field.performTextInput("oin")
        onNodeWithText("boing").assertExists()
        // oin matches boing at the root but not Airhorn.
        onAllNodesWithText("Airhorn").assertCountEquals(0)
    }

    @Test
    fun starredSoundIsListedPlayableAndKeptAcrossRestarts() = runComposeUiTest {
        startBonk()
        writeWav(library("boing.wav"))
        SoundboardController.refreshFiles()
        // The card's only clickable child is its star; once starred, the sound shows in both the
        // library and the favourites.
        onNodeWithText("boing").onChildren().filterToOne(hasClickAction()).performClick()
        onAllNodesWithText("boing").assertCountEquals(2)
        // load rereads favorites.txt as a new start would, so the star must have been written to
        // disk.
        SoundboardController.load()
        waitForIdle()
        assertTrue(SoundboardController.state.sounds.single().isFavorite)
        // The sidebar's card comes first: a click plays it, its star unmarks it.
        onAllNodesWithText("boing")[0].performClick()
        waitUntil(timeoutMillis = 3000) { SoundboardController.state.activeSounds.size == 1 }
        // Three boing texts now: favourites, library and the player row.
        onAllNodesWithText("boing").assertCountEquals(3)
        onAllNodesWithText("boing")[0].onChildren().filterToOne(hasClickAction()).performClick()
        onAllNodesWithText("boing").assertCountEquals(2)
        // With no favourites left the file is rewritten empty.
        assertEquals("", Globals.FAVORITES_FILE.readText())
    }

    @Test
    fun dragMovesSoundIntoFolderAndBackUp() = runComposeUiTest {
        startBonk()
        writeWav(library("boing.wav"))
        library("Memes").mkdirs()
        SoundboardController.refreshFiles()
        // Dropping a card on a folder card should move the file into that folder.
        drag(onNodeWithText("boing"), onNodeWithText("Memes"))
        waitForIdle()
        assertTrue(library("Memes/boing.wav").exists())
        assertFalse(library("boing.wav").exists())
        onNodeWithText("Memes").performClick()
        // Dropping on Back moves the file up one level; the view stays in Memes, which is now
        // empty.
        drag(onNodeWithText("boing"), onNodeWithText("Back", substring = true))
        waitForIdle()
        assertTrue(library("boing.wav").exists())
        onAllNodesWithText("boing").assertCountEquals(0)
    }

    @Test
    fun moveNeverReplacesAFileThatExists() = runComposeUiTest {
        startBonk()
        writeWav(library("boing.wav"), seconds = 1.0)
        val existing = writeWav(library("Memes/boing.wav"), seconds = 2.0).readBytes()
        SoundboardController.refreshFiles()
        // A name clash leaves both files alone: the root copy stays and the 2-second file in Memes
        // keeps its bytes.
        drag(onNodeWithText("boing"), onNodeWithText("Memes"))
        waitForIdle()
        assertTrue(library("boing.wav").exists())
        assertTrue(existing.contentEquals(library("Memes/boing.wav").readBytes()))
    }

    @Test
    fun dropOnTrashDeletesTheFile() = runComposeUiTest {
        startBonk()
        writeWav(library("boing.wav"))
        SoundboardController.refreshFiles()
        onNodeWithText("boing").onChildren().filterToOne(hasClickAction()).performClick()
        // Starring first gives two cards, and index 1 is the library one since favourites come
        // first; deleting a favourite also unstars it, so no boing remains anywhere.
        drag(onAllNodesWithText("boing")[1], onNodeWithText("Drag here to Delete"))
        waitForIdle()
        assertFalse(library("boing.wav").exists())
        onAllNodesWithText("boing").assertCountEquals(0)
    }

    @Test
    fun refreshShowsFilesAddedFromOutside() = runComposeUiTest {
        startBonk()
        writeWav(library("zap.wav"))
        // Files written from outside stay hidden until a refresh.
        onAllNodesWithText("zap").assertCountEquals(0)
        onNodeWithContentDescription("Refresh Library").performClick()
        onNodeWithText("zap").assertExists()
    }
}
