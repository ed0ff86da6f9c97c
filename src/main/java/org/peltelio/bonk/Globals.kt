/*
 * Places the sound library and the favourites list in one app folder under the user's home
 * directory.
 */
package org.peltelio.bonk

import java.io.File

object Globals {
    // Everything lies under user.home, so a test can move the library with -Duser.home.
    private val APP_DIR = File(System.getProperty("user.home"), "Bonk")

    val SOUNDS_DIR = File(APP_DIR, "sounds")

    // One absolute path a line.
    val FAVORITES_FILE = File(APP_DIR, "favorites.txt")
}
