/*
 * Checks the download dialog end to end: a URL served on loopback yields an mp3 in the open
 * folder, a blank URL is refused without running anything, and a missing file shows yt-dlp's error
 * line.
 */
package org.peltelio.bonk

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.v2.runComposeUiTest
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.file.Files
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.peltelio.bonk.controller.SoundboardController

// Runs the real yt-dlp against a loopback HTTP server that stands in for YouTube.
@OptIn(ExperimentalTestApi::class)
class DownloaderTest {
    /**
     * Port 0 lets the system pick a free port; JUnit's default lifecycle makes a new instance, and
     * so a new server, for each test, and the AfterEach stops it.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        val wav = writeWav(Files.createTempDirectory("served").resolve("boing.wav").toFile()).readBytes()
        createContext("/boing.wav") { exchange ->
            exchange.sendResponseHeaders(200, wav.size.toLong())
            exchange.responseBody.use { it.write(wav) }
        }
        start()
    }
    private val baseUrl = "http://127.0.0.1:${server.address.port}"

    @AfterEach
    fun stopServer() = server.stop(0)

    /**
     * The first Download is the sidebar button; once the dialog is open, the last text field and
     * the last Download node belong to it.
     */
    private fun ComposeUiTest.download(url: String) {
        onNodeWithText("Download").performClick()
        onAllNodes(hasSetTextAction()).onLast().performTextInput(url)
        onAllNodesWithText("Download").onLast().performClick()
    }

    @Test
    fun urlDownloadsMp3IntoTheOpenFolder() = runComposeUiTest {
        startBonk()
        library("Memes").mkdirs()
        SoundboardController.navigate(library("Memes"))
        download("$baseUrl/boing.wav")
        // A real yt-dlp run, hence the long timeout; isDownloading turns false only when the
        // result is stored.
        waitUntil(timeoutMillis = 60_000) { !SoundboardController.state.downloadState.isDownloading }
        onNodeWithText("Downloaded boing.mp3").assertExists()
        onNodeWithContentDescription("Close").performClick()
        onNodeWithText("boing").assertExists()
        // Only boing.mp3 is left in Memes; nothing else from the run remains there.
        assertEquals(listOf("boing.mp3"), library("Memes").list()!!.toList())
    }

    @Test
    fun emptyUrlRunsNothingAndTheIconsClearAndClose() = runComposeUiTest {
        startBonk()
        // Spaces alone count as blank, so no yt-dlp runs and the message appears at once.
        download("   ")
        onNodeWithText("Please enter a URL").assertExists()
        assertFalse(SoundboardController.state.downloadState.isDownloading)
        onAllNodes(hasSetTextAction()).onLast().performTextInput("x")
        onNodeWithContentDescription("Clear").performClick()
        onNodeWithText("e.g.", substring = true).assertExists()
        onNodeWithContentDescription("Close").performClick()
        onAllNodesWithText("Please enter a URL").assertCountEquals(0)
    }

    @Test
    fun notFoundShowsTheErrorLine() = runComposeUiTest {
        startBonk()
        download("$baseUrl/missing.wav")
        waitUntil(timeoutMillis = 60_000) { !SoundboardController.state.downloadState.isDownloading }
        onNodeWithText("ERROR:", substring = true).assertExists()
        // A failed download writes nothing into the library.
        assertEquals(0, Globals.SOUNDS_DIR.list()!!.size)
    }
}
