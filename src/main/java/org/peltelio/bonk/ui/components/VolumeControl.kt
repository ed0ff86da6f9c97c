/*
 * Draws a labeled volume slider: a row with the label on the left and the current value as a
 * percentage on the right, above a slider spanning 0 to max. It holds no state, so the caller owns
 * value and must pass each onChange result back in for the thumb to move.
 */
package org.peltelio.bonk.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import org.peltelio.bonk.ui.theme.AppColors

@Composable
fun VolumeControl(
    label: String,
    value: Float,
    max: Float,
    color: Color = AppColors.accent,
    onChange: (Float) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            Modifier
                .fillMaxWidth(),
            Arrangement.SpaceBetween,
            Alignment.Top
        ) {
            Text(
                label,
                color = AppColors.textDim,
                fontSize = 12.sp
            )
            // The value is truncated, not rounded, and is not scaled by max, so 49.9 shows "49%"
            // and 150 with a max of 200 shows "150%".
            Text(
                "${value.toInt()}%",
                color = AppColors.text,
                fontSize = 12.sp
            )
        }

        // Only the thumb and the active track take color, and the inactive track keeps the
        // default.
        Slider(
            value,
            onChange,
            valueRange = 0f..max,
            colors = SliderDefaults.colors(
                thumbColor = color,
                activeTrackColor = color
            )
        )
    }
}
