/*
 * Supplies three fixed composable lambdas for a downloader dialog: a faded example-URL hint and
 * Clear and Close icons, each stored once as an object property so every caller reuses the same
 * lambda.
 */
package org.peltelio.bonk.ui.sections

import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import org.peltelio.bonk.ui.theme.AppColors

internal object ComposableSingletonsDownloaderDialog {

  /**
   * Alpha 0.5 on textDim makes the hint fainter than the icons below, which use plain textDim.
   */
  val exampleHintContent: @Composable (() -> Unit) = {
    Text(
      text = "e.g. https://youtube.com/watch?v=...",
      color = AppColors.textDim.copy(alpha = 0.5f)
    )
  }

  val clearIconContent: @Composable (() -> Unit) = {
    Icon(
      imageVector = Icons.Default.Clear,
      contentDescription = "Clear",
      tint = AppColors.textDim
    )
  }

  val closeIconContent: @Composable (() -> Unit) = {
    Icon(
      imageVector = Icons.Default.Close,
      contentDescription = "Close",
      tint = AppColors.textDim
    )
  }
}
