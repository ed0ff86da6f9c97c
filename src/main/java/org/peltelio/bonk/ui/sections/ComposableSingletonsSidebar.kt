/*
 * Holds fixed composable lambdas for the sidebar: a black STOP ALL icon-and-label row, a dim
 * refresh icon, and a trash drop zone whose whole look depends on a hover flag the caller passes
 * in. As object properties, each lambda is created once and reused; the first two always draw the
 * same thing, while the trash zone redraws for whatever Boolean it receives.
 */
package org.peltelio.bonk.ui.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Stop
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.peltelio.bonk.ui.theme.AppColors

internal object ComposableSingletonsSidebar {

  /**
   * The RowScope receiver means this can only be invoked from a Row-based slot; the icon has a
   * null description, and an 8 dp spacer separates it from the label.
   */
  val stopAllContent: @Composable (RowScope.() -> Unit) = {
    Icon(
      imageVector = Icons.Default.Stop,
      contentDescription = null,
      tint = Color.Black
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(
      text = "STOP ALL",
      color = Color.Black,
      fontWeight = FontWeight.Bold
    )
  }

  val refreshIconContent: @Composable (() -> Unit) = {
    Icon(
      imageVector = Icons.Default.Refresh,
      contentDescription = "Refresh Library",
      tint = AppColors.textDim
    )
  }

  // Delete drop zone; highlighted in the danger color while something hovers over it.
  val trashZoneContent: @Composable ((Boolean) -> Unit) = { isHovered ->
      val bgColor = if (isHovered) {
        // Both states use alpha 0.2, so only the hue changes between danger and surfaceLight, and
        // the fill stays translucent either way.
        AppColors.danger.copy(alpha = 0.2f)
      } else {
        AppColors.surfaceLight.copy(alpha = 0.2f)
      }
      val borderColor = if (isHovered) AppColors.danger else Color.Transparent
      Box(modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(6.dp)).background(bgColor).border(2.dp, borderColor, RoundedCornerShape(6.dp)), contentAlignment = Alignment.Center) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
          Icon(imageVector = Icons.Default.Delete, contentDescription = "Trash", tint = if (isHovered) AppColors.danger else AppColors.textDim)
          Spacer(modifier = Modifier.width(8.dp))
          // Icon tint, text color and label all switch on the same flag: true gives a
          // danger-colored "Drop to Delete", false a dim "Drag here to Delete".
          val label = if (isHovered) "Drop to Delete" else "Drag here to Delete"
          Text(text = label, color = if (isHovered) AppColors.danger else AppColors.textDim, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
      }
  }
}
