/*
 * Reads the library and favourites before the window opens, then draws the controller's shared
 * state until the window closes.
 */
package org.peltelio.bonk

import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import org.peltelio.bonk.controller.SoundboardController
import org.peltelio.bonk.ui.MainScreen

fun main() {
    SoundboardController.load()
    application {
        Window(onCloseRequest = ::exitApplication, title = "Bonk") {
            MainScreen(SoundboardController.state)
        }
    }
}
