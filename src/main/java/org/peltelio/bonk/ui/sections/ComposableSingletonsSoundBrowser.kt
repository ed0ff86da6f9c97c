/*
 * Holds one reusable RowScope lambda for the sound browser's back button: an arrow icon and the
 * label " Back" in the main text color, with no spacer, so the label's leading space separates it
 * from the icon.
 */
package org.peltelio.bonk.ui.sections

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import org.peltelio.bonk.ui.theme.AppColors

internal object ComposableSingletonsSoundBrowser {

  val backButtonContent: @Composable (RowScope.() -> Unit) = {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = null,
      tint = AppColors.text
    )
    Text(
      text = " Back",
      color = AppColors.text
    )
  }
}
