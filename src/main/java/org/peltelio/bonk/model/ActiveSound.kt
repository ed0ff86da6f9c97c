package org.peltelio.bonk.model

// One playing (or paused) sound: volume is in %, progress runs from 0 to 1.
data class ActiveSound(
    val id: Long,
    val name: String,
    val isPaused: Boolean = false,
    val volume: Float = 100f,
    val progress: Float = 0f
)
